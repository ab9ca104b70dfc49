/*
 * Looks up transport bills by transaction number and pays one chosen bill after OTP confirmation.
 * The inquiry button hides the keyboard, validates the number, shows an inline progress bar and
 * posts the inquiry. BillInquiryHandler stores each response twice: Gson-parsed Bill objects feed
 * the adapter, and the raw JSON array is used for payment. A pay tap from the adapter requests an
 * OTP, stores its transaction id and opens a confirmation dialog. A non-empty OTP then posts the
 * chosen bill's raw JSON with that id, and a successful payment reruns the inquiry. Requests
 * tagged with TAG are cancelled when the fragment detaches.
 */
package sy.bank.cbs.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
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
import sy.bank.cbs.network.DataLoader.OnJsonDataLoadedListener;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.adapters.BillAdapter;

public class TransportFragment extends Fragment implements BillAdapter.BillItemClickListener, View.OnClickListener {

    private static final String TAG = "TransportFragment_TAG";
    /**
     * Parallel to mJsonBills: both are set from the same response, so a list position in one
     * matches the same bill in the other.
     */
    private ArrayList<Bill> mBills;
    private BillAdapter mAdapter;
    /**
     * Raw billingsRec array from the last inquiry; billPayment indexes it by adapter position and
     * sends that element back verbatim.
     */
    private JsonArray mJsonBills;
    private ImageView mIvLogo;
    private EditText mEtTransaction;
    private TextInputLayout mTiTransaction;
    /**
     * Hidden in init; it belongs to the shared bills layout and plays no part in this screen.
     */
    private CheckBox mCbPaidBills;
    private Button mBtnInquiry;
    /**
     * Bottom-sheet loader used for the OTP and payment requests; the inquiry uses the inline
     * mPbLoading instead.
     */
    private BottomSheetDialog mProgress;
    private String mTransId;
    private String mAccountNumber;
    private RecyclerView mRvList;
    private TextView mTvEmpty;
    private ContentLoadingProgressBar mPbLoading;
    private View mVData;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_transport);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Used as the paying account in billPayment.
        mAccountNumber = getArguments().getString("account_number");
        mIvLogo = view.findViewById(R.id.iv_logo);
        mIvLogo.setImageResource(R.drawable.ic_log_transport);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mEtTransaction = view.findViewById(R.id.et_identifier);
        mTiTransaction = view.findViewById(R.id.ti_identifier);
        // The hint is set here because fragment_bills is a shared layout and this screen asks for
        // a transaction number.
        mTiTransaction.setHint(getResources().getString(R.string.hint_transaction_number));
        mBtnInquiry = view.findViewById(R.id.btn_inquiry);
        mCbPaidBills = view.findViewById(R.id.cb_paid_bills);
        mCbPaidBills.setVisibility(View.GONE);

        mEtTransaction.addTextChangedListener(new CustomTextWatcher(mTiTransaction));

        mVData = view.findViewById(R.id.data);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));
        mBtnInquiry.setOnClickListener(this);
    }

    /**
     * Only checks that the trimmed value is non-empty; there is no format check.
     */
    private Boolean validateBillInquiryInputs(String transaction) {
        if (transaction.length() == 0) {
            mTiTransaction.setError(getResources().getString(R.string.error_required));
            return false;
        }
        return true;
    }

    /**
     * Both callers pass true, so the progress view is always shown before a request goes out.
     */
    private void billInquiry(boolean showLoading) {
        String transaction = mEtTransaction.getText().toString().trim();
        if (validateBillInquiryInputs(transaction)) {
            if (showLoading) {
                showViews(ViewMode.PROGRESS);
            }

            String url = WebConfiguration.getUserServer() + "transportation-bill-inquiry";
            Map<String, String> params = WebServiceParams.getTransportBillInquiryParams(transaction, DataConstants.SERVICE_CODE_TRANSPORT);

            // A null progress argument is passed because loading is shown through showViews and
            // mPbLoading rather than the bottom sheet.
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillInquiryHandler(), null, params, Request.Method.POST, TAG);
        }
    }

    private void billPayment(int position, String otp) {
        // Pays exactly one bill. If mJsonBills is [{A},{B}] and position is 1, bills becomes
        // "[{B}]", keeping the array shape the endpoint receives.
        String bills = "[" + mJsonBills.get(position) + "]";

        String url = WebConfiguration.getUserServer() + "transportation-bill-payment";
        Map<String, String> params = WebServiceParams.getBillPaymentParams(mAccountNumber, bills, DataConstants.SERVICE_CODE_TRANSPORT, mTransId, otp);

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    private void showData() {
        showViews(ViewMode.DATA);
        // An empty result shows the empty-state text instead of the list.
        if (mBills.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // A new adapter is built on every inquiry, so the list always matches the latest
            // mBills and mJsonBills.
            mAdapter = new BillAdapter(getActivity(), mBills, TransportFragment.this,
                    false, getResources().getString(R.string.label_transportation_bill_num), false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    private void showSuccessMessage(String message) {

        Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        // Unlike a navigating success message, OK here only dismisses the Snackbar, leaving the
        // refreshed list on screen.
        snackbar.setAction(R.string.btn_ok, view -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * Gets the positive button from the dialog returned by Utils and replaces its listener, so the
     * dialog closes only once a non-empty OTP is entered.
     */
    private void showOtpConfirmationDialog(final int position, final boolean singleBill) {
        final AlertDialog dialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_transport);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        positive.setOnClickListener(view -> {
            // The OTP views are looked up in the dialog, because they are part of the layout Utils
            // builds.
            @SuppressLint("RestrictedApi") EditText etOTP = dialog.findViewById(R.id.et_otp);
            @SuppressLint("RestrictedApi") TextInputLayout tiOTP = dialog.findViewById(R.id.ti_otp);
            String otp = etOTP.getText().toString().trim();

            if (otp.length() == 0) {
                tiOTP.setError(getResources().getString(R.string.error_required));
            } else {
                billPayment(position, otp);
                dialog.dismiss();
            }
        });
    }

    private void showViews(int viewMode) {
        // The null guard skips the call when the views are not bound; a mode other than PROGRESS
        // or DATA changes nothing.
        if (mPbLoading != null && mVData != null)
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
                // Hides the soft keyboard before loading so it does not cover the results.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                billInquiry(true);
                break;
        }
    }


    private class BillInquiryHandler implements OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String statusDescription) {
            Gson gson = new GsonBuilder().create();
            BillList billList = gson.fromJson(String.valueOf(jsonObject), BillList.class);

            // mBills and mJsonBills come from the same jsonObject, which keeps their positions
            // aligned for billPayment.
            mBills = billList.getBillingsRec();
            mJsonBills = jsonObject.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // On a server error or a load failure, the inline loading indicator is hidden before
            // the error dialog is shown.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorId);
        }
    }

    private class BillPaymentHandler implements OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String statusDescription) {
            // Reruns the inquiry with the transaction number still in the field, so the list
            // reflects the payment; both calls run, with the success Snackbar shown right away.
            billInquiry(true);
            showSuccessMessage(statusDescription);

        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {

            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {

            Utils.showDialog(getActivity(), errorId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels every pending request tagged with TAG (inquiry, OTP and payment), so no callback
        // reaches this fragment after it detaches.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onItemSelected(boolean selected) {

    }

    @Override
    public void onPayClicked(int position) {
        // Adapter pay taps always go through the OTP step first.
        requestOTPCode(position, true);
    }

    /**
     * Same flow as the transfer screen's OTP request, but keyed by DataConstants.TRANSPORT.
     * Success stores the transaction id that billPayment later sends and opens the dialog for the
     * tapped position; errors show a dialog and open nothing.
     */
    private void requestOTPCode(int position, boolean singleBill) {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.TRANSPORT);

        OnJsonDataLoadedListener listener = new OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String statusDescription) {
                Gson gson = new GsonBuilder().create();

                OtpCode otpCode = gson.fromJson(String.valueOf(jsonObject), OtpCode.class);

                mTransId = otpCode.getTransId();
                showOtpConfirmationDialog(position, singleBill);
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {
                // not used
            }

            @Override
            public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
                Utils.showDialog(getActivity(), errorResponse.getError_description());
            }

            @Override
            public void onJsonDataLoadingFailure(int errorId) {

                Utils.showDialog(getActivity(), errorId);
            }
        };

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, listener, mProgress, params, Request.Method.POST, TAG);
    }
}
