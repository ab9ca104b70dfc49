/*
 * Looks up General Housing Establishment bills by personal number, then pays one bill or a chosen
 * set after an OTP step. An inquiry posts the trimmed number, and BillInquiryHandler stores the
 * parsed Bill list in mBills and the raw JSON array in mJsonBills side by side before showData
 * builds the list. Paying runs requestOTPCode, which keeps the server's transaction id in
 * mTransId, then showOtpConfirmationDialog, then singleBillPayment or multiBillsPayment, which
 * send the raw JSON of the chosen bills with that id and the typed code. A successful payment
 * reruns the inquiry to refresh the list, and onDetach cancels pending requests carrying TAG.
 */
package sy.bank.cbs.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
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

public class GeneralHousingEstablishmentFragment extends Fragment implements BillAdapter.BillItemClickListener,
                                                                             View.OnClickListener {
    /**
     * Every request this fragment sends carries this tag, so onDetach can cancel all of them with
     * one call.
     */
    private static final String TAG = "GeneralHousingEstablishmentFragment_TAG";

    /**
     * mAccountNumber comes from the fragment arguments and is sent with each payment; mTransId is
     * overwritten by each OTP response and read by the next payment.
     */
    private String mAccountNumber, mTransId;

    private EditText mEtPersonalNumber;
    private TextInputLayout mTiPersonalNumber;
    private CheckBox mCbPaidBills, mCbSelectAll;
    private Button mBtnInquiry, mBtnPaySelected;

    private ContentLoadingProgressBar mPbLoading;
    private View mVData, mVSelectAll;
    private RecyclerView mRvList;
    private TextView mTvEmpty;
    private BottomSheetDialog mProgress;
    private BillAdapter mAdapter;
    /**
     * mBills and mJsonBills are filled from the same response array, so index i in one is the same
     * bill as index i in the other; the payment methods rely on this to send raw JSON for the Bill
     * objects the user selected. Both stay null until the first inquiry succeeds.
     */
    private ArrayList<Bill> mBills;
    private JsonArray mJsonBills;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with another bill screen; init hides the sections this service does
        // not use.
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
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_general_housing_establishment);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getArguments returns null when no arguments were set, so the caller must always pass a
        // bundle holding "account_number".
        mAccountNumber = getArguments().getString("account_number");

        View vBillInquiry = view.findViewById(R.id.v_bill_Inquiry);
        View vGeneralHousingEstablishmentBillInquiry = view.findViewById(R.id.v_general_housing_establishment_bill_inquiry);
        // Swaps the generic inquiry form for this service's personal-number form inside the shared
        // layout.
        vBillInquiry.setVisibility(View.GONE);
        vGeneralHousingEstablishmentBillInquiry.setVisibility(View.VISIBLE);

        mPbLoading = view.findViewById(R.id.pb_loading);
        mEtPersonalNumber = view.findViewById(R.id.et_personal_number);
        // Plain text input, so the keyboard is not restricted to digits; only the length is
        // checked in validateBillInquiryInputs.
        mEtPersonalNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        mTiPersonalNumber = view.findViewById(R.id.ti_personal_number);
        mTiPersonalNumber.setHint(getResources().getString(R.string.hint_personal_number));
        mBtnInquiry = view.findViewById(R.id.btn_general_housing_establishment_inquiry);
        mCbPaidBills = view.findViewById(R.id.cb_paid_bills);
        mCbPaidBills.setVisibility(View.GONE);
        mEtPersonalNumber.addTextChangedListener(new CustomTextWatcher(mTiPersonalNumber));
        mVSelectAll = view.findViewById(R.id.v_select_all);
        mCbSelectAll = view.findViewById(R.id.cb_select_all);
        mBtnPaySelected = view.findViewById(R.id.btn_pay);
        mVData = view.findViewById(R.id.data);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        // This bottom-sheet progress is handed to DataLoader for the OTP and payment requests,
        // while the inquiry passes null and uses the inline mPbLoading instead.
        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        // Set listeners
        mBtnInquiry.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
    }

    /**
     * Sets an error on the input layout only when the check fails and never clears it. An empty
     * value gets the required error; "123456789" (9 characters) fails the length check, while
     * "12345678" passes.
     */
    private Boolean validateBillInquiryInputs(String personalNumber) {
        Boolean validInputs = true;
        if (personalNumber.isEmpty()) {
            validInputs = false;
            mTiPersonalNumber.setError(getResources().getString(R.string.error_required));
        } else if (personalNumber.length() > 8) {
            validInputs = false;
            mTiPersonalNumber.setError(getResources().getString(R.string.error_can_not_be_more_than_8));
        }

        return validInputs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_general_housing_establishment_inquiry:
                // Hide keyboard
                ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getView().getWindowToken(), 0);

                generalHousingEstablishmentBillInquiry(true);
                break;

            case R.id.cb_select_all:
                selectAllBills();
                break;

            case R.id.btn_pay:
                // NO_POSITION is passed because the multi-bill path ignores the position and pays
                // every selected bill.
                requestOTPCode(RecyclerView.NO_POSITION, false);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    // Buttons actions
    private void generalHousingEstablishmentBillInquiry(boolean showLoading) {
        // Trimmed before validation, so " 123 " counts as 3 characters and a value of only spaces
        // is treated as empty.
        String personalNumber = mEtPersonalNumber.getText().toString().trim();
        if (validateBillInquiryInputs(personalNumber)) {
            // Both callers pass true, hiding the data view behind the inline progress bar while
            // the request runs.
            if (showLoading)
                showViews(ViewMode.PROGRESS);

            String url = WebConfiguration.getUserServer() + "escan-bill-inquiry";
            Map<String, String> params = WebServiceParams.getGeneralHousingEstablishmentBillInquiryParams(personalNumber, DataConstants.SERVICE_CODE_GENERAL_HOUSING_ESTABLISHMENT);
            // Progress dialog is null here because the inline mPbLoading set above already shows
            // the loading state.
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillInquiryHandler(), null, params, Request.Method.POST, TAG);
        }
    }

    private void requestOTPCode(int position, boolean singleBill) {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        // The OTP request uses DataConstants.GENERAL_HOUSING_ESTABLISHMENT, a different constant
        // from the SERVICE_CODE used for inquiry and payment.
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.GENERAL_HOUSING_ESTABLISHMENT);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject data, String message) {
                // The JsonObject is turned back into a string so Gson can map it onto OtpCode.
                OtpCode otpCode = new GsonBuilder().create().fromJson(String.valueOf(data), OtpCode.class);
                // Stored before the dialog opens because the payment call made from the dialog
                // reads mTransId.
                mTransId = otpCode.getTransId();
                showOtpConfirmationDialog(position, singleBill);
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String response) {

            }

            @Override
            public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
                Utils.showDialog(GeneralHousingEstablishmentFragment.this.getActivity(), errorResponse.getError_description());
            }

            @Override
            public void onJsonDataLoadingFailure(int errorId) {
                Utils.showDialog(GeneralHousingEstablishmentFragment.this.getActivity(), errorId);
            }
        }, mProgress, params, Request.Method.POST, TAG);
    }

    private void singleBillPayment(int position, String otpCode) {
        // Wraps the one raw bill in brackets so the server gets a one-element JSON array, the same
        // shape multiBillsPayment builds. position is the adapter position, which indexes
        // mJsonBills because the adapter shows mBills in the same order.
        String bill = "[" + mJsonBills.get(position) + "]";
        String url = WebConfiguration.getUserServer() + "escan-bill-payment";
        Map<String, String> params = WebServiceParams.getBillPaymentParams(mAccountNumber, bill, DataConstants.SERVICE_CODE_GENERAL_HOUSING_ESTABLISHMENT,
                mTransId, otpCode);
        DataLoader.loadJsonDataPostWithProgress(GeneralHousingEstablishmentFragment.this.getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    private void multiBillsPayment(String otpCode) {
        // Generate bills
        String bills = "";
        // Joins the raw JSON of selected bills with commas; with bills 0 and 2 selected out of
        // three, the result is "[b0,b2]". With none selected it would be "[]", but the pay button
        // is disabled whenever no bill is selected.
        for (int i = 0; i < mBills.size(); i++) {
            if (mBills.get(i).isSelected()) {
                if (bills.isEmpty())
                    bills += mJsonBills.get(i);
                else
                    bills += "," + mJsonBills.get(i);
            }
        }
        bills = "[" + bills + "]";

        String url = WebConfiguration.getUserServer() + "escan-bill-payment";
        Map<String, String> params = WebServiceParams.getBillPaymentParams(mAccountNumber, bills, DataConstants.SERVICE_CODE_GENERAL_HOUSING_ESTABLISHMENT,
                mTransId, otpCode);
        DataLoader.loadJsonDataPostWithProgress(GeneralHousingEstablishmentFragment.this.getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * When select-all is checked, only bills with status BillNew or BillPartialPd are marked;
     * other bills keep their current flag. For statuses BillNew, BillPaid, BillPartialPd, bills 0
     * and 2 become selected. Unchecking clears every flag and disables the pay button.
     */
    private void selectAllBills() {
        for (int i = 0; i < mBills.size(); i++) {
            if (mCbSelectAll.isChecked()) {
                if ((mBills.get(i).getBillStatus().equals("BillNew") || mBills.get(i).getBillStatus().equals("BillPartialPd"))) {
                    mBills.get(i).setSelected(true);
                }
                mBtnPaySelected.setEnabled(true);
            } else {
                mBills.get(i).setSelected(false);
                mBtnPaySelected.setEnabled(false);
            }
        }

        // Redraws all rows so their checkboxes match the flags just changed in mBills.
        mAdapter.notifyDataSetChanged();
    }

    // Show/Hide views
    private void showData() {
        showViews(ViewMode.DATA);

        if (!mBills.isEmpty()) {
            // A new adapter is built on every successful inquiry, so selections from an earlier
            // list are not carried over.
            mAdapter = new BillAdapter(getActivity(), mBills, this, true, getResources().getString(R.string.label_bill_number),
                    false);
            mRvList.setAdapter(mAdapter);

            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);

            // The select-all row starts hidden and is shown at the first payable bill (BillNew or
            // BillPartialPd), which also resets the checkbox and disables pay; the early return
            // skips the rest of the list.
            mVSelectAll.setVisibility(View.GONE);
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).getBillStatus().equals("BillNew") || mBills.get(i).getBillStatus().equals("BillPartialPd")) {
                    mVSelectAll.setVisibility(View.VISIBLE);
                    mCbSelectAll.setChecked(false);
                    mBtnPaySelected.setEnabled(false);
                    return;
                }
            }
        } else {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);

            mVSelectAll.setVisibility(View.GONE);
        }
    }

    private void showSuccessMessage(String message) {
        // LENGTH_INDEFINITE keeps the message on screen until the user presses OK.
        final Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, v -> snackbar.dismiss());
        snackbar.show();
    }

    private void showOtpConfirmationDialog(int position, boolean singleBill) {
        AlertDialog dialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_general_housing_establishment);
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the positive button's listener keeps the dialog open when the code is empty;
        // it is dismissed only after a payment request has been sent.
        button.setOnClickListener(v -> {
            EditText etOtpCode = dialog.findViewById(R.id.et_otp);
            TextInputLayout tiOtpCode = dialog.findViewById(R.id.ti_otp);
            String otpCode = etOtpCode.getText().toString().trim();
            // The code is trimmed first, so a value of only spaces also gets the required error.
            if (otpCode.length() == 0) {
                tiOtpCode.setError(getResources().getString(R.string.error_required));
            } else {
                if (singleBill)
                    singleBillPayment(position, otpCode);
                else
                    multiBillsPayment(otpCode);
                dialog.dismiss();
            }
        });
    }

    // 0 shows the loading indicator, 1 shows the data
    private void showViews(int viewMode) {
        // The null check keeps this from touching views before init has looked them up.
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
    public void onPayClicked(int position) {
        // Adapter callback for a single row's pay action; the same OTP flow runs with singleBill
        // true.
        requestOTPCode(position, true);
    }

    @Override
    public void onItemSelected(boolean isChecked) {
        if (!isChecked) {
            // An item was unchecked
            mCbSelectAll.setChecked(false);

            boolean noMoreCheckedItems = true;
            // Check if there is other checked items
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).isSelected()) {
                    noMoreCheckedItems = false;
                    break;
                }
            }

            if (noMoreCheckedItems) {
                mBtnPaySelected.setEnabled(false);
                return;
            }

            mBtnPaySelected.setEnabled(true);
        } else {
            mBtnPaySelected.setEnabled(true);

            // Checks every bill, not only payable ones, so select-all turns on only when every
            // bill in the list is selected.
            boolean isAllItemChecked = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (!mBills.get(i).isSelected()) {
                    isAllItemChecked = false;
                    break;
                }
            }

            if (isAllItemChecked) {
                mCbSelectAll.setChecked(true);
            } else {
                mCbSelectAll.setChecked(false);
            }
        }
    }

    // Listeners
    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject data, String message) {
            // Both views of the bills come from the same "billingsRec" array, which keeps their
            // indexes aligned.
            BillList billList = new GsonBuilder().create().fromJson(String.valueOf(data), BillList.class);
            mBills = billList.getBillingsRec();
            mJsonBills = data.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // On an inquiry error only the loading indicator is hidden. The data view stays hidden
            // from showViews(ViewMode.PROGRESS), so the old list is not shown again.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(GeneralHousingEstablishmentFragment.this.getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // Same handling as the error case above: only the inline loading indicator is hidden.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(GeneralHousingEstablishmentFragment.this.getActivity(), errorId);
        }
    }

    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject data, String message) {
            // The refresh rereads the personal-number field, so if the user has edited it since
            // the last inquiry, the new value is validated and queried.
            generalHousingEstablishmentBillInquiry(true);
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // A failed payment leaves the list and selections unchanged; only a dialog is shown.
            Utils.showDialog(GeneralHousingEstablishmentFragment.this.getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(GeneralHousingEstablishmentFragment.this.getActivity(), errorId);
        }
    }
}
