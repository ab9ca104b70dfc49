/*
 * Shows a screen where the user enters a phone number, looks up its telecom bills, and pays either
 * one bill or a selected group after entering a one-time code. An inquiry posts the number, and
 * BillInquiryHandler stores the reply twice: as Bill objects for the list and as the raw JSON
 * array. Payment code indexes the JSON array with positions from mBills, so the two must stay in
 * step. Paying first requests an OTP, which saves a transaction id in mTransId, then opens a code
 * dialog whose confirm button sends the payment with that id. A successful payment repeats the
 * inquiry to refresh the list.
 */
package sy.bank.cbs.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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

public class TelecomBillsFragment extends Fragment implements BillAdapter.BillItemClickListener, View.OnClickListener {

    /**
     * Tag put on every request this screen sends, so onDetach can cancel all of them with one
     * call.
     */
    private static final String TAG = "TelecomBillsFragment_TAG";
    private ContentLoadingProgressBar mPbLoading;
    /**
     * Bottom-sheet loading dialog, built once in init and passed to the OTP and payment requests;
     * the inquiry passes null instead.
     */
    private BottomSheetDialog mProgress;
    private EditText mEtPhone;
    private Button mBtnInquiry;
    private BillAdapter mAdapter;
    private View mVData;
    private CheckBox mCbPaidBills;
    private View mVSelectAll;
    private CheckBox mCbSelectAll;
    private Button mBtnPaySelected;
    private RecyclerView mRvList;
    private TextView mTvEmpty;
    /**
     * Read from the fragment arguments under "account_number" and sent as the paying account with
     * each payment.
     */
    private String mAccountNumber;
    /**
     * Null until the first inquiry succeeds. Selection flags live on these objects, which the
     * adapter shares, so row toggles and select-all both change the same state.
     */
    private ArrayList<Bill> mBills;
    /**
     * Raw bill elements from the reply, sent back unchanged in payments; index i matches mBills
     * index i.
     */
    private JsonArray mJsonBills;
    /**
     * Overwritten by every OTP response and sent with the next payment, so a payment always
     * carries the id of the latest OTP request.
     */
    private String mTransId;
    private TextInputLayout mTiPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Called from onViewCreated. The host must be a HomeActivity and the arguments bundle must be
     * set, otherwise the cast or getArguments() call throws.
     */
    private void init(View root) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_telecom);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAccountNumber = getArguments().getString("account_number");
        mPbLoading = root.findViewById(R.id.pb_loading);

        mEtPhone = root.findViewById(R.id.et_identifier);
        mEtPhone.setInputType(InputType.TYPE_CLASS_TEXT);
        mTiPhone = root.findViewById(R.id.ti_identifier);
        mTiPhone.setHint(getResources().getString(R.string.hint_phone_number));
        mBtnInquiry = root.findViewById(R.id.btn_inquiry);

        mCbPaidBills = root.findViewById(R.id.cb_paid_bills);
        mCbPaidBills.setVisibility(View.GONE);

        // The watcher gets the same layout that validateBillInquiryInputs puts its "required"
        // error on.
        mEtPhone.addTextChangedListener(new CustomTextWatcher(mTiPhone));

        mVSelectAll = root.findViewById(R.id.v_select_all);
        mCbSelectAll = root.findViewById(R.id.cb_select_all);
        mBtnPaySelected = root.findViewById(R.id.btn_pay);

        mVData = root.findViewById(R.id.data);
        mRvList = root.findViewById(R.id.rv_list);
        mTvEmpty = root.findViewById(R.id.tv_empty);
        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        // One onClick handles all three views and tells them apart by view id.
        mBtnInquiry.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
    }

    /**
     * Checks only for emptiness, with no format check. The caller trims first, so "   " becomes ""
     * and fails, setting the required error on the layout.
     */
    private Boolean validateBillInquiryInputs(String phone) {
        Boolean result = true;

        if (phone.length() == 0) {
            result = false;
            mTiPhone.setError(getResources().getString(R.string.error_required));
        }

        return result;
    }

    /**
     * On invalid input nothing is sent and the views stay as they are. Both callers pass true, so
     * the data area is always swapped for the inline progress bar before the request.
     */
    private void phoneBillInquiry(boolean displayLoadingMsg) {
        String phone = mEtPhone.getText().toString().trim();
        if (validateBillInquiryInputs(phone)) {
            if (displayLoadingMsg) {
                showViews(ViewMode.PROGRESS);
            }

            String phoneBillInquiryServiceURL = WebConfiguration.getUserServer() + "telephone-bill-inquiry";
            Map<String, String> params = WebServiceParams.getPhoneBillInquiryParams(phone, DataConstants.SERVICE_CODE_TELECOM);
            // Loading is shown by the inline bar through showViews rather than a dialog, so null
            // is passed in the dialog slot.
            DataLoader.loadJsonDataPostWithProgress(getActivity(), phoneBillInquiryServiceURL,
                    new BillInquiryHandler(), null, params, Request.Method.POST, TAG);
        }
    }

    /**
     * adapterPosition is used only when singleBillPayment is true. Bulk pay passes
     * RecyclerView.NO_POSITION, and that value is carried into the dialog but never read.
     */
    private void requestOTPCode(final int adapterPosition, final boolean singleBillPayment) {
        String otpUrl = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.MOBILE_TELECOM);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), otpUrl, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject data, String message) {
                Gson gson = new GsonBuilder().create();
                OtpCode otpCode = gson.fromJson(String.valueOf(data), OtpCode.class);
                // The id is stored before the dialog opens, so it is already set when the user
                // confirms the code.
                mTransId = otpCode.getTransId();
                showOtpConfirmationDialog(adapterPosition, singleBillPayment);
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {

            }

            @Override
            public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
                // On either failure only a message is shown; no code dialog opens and mTransId
                // keeps its previous value.
                Utils.showDialog(getActivity(), errorResponse.getError_description());
            }

            @Override
            public void onJsonDataLoadingFailure(int errorId) {
                Utils.showDialog(getActivity(), errorId);
            }
        }, mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Wraps the single stored element in brackets so the server gets a one-element array, the same
     * shape as bulk payment. For example, position 2 becomes "[" + element 2 + "]".
     */
    private void singleBillPayment(int adapterPosition, String otp) {
        String bills = "[" + mJsonBills.get(adapterPosition) + "]";

        String billPaymentAPI = WebConfiguration.getUserServer() + "telephone-bill-payment";
        Map<String, String> paymentParams = WebServiceParams.getBillPaymentParams(mAccountNumber, bills,
                DataConstants.SERVICE_CODE_TELECOM, mTransId, otp);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), billPaymentAPI, new BillPaymentHandler(),
                mProgress, paymentParams, Request.Method.POST, TAG);
    }

    /**
     * Joins the JSON elements of selected bills in list order. Selections at 0 and 2 give
     * "[b0,b2]", and no selection gives "[]".
     */
    private void multiBillsPayment(String otp) {
        String arr = "";

        for (int i = 0; i < mBills.size(); i++) {
            if (mBills.get(i).isSelected()) {
                // A comma is added only before elements after the first, so the text never starts
                // with one.
                if (arr.isEmpty()) {
                    arr = arr + mJsonBills.get(i);
                } else {
                    arr = arr + "," + mJsonBills.get(i);
                }
            }
        }

        String bills = "[" + arr + "]";

        String billPaymentAPI = WebConfiguration.getUserServer() + "telephone-bill-payment";
        Map<String, String> paymentParams = WebServiceParams.getBillPaymentParams(mAccountNumber, bills,
                DataConstants.SERVICE_CODE_TELECOM, mTransId, otp);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), billPaymentAPI, new BillPaymentHandler(),
                mProgress, paymentParams, Request.Method.POST, TAG);
    }

    /**
     * Runs after each successful inquiry and builds a new adapter over the newly parsed list, so
     * selections from an earlier list do not carry over.
     */
    private void showData() {
        showViews(ViewMode.DATA);

        if (mBills.size() != 0) {
            mAdapter = new BillAdapter(getActivity(), mBills, this, true, getResources().getString(R.string.label_bill_number), false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);

            mVSelectAll.setVisibility(View.GONE);

            // The select-all row and bulk pay are offered only if at least one bill is BillNew or
            // BillPartialPd. The first such bill found resets the checkbox and disables pay until
            // something is selected.
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).getBillStatus().equals("BillNew") ||
                        mBills.get(i).getBillStatus().equals("BillPartialPd")) {
                    mVSelectAll.setVisibility(View.VISIBLE);
                    mCbSelectAll.setChecked(false);
                    mBtnPaySelected.setEnabled(false);
                    break;
                }
            }
        } else {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            mVSelectAll.setVisibility(View.GONE);
        }
    }

    /**
     * Checking select-all marks only BillNew and BillPartialPd bills and leaves others as they
     * were. Unchecking clears every bill. The pay button follows the checkbox in both cases.
     */
    private void selectAllBills() {
        for (int i = 0; i < mBills.size(); i++) {
            if (mCbSelectAll.isChecked()) {
                if (mBills.get(i).getBillStatus().equals("BillNew") || mBills.get(i).getBillStatus().equals("BillPartialPd")) {
                    mBills.get(i).setSelected(true);
                }
                mBtnPaySelected.setEnabled(true);
            } else {
                mBills.get(i).setSelected(false);
                mBtnPaySelected.setEnabled(false);
            }
        }
        // Rows read their flags from the shared Bill objects, so one full refresh redraws every
        // checkbox.
        mAdapter.notifyDataSetChanged();
    }

    private void showSuccessMessage(String msg) {
        // Stays up until the user taps OK, and is anchored on the data area.
        Snackbar snackbar = Snackbar.make(mVData, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private void showOtpConfirmationDialog(int position, boolean singleBillPayment) {
        // Setting the positive button's own click listener replaces the default handler, so an
        // empty code keeps the dialog open. The dialog closes only after the payment request is
        // sent.
        AlertDialog dialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_telecom);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            EditText editText = dialog.findViewById(R.id.et_otp);
            TextInputLayout textInputLayout = dialog.findViewById(R.id.ti_otp);
            String otp = editText.getText().toString().trim();
            // The code is trimmed first, so spaces alone count as empty and show the required
            // error.
            if (otp.length() == 0) {
                textInputLayout.setError(getResources().getString(R.string.error_required));
            } else {
                if (singleBillPayment) {
                    singleBillPayment(position, otp);
                } else {
                    multiBillsPayment(otp);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing if the views are not yet bound or the mode is not PROGRESS or DATA.
     */
    private void showViews(int viewMode) {
        if (mPbLoading != null && mVData != null) {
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
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_inquiry) {
            // Hides the keyboard before the inquiry so the list or progress bar is not covered.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            phoneBillInquiry(true);
        } else if (id == R.id.cb_select_all) {
            selectAllBills();
        } else if (id == R.id.btn_pay) {
            // Bulk pay works from the selection flags, so no row position is needed.
            requestOTPCode(RecyclerView.NO_POSITION, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every request tagged with TAG so Volley does not deliver its responses to this
        // detached fragment.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onPayClicked(int adapterPosition) {
        // A row's own pay button starts the OTP flow for that row alone.
        requestOTPCode(adapterPosition, true);
    }

    @Override
    public void onItemSelected(boolean isSelected) {
        if (!isSelected) {
            mCbSelectAll.setChecked(false);

            // areAllUnselected is true when no bill remains selected, and in that case bulk pay is
            // disabled.
            boolean areAllUnselected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).isSelected()) {
                    areAllUnselected = false;
                    break;
                }
            }

            // Bulk pay stays on while any bill is still selected. For example, unticking one of
            // two selected bills leaves it enabled.
            if (areAllUnselected) {
                mBtnPaySelected.setEnabled(false);
            } else {
                mBtnPaySelected.setEnabled(true);
            }
        } else {
            mBtnPaySelected.setEnabled(true);
            // Select-all is ticked only when every bill in the list, paid ones included, is
            // selected.
            boolean isSelectedAll = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (!mBills.get(i).isSelected()) {
                    isSelectedAll = false;
                    break;
                }
            }

            if (isSelectedAll) {
                mCbSelectAll.setChecked(true);
            } else {
                mCbSelectAll.setChecked(false);
            }
        }
    }

    /**
     * Handles the inquiry reply: parses it, keeps the raw array and redraws the list.
     */
    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject data, String message) {
            Gson gson = new GsonBuilder().create();
            BillList billList = gson.fromJson(String.valueOf(data), BillList.class);
            mBills = billList.getBillingsRec();
            // Kept alongside the parsed list because payments send these raw elements back by
            // index.
            mJsonBills = data.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // On error the inline progress bar is hidden and the message is shown in a dialog.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorId);
        }
    }

    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject data, String message) {
            // Runs the inquiry again with whatever is now in the phone field, so the list shows
            // the new bill statuses.
            phoneBillInquiry(true);
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // A failed payment shows the message and leaves the list and selections unchanged.
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(getActivity(), errorId);
        }
    }

}
