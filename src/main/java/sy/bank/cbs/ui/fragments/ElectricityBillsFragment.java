/*
 * Lets a user look up and pay electricity bills from an account passed in the fragment arguments.
 * Once the view exists, governorates are fetched into the spinner, driving a header area that
 * shows progress, data or an error with a retry button. An inquiry validates the governorate and
 * the two numbers, then posts them and keeps each returned bill twice: as a Bill model for the
 * list and as raw JSON for payment. Paying a single bill, or all selected bills, first requests an
 * OTP, whose transaction id is stored in a field. The entered code is then posted with the chosen
 * bills, and a successful payment re-runs the inquiry.
 */
package sy.bank.cbs.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import java.util.HashMap;
import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.DataConstants;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.Bill;
import sy.bank.cbs.models.BillList;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.Governorate;
import sy.bank.cbs.models.GovernoratesList;
import sy.bank.cbs.models.OtpCode;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.adapters.BillAdapter;

public class ElectricityBillsFragment extends Fragment implements BillAdapter.BillItemClickListener,
        View.OnClickListener {
    private static final String TAG = "ElectricityBillsFragment_TAG";
    private View mVBillInquiry, mVElectricityBillInquiry, mVSelectAll,
            mVData, mVHeaderData, mVHeaderErrorHolder;
    private Button mBtnHeaderErrorAction, mBtnInquiry, mBtnPaySelected;
    private TextView mTvHeaderError, mTvEmpty;
    /**
     * mAccountNumber is the debit account sent with every payment. mTransId holds the transaction
     * id from the latest OTP request and is sent with the payment that follows it.
     */
    private String mAccountNumber, mTransId;
    private ImageView mIvLogo;
    private EditText mEtBillingNumber, mEtSubscriptionNumber;
    private TextInputLayout mTiBillingNumber, mTiSubscriptionNumber;
    private Spinner mSpGovernorate;
    private BottomSheetDialog mProgress;
    private RecyclerView mRvList;
    private ArrayAdapter<String> mCityAdapter;
    private CheckBox mCbPaidBills, mCbSelectAll;
    private ContentLoadingProgressBar mPbLoading, mPbLoadingGovernorates;
    private BillAdapter mAdapter;
    private ArrayList<Governorate> mGovernorates;
    /**
     * Governorate of the last valid inquiry, not the current spinner choice. Payments send its
     * code, so changing the spinner without a new inquiry does not change what is paid against.
     */
    private Governorate mSelectedGov;
    private ArrayList<Bill> mBills;
    /**
     * Same server array as mBills, kept raw, so index i in both lists refers to the same bill.
     */
    private JsonArray mJsonBills;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        loadGovernoratesData(true);
    }

    /**
     * Requires the host to be a HomeActivity and the arguments to carry "account_number";
     * otherwise the casts or getArguments() fail here.
     */
    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_electricity);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAccountNumber = getArguments().getString("account_number");

        mVBillInquiry = view.findViewById(R.id.v_bill_Inquiry);
        mVElectricityBillInquiry = view.findViewById(R.id.v_electricity_bill_inquiry);
        // The shared layout holds two inquiry forms, and only the electricity one is shown.
        mVBillInquiry.setVisibility(View.GONE);
        mVElectricityBillInquiry.setVisibility(View.VISIBLE);

        mPbLoadingGovernorates = view.findViewById(R.id.header_progressbar);
        mVHeaderData = view.findViewById(R.id.v_header_data);
        mVHeaderErrorHolder = view.findViewById(R.id.header_error_handler);
        mTvHeaderError = mVHeaderErrorHolder.findViewById(R.id.tv_error);
        mBtnHeaderErrorAction = mVHeaderErrorHolder.findViewById(R.id.btn_error_action);

        mPbLoading = view.findViewById(R.id.pb_loading);
        mIvLogo = mVElectricityBillInquiry.findViewById(R.id.iv_logo);
        mIvLogo.setImageResource(R.drawable.ic_logo_electricity);
        mEtBillingNumber = view.findViewById(R.id.et_billing_number);
        mEtSubscriptionNumber = view.findViewById(R.id.et_subscription_number);
        mTiBillingNumber = view.findViewById(R.id.ti_billing_number);
        mTiSubscriptionNumber = view.findViewById(R.id.ti_subscription_number);
        mBtnInquiry = view.findViewById(R.id.btn_electricity_inquiry);
        mEtBillingNumber.addTextChangedListener(new CustomTextWatcher(mTiBillingNumber));
        mEtSubscriptionNumber.addTextChangedListener(new CustomTextWatcher(mTiSubscriptionNumber));
        mSpGovernorate = view.findViewById(R.id.sp_covernorate);
        mCbPaidBills = view.findViewById(R.id.cb_electricity_paid_bills);

        mVSelectAll = view.findViewById(R.id.v_select_all);
        mCbSelectAll = view.findViewById(R.id.cb_select_all);
        mBtnPaySelected = view.findViewById(R.id.btn_pay);

        mVData = view.findViewById(R.id.data);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        // Create progress dialog
        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mBtnInquiry.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
        mBtnHeaderErrorAction.setOnClickListener(this);
    }

    /**
     * Item 0 of the spinner is the hint, so governorate i sits at position i + 1. For example,
     * with three governorates, position 2 maps to mGovernorates.get(1). Runs again on every
     * successful reload, replacing the adapter and resetting the selection to the hint.
     */
    private void initSpinnerAdapters() {
        ArrayList<String> cities = new ArrayList<>();
        cities.add(getString(R.string.hint_governorate));
        for (int i = 0; i < mGovernorates.size(); i++) {
            cities.add(mGovernorates.get(i).getName());
        }
        mCityAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_white, cities);
        mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpGovernorate.setAdapter(mCityAdapter);
        mSpGovernorate.setSelection(0);

        showHeaderViews(ViewMode.DATA);
    }

    /**
     * Checks in order and stops at the first failure, so only one problem is flagged per attempt.
     * Position 0 means only the hint is chosen and gets a toast, while an empty number sets an
     * error on its text field.
     */
    private Boolean validateBillInquiryInputs(int cityPosition, String billingNumber, String subscriptionNumber) {
        if (cityPosition == 0) {
            Utils.showToast(getActivity(), getString(R.string.required_city));
            return false;
        }
        if (billingNumber.length() == 0) {
            mTiBillingNumber.setError(getResources().getString(R.string.error_required));
            return false;
        }
        if (subscriptionNumber.length() == 0) {
            mTiSubscriptionNumber.setError(getResources().getString(R.string.error_required));
            return false;
        }
        return true;
    }

    private void loadGovernoratesData(boolean isProgress) {
        if (isProgress) {
            showHeaderViews(ViewMode.PROGRESS);
        }

        String url = WebConfiguration.getUserServer() + "get-governates";
        HashMap<String, String> params = new HashMap<String, String>();

        // GET with an empty parameter map and no dialog, since the header's own progress bar shows
        // loading.
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetGovernoratesHandler(),
                null, params, Request.Method.GET, TAG);
    }

    private void billInquiry(boolean isProgress) {
        int cityPosition = mSpGovernorate.getSelectedItemPosition();
        String billingNumber = mEtBillingNumber.getText().toString().trim();
        String subscriptionNumber = mEtSubscriptionNumber.getText().toString().trim();
        Boolean isValidated = validateBillInquiryInputs(cityPosition, billingNumber, subscriptionNumber);

        // Sent as "1" to include already paid bills and "0" otherwise; it is computed before
        // validation but used only when validation passes.
        String paidBills = "0";
        if (mCbPaidBills.isChecked()) {
            paidBills = "1";
        }

        if (isValidated) {
            // Subtracts one to skip the hint item; validation has already ruled out position 0.
            mSelectedGov = mGovernorates.get(cityPosition - 1);

            if (isProgress) {
                showViews(ViewMode.PROGRESS);
            }

            String url = WebConfiguration.getUserServer() + "electricity-bill-inquiry";
            Map<String, String> params = WebServiceParams.getElectricityBillInquiryParams(billingNumber, DataConstants.SERVICE_CODE_ELECTRICITY, paidBills,
                    mSelectedGov.getCode(), subscriptionNumber);

            // Passes null as the dialog because showViews(PROGRESS) already shows the inline bar.
            // BillInquiryHandler hides that bar again on success or failure.
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillInquiryHandler(),
                    null, params, Request.Method.POST, TAG);
        }
    }

    /**
     * position is used only when singleBill is true; the multi-bill path passes
     * RecyclerView.NO_POSITION. The OTP dialog opens only after the transaction id is stored, so
     * every payment carries the id of its own OTP request.
     */
    private void requestOTPCode(int position, boolean singleBill) {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.ELECTRICITY);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
                Gson gson = new GsonBuilder().create();
                OtpCode otpCodeResponse = gson.fromJson(String.valueOf(result), OtpCode.class);
                mTransId = otpCodeResponse.getTransId();
                showOtpConfirmationDialog(position, singleBill);
            }

            @Override
            public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
                Utils.showDialog(getActivity(), errorResponse.getError_description());
            }

            @Override
            public void onJsonDataLoadingFailure(int errorId) {
                Utils.showDialog(getActivity(), errorId);
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String response) {
            }
        }, mProgress, params, Request.Method.POST, TAG);
    }

    private void singleBillPayment(int position, String otpCode) {
        // Wraps the raw JSON of one bill in brackets, giving a one-element JSON array as text. The
        // server receives the bill exactly as the inquiry returned it, which relies on the adapter
        // position also indexing mJsonBills.
        String billString = "[" + mJsonBills.get(position) + "]";
        String url = WebConfiguration.getUserServer() + "electricity-bill-payment";
        Map<String, String> params = WebServiceParams.getElectricityBillPaymentParams(mAccountNumber, billString, DataConstants.SERVICE_CODE_ELECTRICITY,
                mSelectedGov.getCode(), mTransId, otpCode);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(),
                mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Joins the raw JSON of every selected bill with commas inside brackets. With bills 0 and 2 of
     * three selected, the result is "[b0,b2]". If nothing is selected, the text is "[]".
     */
    private void multiBillsPayment(String otpCode) {
        String billString = "";
        for (int i = 0; i < mBills.size(); i++) {
            if (mBills.get(i).isSelected()) {
                if (billString.isEmpty()) {
                    billString += mJsonBills.get(i);
                } else {
                    billString += "," + mJsonBills.get(i);
                }
            }
        }
        billString = "[" + billString + "]";

        String url = WebConfiguration.getUserServer() + "electricity-bill-payment";
        Map<String, String> params = WebServiceParams.getElectricityBillPaymentParams(mAccountNumber, billString, DataConstants.SERVICE_CODE_ELECTRICITY,
                mSelectedGov.getCode(), mTransId, otpCode);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(),
                mProgress, params, Request.Method.POST, TAG);
    }

    private void showData() {
        showViews(ViewMode.DATA);
        if (mBills.size() != 0) {
            // A fresh adapter per result, so selection state lives in the Bill objects of the
            // current mBills. This fragment is registered for pay and selection callbacks.
            mAdapter = new BillAdapter(getActivity(), mBills, this, true,
                    getResources().getString(R.string.label_bill_number), false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            mVSelectAll.setVisibility(View.GONE);
            // The select-all row appears only if at least one bill has status BillNew or
            // BillPartialPd. It then starts unchecked with Pay disabled, because a new list has no
            // selections yet.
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
     * Uses mAdapter, which exists once showData has run with a non-empty list, the only case where
     * the row is visible. Checking selects only BillNew and BillPartialPd bills but enables Pay
     * for any non-empty list. Unchecking clears every bill and disables Pay.
     */
    private void selectAllBills() {
        for (int i = 0; i < mBills.size(); i++) {
            if (mCbSelectAll.isChecked()) {
                if (mBills.get(i).getBillStatus().equals("BillNew") ||
                        mBills.get(i).getBillStatus().equals("BillPartialPd")) {
                    mBills.get(i).setSelected(true);
                }
                mBtnPaySelected.setEnabled(true);
            } else {
                mBills.get(i).setSelected(false);
                mBtnPaySelected.setEnabled(false);
            }
        }
        // Redraws all rows so their checkboxes match the changed Bill flags.
        mAdapter.notifyDataSetChanged();
    }

    private void showSuccessMessage(String message) {
        // Indefinite duration: the message stays until the user taps OK.
        final Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private void showOtpConfirmationDialog(int position, boolean singleBill) {
        // getButton works only on a dialog that is already showing, so the helper must have shown
        // it. Replacing the positive listener keeps the dialog open when the code is empty,
        // instead of dismissing it automatically.
        AlertDialog alertDialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_electricity);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            EditText etOtpCode = alertDialog.findViewById(R.id.et_otp);
            TextInputLayout tiOTPCode = alertDialog.findViewById(R.id.ti_otp);
            String otpCode = etOtpCode.getText().toString().trim();
            if (otpCode.length() == 0) {
                tiOTPCode.setError(getResources().getString(R.string.error_required));
            } else {
                // Starts the payment before dismissing. The payment call shows its own progress
                // dialog.
                if (singleBill) {
                    singleBillPayment(position, otpCode);
                } else {
                    multiBillsPayment(otpCode);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Both views are checked before use so a call before init, or with the views missing, does
     * nothing. ViewMode.ERROR has no case here and leaves visibility unchanged.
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

    /**
     * Header counterpart of showViews, with an error mode. Exactly one of progress, data and error
     * is visible after each handled mode.
     */
    private void showHeaderViews(int viewMode) {
        if (mPbLoadingGovernorates != null && mVHeaderData != null && mVHeaderErrorHolder != null) {
            switch (viewMode) {
                case ViewMode.PROGRESS:
                    mPbLoadingGovernorates.setVisibility(View.VISIBLE);
                    mVHeaderData.setVisibility(View.GONE);
                    mVHeaderErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.DATA:
                    mPbLoadingGovernorates.setVisibility(View.GONE);
                    mVHeaderData.setVisibility(View.VISIBLE);
                    mVHeaderErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.ERROR:
                    mPbLoadingGovernorates.setVisibility(View.GONE);
                    mVHeaderData.setVisibility(View.GONE);
                    mVHeaderErrorHolder.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The action label goes on the retry button, which onClick routes back to
     * loadGovernoratesData.
     */
    private void showError(String message, String action) {
        mTvHeaderError.setText(message);
        mBtnHeaderErrorAction.setText(action);
        showHeaderViews(ViewMode.ERROR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_electricity_inquiry:
                // Hides the keyboard before the inquiry so it does not cover the progress bar or
                // results.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                billInquiry(true);
                break;
            case R.id.cb_select_all:
                selectAllBills();
                break;
            case R.id.btn_pay:
                requestOTPCode(RecyclerView.NO_POSITION, false);
                break;
            case R.id.btn_error_action:
                loadGovernoratesData(true);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onPayClicked(int position) {
        requestOTPCode(position, true);
    }

    @Override
    public void onItemSelected(boolean isSelected) {
        // Selection is triggered
        if (!isSelected) {
            // Item is deselected
            mCbSelectAll.setChecked(false);
            boolean isAllUnselected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).isSelected()) {
                    // At least one bill is selected
                    isAllUnselected = false;
                    break;
                }
            }
            if (isAllUnselected) {
                // No selected bills left, disable Pay Button
                mBtnPaySelected.setEnabled(false);
            } else {
                mBtnPaySelected.setEnabled(true);
            }
        } else {
            // Item is selected
            mBtnPaySelected.setEnabled(true);
            // Select-all is checked only when every bill is selected, including paid ones that
            // select-all itself never selects. For example, with two payable bills and one paid
            // bill, selecting both payable bills leaves it unchecked.
            boolean isAllSelected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (!mBills.get(i).isSelected()) {
                    // At least one bill is not selected
                    isAllSelected = false;
                    break;
                }
            }
            if (isAllSelected) {
                mCbSelectAll.setChecked(true);
            } else {
                mCbSelectAll.setChecked(false);
            }
        }
    }

    /**
     * Success fills the spinner through initSpinnerAdapters, which also switches the header to
     * data. Either failure switches the header to the error view with a retry action.
     */
    private class GetGovernoratesHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
            Gson gson = new GsonBuilder().create();
            GovernoratesList governoratesList = gson.fromJson(String.valueOf(result), GovernoratesList.class);
            mGovernorates = governoratesList.getGovernates_list();
            initSpinnerAdapters();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            showError(errorResponse.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            showError(getString(errorId), getString(R.string.error_action_retry));
        }
    }

    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
            Gson gson = new GsonBuilder().create();
            BillList billsResponse = gson.fromJson(String.valueOf(result), BillList.class);
            // Both views come from the same "billingsRec" array, which keeps the index alignment
            // that singleBillPayment and multiBillsPayment rely on.
            mBills = billsResponse.getBillingsRec();
            mJsonBills = result.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Only the progress bar is hidden here; the data view stays hidden from
            // showViews(ViewMode.PROGRESS) until a later successful inquiry.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // Same as the error case: only the bar is hidden and the reason is shown in a dialog.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorId);
        }
    }

    /**
     * Failures only show a dialog; the list and selections stay as they were, so the user can try
     * again.
     */
    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
            // Refreshes bill statuses by re-running the inquiry from the current form fields. If
            // those were edited since the last inquiry, the refresh uses the new values and may
            // fail validation instead.
            billInquiry(true);
            // The snackbar is anchored on mVData, which the refresh has just hidden behind the
            // progress bar until the new result arrives.
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {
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
}
