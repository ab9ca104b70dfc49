/*
 * Lets the user look up citizen-service bills by transaction number and pay one of them from the
 * account passed in the fragment arguments. An inquiry posts the trimmed number, and
 * BillInquiryHandler stores the result twice: as Bill objects for the list and as the raw JSON
 * array used for payment. Paying runs in a fixed order: onPayClicked asks for an OTP, the OTP
 * reply sets mTransId and opens a code dialog, and the entered code starts the payment, whose
 * success reruns the inquiry to reload the list. All requests carry TAG, so onDetach can cancel
 * them together.
 */
package sy.bank.cbs.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.DataConstants;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.Bill;
import sy.bank.cbs.models.BillList;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.OtpCode;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.adapters.BillAdapter;

public class CitizenServicesBillsFragment extends Fragment implements BillAdapter.BillItemClickListener, View.OnClickListener {
    private static final String TAG = "CitizenServicesBillsFragment_TAG";
    /**
     * Read from the "account_number" argument in init, so the fragment must be created with
     * arguments; it is sent as the paying account.
     */
    private String mAccountNumber;
    private ContentLoadingProgressBar mPbLoading;
    private View mVData;
    /**
     * mBills and mJsonBills are filled from the same response and share indices, so an adapter
     * position picks the same bill in both.
     */
    private ArrayList<Bill> mBills;
    private RecyclerView mRvList;
    private TextView mTvEmpty;
    private JsonArray mJsonBills;
    private BillAdapter mAdapter;
    /**
     * Bottom-sheet loading dialog handed to DataLoader for the OTP and payment requests; the
     * inquiry passes null and relies on the inline spinner instead.
     */
    private BottomSheetDialog mProgress;
    private ImageView mIvLogo;
    private EditText mEtTransaction;
    private TextInputLayout mTiTransaction;
    private Button mBtnInquiry;
    private CheckBox cbPaidBills;
    /**
     * Transaction id from the OTP reply; it stays null until that reply arrives and is sent with
     * the following payment.
     */
    private String mTransId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_citizen_services);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAccountNumber = getArguments().getString("account_number");

        mIvLogo = view.findViewById(R.id.iv_logo);
        mIvLogo.setImageResource(R.drawable.ic_log_citizen_services_large);

        mPbLoading = view.findViewById(R.id.pb_loading);
        mEtTransaction = view.findViewById(R.id.et_identifier);
        mTiTransaction = view.findViewById(R.id.ti_identifier);

        mTiTransaction.setHint(this.getResources().getString(R.string.hint_transaction_number));

        mBtnInquiry = view.findViewById(R.id.btn_inquiry);

        cbPaidBills = view.findViewById(R.id.cb_paid_bills);

        // The shared fragment_bills layout has a paid-bills checkbox; this screen hides it and
        // never reads it.
        cbPaidBills.setVisibility(View.GONE);

        mEtTransaction.addTextChangedListener(new CustomTextWatcher(mTiTransaction));

        mVData = view.findViewById(R.id.data);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        // Built once per view and reused for both OTP and payment requests.
        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mBtnInquiry.setOnClickListener(this);
    }

    /**
     * Gets already-trimmed text, so input of only spaces counts as empty and puts the required
     * error on the layout; any other text is accepted.
     */
    private Boolean validateBillInquiryInputs(String transaction) {
        Boolean valid = false;
        if (transaction.length() == 0) {
            mTiTransaction.setError(this.getResources().getString(R.string.error_required));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * With showLoading true, the inline spinner replaces the data view until the handler calls
     * showViews(ViewMode.DATA) or hides the spinner on error.
     */
    private void billInquiry(boolean showLoading) {
        // The field is read at call time, so the reload after a payment inquires again with
        // whatever number the field holds then.
        String transaction = mEtTransaction.getText().toString().trim();
        if (validateBillInquiryInputs(transaction)) {
            if (showLoading) {
                showViews(ViewMode.PROGRESS);
            }

            String url = WebConfiguration.getUserServer() + "ctzn-service-inquiry";
            Map<String, String> params = WebServiceParams.getDamascusGovernorateBillInquiryParams(transaction, DataConstants.SERVICE_CODE_CITIZEN);

            // A null progress dialog here means only showViews' inline spinner shows loading; the
            // result goes to a new BillInquiryHandler.
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                    new BillInquiryHandler(), null, params, Request.Method.POST, TAG);
        }
    }

    /**
     * The reply's transId is stored before the code dialog opens, so the payment started from that
     * dialog carries this transaction id. On error or failure only a dialog appears and no payment
     * starts.
     */
    private void requestOTPCode(final int billIndex, final boolean singleBill) {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.CITIZEN_SERVICES);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
                Gson gson = new GsonBuilder().create();
                OtpCode otpCode = gson.fromJson(String.valueOf(response), OtpCode.class);
                mTransId = otpCode.getTransId();

                showOtpConfirmationDialog(billIndex, singleBill);
            }

            @Override
            public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
                Utils.showDialog(getActivity(), errorResponse.getError_description());
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {

            }

            @Override
            public void onJsonDataLoadingFailure(int errorId) {
                Utils.showDialog(getActivity(), errorId);
            }
        }, mProgress, params, Request.Method.POST, TAG);
    }

    private void singleBillPayment(final int billIndex, final String otp) {
        // Wraps one raw element in brackets to form a one-item JSON array, e.g. billIndex 2 sends
        // "[" + third element + "]". A successful inquiry must have run first so mJsonBills is set
        // and the index is in range.
        String billsJson = "[" + mJsonBills.get(billIndex) + "]";

        String url = WebConfiguration.getUserServer() + "ctzn-service-payment";
        Map<String, String> params = WebServiceParams.getBillPaymentParams(mAccountNumber, billsJson, DataConstants.SERVICE_CODE_CITIZEN, mTransId, otp);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    private void showData() {
        showViews(ViewMode.DATA);

        // An empty list shows the empty text instead of the list; otherwise a new adapter is built
        // each time, so a repeated inquiry replaces the old rows.
        if (mBills.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            mAdapter = new BillAdapter(getActivity(), mBills, this, false
                    , this.getResources().getString(R.string.label_citizen_bill_num), true);
            mRvList.setAdapter(mAdapter);

            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    private void showSuccessMessage(String message) {
        // LENGTH_INDEFINITE keeps the message up until the user presses OK, whose listener
        // dismisses the same snackbar.
        Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private void showOtpConfirmationDialog(final int billIndex, final boolean singleBill) {
        // The positive button's listener is replaced directly, so pressing OK no longer closes the
        // dialog by itself: an empty code keeps it open with the required error, and only a
        // non-empty code starts the payment and dismisses it.
        final AlertDialog dialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_citizen_services);

        Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setOnClickListener(v -> {
            EditText etOtp = dialog.findViewById(R.id.et_otp);
            TextInputLayout tiOtp = dialog.findViewById(R.id.ti_otp);
            String otp = etOtp.getText().toString().trim();

            if (otp.length() == 0) {
                tiOtp.setError(CitizenServicesBillsFragment.this.getResources().getString(R.string.error_required));
            } else {
                singleBillPayment(billIndex, otp);
                dialog.dismiss();
            }
        });
    }

    private void showViews(int viewMode) {
        // Returns early when the views are not bound yet; mode values other than PROGRESS and DATA
        // change nothing.
        if (mPbLoading == null || mVData == null) {
            return;
        }

        switch (viewMode) {
            case ViewMode.PROGRESS:
                mPbLoading.setVisibility(View.VISIBLE);
                mVData.setVisibility(View.GONE);
                break;
            case ViewMode.DATA:
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_inquiry:
                // Hides the soft keyboard using the fragment root view's window token before
                // starting an inquiry with the inline spinner.
                InputMethodManager imm =
                        (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
                billInquiry(true);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels the queued requests tagged with TAG, so their handlers are not called after the
        // fragment leaves its activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onItemSelected(boolean isItemSelected) {

    }

    @Override
    public void onPayClicked(int position) {
        // Starts the pay flow for the tapped row; the position later serves as the index into
        // mJsonBills once the OTP is confirmed.
        requestOTPCode(position, true);
    }

    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            Gson gson = new GsonBuilder().create();
            BillList billList = gson.fromJson(String.valueOf(response), BillList.class);
            // The same response is read twice: Gson maps it to Bill objects for display, and the
            // raw billingsRec array is kept so payment sends each bill as the server returned it
            // rather than re-serialized.
            mBills = billList.getBillingsRec();
            mJsonBills = response.getAsJsonArray("billingsRec");

            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Only the spinner is hidden and a dialog shows the server's description.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorId);
        }
    }

    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            // After payment succeeds the inquiry runs again with the spinner so the list is
            // reloaded, and the server message appears as a snackbar over the data view.
            billInquiry(true);
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // The bill list stays as it was; only a dialog for the error id appears.
            Utils.showDialog(getActivity(), errorId);
        }
    }
}
