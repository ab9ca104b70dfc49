/*
 * Lets the user look up water bills and pay them. It loads governorates from the server into a
 * spinner, checks the barcode and meter-number inputs, posts an inquiry, and lists the returned
 * bills in a RecyclerView through BillAdapter. Paying one bill or the checked bills first requests
 * an OTP, which stores a transaction id, then shows a confirmation dialog; the entered code is
 * sent with the raw JSON of the chosen bills. A successful payment repeats the inquiry to refresh
 * the list. The governorate list, selected governorate, parsed bills and raw bill JSON are shared
 * fields, so the order governorates, inquiry, OTP, payment is required.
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

/**
 * Receives per-row pay and checkbox callbacks from BillAdapter, and handles clicks for the
 * inquiry, pay-selected, select-all and retry views through one onClick.
 */
public class WaterBillsFragment extends Fragment implements BillAdapter.BillItemClickListener, View.OnClickListener {

    private final static String TAG = "WaterBillsFragment_TAG";

    /**
     * Read from the "account_number" argument in init and sent as the paying account in every
     * payment request.
     */
    private String mAccountNumber;
    /**
     * Set only when an OTP request succeeds; both payment methods send it, so a payment is valid
     * only after requestOTPCode has stored it.
     */
    private String mTransId;
    /**
     * Spinner position p (p >= 1) maps to index p - 1 here, because the spinner's first entry is
     * the hint.
     */
    private ArrayList<Governorate> mGovernorates;
    /**
     * Fixed at inquiry time and reused by both payment paths, so payments use the governorate of
     * the last valid inquiry, not the spinner's current selection.
     */
    private Governorate mSelectedGov;
    /**
     * Parsed from the same "billingsRec" array as mJsonBills; payment code looks up raw JSON by
     * the index of an entry here, so both lists must keep the same order and length.
     */
    private ArrayList<Bill> mBills;
    private JsonArray mJsonBills;

    private View mVHeaderData;
    private View mVHeaderErrorHolder;
    private TextView mTvHeaderError;
    private Button mBtnHeaderErrorAction;
    private ImageView mIvLogo;
    private EditText mEtBarcode, mEtMeterNo;
    private TextInputLayout mTiBarcode, mTiMeterNo;
    private Spinner mSpGovernorate;
    private ArrayAdapter<String> mCityAdapter;
    private Button mBtnInquiry;
    private CheckBox mCbPaidBills;

    private View mVSelectAll;
    private CheckBox mCbSelectAll;
    private Button mBtnPaySelected;

    private View mVData;
    private TextView mTvEmpty;

    private RecyclerView mRvList;
    private BillAdapter mAdapter;

    /**
     * Built once in init and passed to DataLoader only for OTP and payment requests; the
     * governorate and inquiry requests pass null and use the inline progress bars instead.
     */
    private BottomSheetDialog mProgress;

    private ContentLoadingProgressBar mPbLoading, mPbLoadingGovernorates;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_water_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // init must run first: it fills the view fields that showHeaderViews checks, and without
        // them that method returns without changing anything.
        init(view);

        loadGovernoratesData();

    }

    private void init(View parent) {

        Toolbar toolbar = parent.findViewById(R.id.toolbar);
        ((HomeActivity) requireActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) requireActivity()).getSupportActionBar().setTitle(R.string.title_water);
        ((HomeActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requires arguments holding "account_number"; if getArguments() is null this line throws
        // NullPointerException.
        mAccountNumber = getArguments().getString("account_number");
        mPbLoadingGovernorates = parent.findViewById(R.id.header_progressbar);
        mVHeaderData = parent.findViewById(R.id.v_header_data);
        mVHeaderErrorHolder = parent.findViewById(R.id.header_error_handler);
        mTvHeaderError = mVHeaderErrorHolder.findViewById(R.id.tv_error);
        mBtnHeaderErrorAction = mVHeaderErrorHolder.findViewById(R.id.btn_error_action);

        mIvLogo = parent.findViewById(R.id.iv_logo);
        mIvLogo.setImageResource(R.drawable.ic_logo_water);

        mPbLoading = parent.findViewById(R.id.pb_loading);
        mEtBarcode = parent.findViewById(R.id.et_identifier);
        mTiBarcode = parent.findViewById(R.id.ti_identifier);
        mEtMeterNo = parent.findViewById(R.id.et_meter_no);
        mTiMeterNo = parent.findViewById(R.id.ti_meter_no);
        mBtnInquiry = parent.findViewById(R.id.btn_inquiry);

        mEtBarcode.addTextChangedListener(new CustomTextWatcher(mTiBarcode));
        mEtMeterNo.addTextChangedListener(new CustomTextWatcher(mTiMeterNo));

        mSpGovernorate = parent.findViewById(R.id.sp_covernorate);

        mCbPaidBills = parent.findViewById(R.id.cb_paid_bills);

        mVSelectAll = parent.findViewById(R.id.v_select_all);
        mCbSelectAll = parent.findViewById(R.id.cb_select_all);
        mBtnPaySelected = parent.findViewById(R.id.btn_pay);

        mVData = parent.findViewById(R.id.data);
        mRvList = parent.findViewById(R.id.rv_list);
        mTvEmpty = parent.findViewById(R.id.tv_empty);

        // The loading sheet holds the dialog_loading layout and is shared by every request that
        // shows it.
        mProgress = new BottomSheetDialog(requireActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        // All four listeners point at this fragment, and onClick picks the action by view id.
        mBtnInquiry.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
        mBtnHeaderErrorAction.setOnClickListener(this);

    }

    /**
     * Builds the spinner list as the hint followed by each governorate name in order. For example,
     * three governorates give four entries, and choosing position 2 later selects
     * mGovernorates.get(1).
     */
    private void initSpinnerAdapters() {
        final ArrayList<String> cities = new ArrayList<>();
        cities.add(getString(R.string.hint_governorate));
        for (int i = 0; i < mGovernorates.size(); i++) {
            cities.add(mGovernorates.get(i).getName());
        }
        mCityAdapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item_white, cities);
        mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpGovernorate.setAdapter(mCityAdapter);
        // Resetting to the hint makes validation fail until the user actively picks a governorate.
        mSpGovernorate.setSelection(0);
        // The header is revealed only after the adapter is attached, replacing the progress bar
        // shown by loadGovernoratesData.
        showHeaderViews(ViewMode.DATA);
    }

    /**
     * Shows the header progress bar, then sends a GET with empty params; the result arrives in
     * GetGovernoratesHandler. The retry button also calls this.
     */
    private void loadGovernoratesData() {

        showHeaderViews(ViewMode.PROGRESS);
        String url = WebConfiguration.getUserServer() + "get-water-governates";
        Map<String, String> params = new HashMap<>();

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetGovernoratesHandler(),
                null, params, Request.Method.GET, TAG);

    }

    private class GetGovernoratesHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject object, String message) {

            Gson gson = new GsonBuilder().create();
            // Concatenating with "" turns the JsonObject into its JSON text, which Gson maps onto
            // GovernoratesList.
            GovernoratesList govList = gson.fromJson("" + object, GovernoratesList.class);
            mGovernorates = govList.getGovernates_list();
            initSpinnerAdapters();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse err) {
            // Both failure paths put the message in the header error holder with a retry label;
            // pressing it reaches loadGovernoratesData through onClick.
            showError(err.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            showError(getString(errorId), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error appears per
     * attempt. For example, a chosen city with an empty barcode and an empty meter number marks
     * only the barcode field. The method returns true only when all three checks pass.
     */
    private Boolean validateBillInquiryInputs(int cityPosition, String barcode, String meterNo) {
        Boolean result = false;

        if (cityPosition == 0) {
            Utils.showToast(getActivity(), getString(R.string.required_city));
        } else if (barcode.length() == 0) {
            mTiBarcode.setError(getResources().getString(R.string.error_required));
        } else if (meterNo.length() == 0) {
            mTiMeterNo.setError(getResources().getString(R.string.error_required));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Every caller in this class passes true, so the main area always switches to the progress bar
     * before the request.
     */
    private void billInquiry(boolean showLoading) {

        final int cityPosition = mSpGovernorate.getSelectedItemPosition();
        final String barcode = mEtBarcode.getText().toString().trim();
        final String meterNo = mEtMeterNo.getText().toString().trim();

        Boolean isInputsValid = validateBillInquiryInputs(cityPosition, barcode, meterNo);

        // The paid-bills checkbox is sent as the string "1" or "0".
        final String includePaid = mCbPaidBills.isChecked() ? "1" : "0";

        if (isInputsValid) {
            // position 0 of the spinner is the hint entry
            mSelectedGov = mGovernorates.get(cityPosition - 1);
            // The data area stays hidden until BillInquiryHandler calls showData, which switches
            // it back.
            if (showLoading) showViews(ViewMode.PROGRESS);
            final String url = WebConfiguration.getUserServer() + "water-bill-inquiry";
            final Map<String, String> params = WebServiceParams.getWaterBillInquiryParams(barcode, meterNo,
                    DataConstants.SERVICE_CODE_WATER, includePaid, mSelectedGov.getCode());
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillInquiryHandler(),
                    null, params, Request.Method.POST, TAG);
        }
    }

    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject object, String message) {
            // The response is kept in two forms: Bill objects for display and selection, and the
            // raw "billingsRec" JsonArray, so payments can send each bill exactly as the server
            // returned it.
            Gson gson = new GsonBuilder().create();
            BillList billList = gson.fromJson("" + object, BillList.class);
            mBills = billList.getBillingsRec();
            mJsonBills = object.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse err) {
            // Both failure paths hide the inline progress bar and report the problem in a dialog.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), err.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorId);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }
    }

    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject object, String message) {
            // Re-runs the inquiry using the current inputs so the list shows updated bill
            // statuses. If those inputs now fail validation, no request is sent. The server
            // message is shown in a Snackbar.
            billInquiry(true);
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse err) {
            Utils.showDialog(getActivity(), err.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(getActivity(), errorId);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }
    }

    /**
     * position and singleBill are passed through unchanged to the confirmation dialog. For a
     * multi-bill payment the position is NO_POSITION and is never read.
     */
    private void requestOTPCode(int position, boolean singleBill) {

        final String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        final Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.WATER);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
                Gson gson = new GsonBuilder().create();
                OtpCode otpCode = gson.fromJson("" + jsonObject, OtpCode.class);
                // mTransId is stored before the dialog opens, because either payment method reads
                // it when the user confirms.
                mTransId = otpCode.getTransId();
                showOtpConfirmationDialog(position, singleBill);
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {

            }

            @Override
            public void onJsonDataLoadedWithError(ErrorResponse err) {
                Utils.showDialog(getActivity(), err.getError_description());
            }

            @Override
            public void onJsonDataLoadingFailure(int errorId) {
                Utils.showDialog(getActivity(), errorId);
            }
        }, mProgress, params, Request.Method.POST, TAG);
    }

    private void singleBillPayment(int position, String otpCode) {

        // Wraps one raw bill object in brackets to form a one-element JSON array string, e.g.
        // "[{...}]". The index must be valid in mJsonBills.
        String array = "[" + mJsonBills.get(position) + "]";

        final String url = WebConfiguration.getUserServer() + "water-bill-payment";

        final Map<String, String> params = WebServiceParams.getWaterBillPaymentParams
                (mAccountNumber, array, DataConstants.SERVICE_CODE_WATER, mSelectedGov.getCode(), mTransId, otpCode);

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(),
                mProgress, params, Request.Method.POST, TAG);
    }

    private void multiBillsPayment(String otpCode) {

        // Joins the raw JSON of every selected bill with commas, in list order. For example,
        // selecting bills 0 and 2 of three gives "[b0,b2]"; if nothing is selected the result is
        // "[]".
        String array = "";

        for (int i = 0; i < mBills.size(); i++) {
            if (mBills.get(i).isSelected()) {
                if (array.isEmpty()) {
                    array = array + mJsonBills.get(i);
                } else {
                    array = array + "," + mJsonBills.get(i);
                }
            }
        }

        array = "[" + array + "]";

        String url = WebConfiguration.getUserServer() + "water-bill-payment";

        final Map<String, String> params = WebServiceParams.getWaterBillPaymentParams
                (mAccountNumber, array, DataConstants.SERVICE_CODE_WATER, mSelectedGov.getCode(), mTransId, otpCode);

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(), mProgress,
                params, Request.Method.POST, TAG);
    }

    /**
     * Builds a new adapter on each inquiry, which drops any earlier row selections. An empty
     * result shows only the empty-state text.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        if (mBills.size() != 0) {
            mAdapter = new BillAdapter(getActivity(), mBills, this, true,
                    getResources().getString(R.string.label_water_bill_num), false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);

            // The select-all row starts hidden and is shown only when at least one bill is BillNew
            // or BillPartialPd. In that case the checkbox is cleared and the pay button disabled,
            // since no bill is selected yet.
            mVSelectAll.setVisibility(View.GONE);
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).getBillStatus().equals("BillNew")
                        || mBills.get(i).getBillStatus().equals("BillPartialPd")) {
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
     * When select-all is checked, only bills with status BillNew or BillPartialPd are marked;
     * other bills keep their current flag. When unchecked, every bill is cleared. The pay button's
     * state is set inside the loop, so an empty list leaves it unchanged.
     */
    private void selectAllBills() {
        for (int i = 0; i < mBills.size(); i++) {

            if (mCbSelectAll.isChecked()) {
                if (mBills.get(i).getBillStatus().equals("BillNew")
                        || mBills.get(i).getBillStatus().equals("BillPartialPd")) {
                    mBills.get(i).setSelected(true);
                }
                mBtnPaySelected.setEnabled(true);

            } else {
                mBills.get(i).setSelected(false);
                mBtnPaySelected.setEnabled(false);
            }
        }
        // Every row is redrawn so the checkboxes match the updated flags.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The Snackbar stays until the user presses OK; the listener dismisses the same instance it
     * was created with.
     */
    private void showSuccessMessage(String msg) {
        Snackbar snackbar = Snackbar.make(mVData, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        }).show();
    }

    /**
     * Setting the positive button's listener directly means the dialog closes only on the explicit
     * dismiss below. An empty OTP therefore shows an error and keeps the dialog open. The dialog
     * layout must contain et_otp and ti_otp.
     */
    private void showOtpConfirmationDialog(int position, boolean singleBill) {
        AlertDialog alertDialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_water);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            EditText etOtp = alertDialog.findViewById(R.id.et_otp);
            TextInputLayout tiOtp = alertDialog.findViewById(R.id.ti_otp);

            String otpCode = etOtp.getText().toString().trim();

            if (otpCode.length() == 0) {
                tiOtp.setError(getResources().getString(R.string.error_required));
            } else {
                if (singleBill) {
                    singleBillPayment(position, otpCode);
                } else {
                    multiBillsPayment(otpCode);
                }
                // The dialog is dismissed right after the payment request is sent; the result is
                // handled by BillPaymentHandler.
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Returns early while the views are unassigned. Modes other than PROGRESS and DATA change
     * nothing.
     */
    private void showViews(int viewMode) {

        if (mPbLoading == null || mVData == null) return;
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

    /**
     * Exactly one of the header progress bar, the header data view or the error holder is visible
     * after each handled mode.
     */
    private void showHeaderViews(int viewMode) {
        if (mPbLoadingGovernorates == null || mVHeaderData == null || mVHeaderErrorHolder == null)
            return;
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

    private void showError(String error, String btnText) {
        mTvHeaderError.setText(error);
        mBtnHeaderErrorAction.setText(btnText);
        showHeaderViews(ViewMode.ERROR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // The multi-bill path ignores the position, so NO_POSITION only fills the
                // argument.
                requestOTPCode(RecyclerView.NO_POSITION, false);
                break;
            case R.id.btn_inquiry:

                // Hides the keyboard before the inquiry so it does not cover the progress bar or
                // the results.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                billInquiry(true);
                break;
            case R.id.cb_select_all:
                selectAllBills();
                break;
            case R.id.btn_error_action:
                loadGovernoratesData();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every request in this class is sent with TAG, so this asks VolleySingleton to cancel all
        // of the fragment's pending requests once it leaves its activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onPayClicked(int position) {
        // A row's own pay button always starts the single-bill OTP flow for that row.
        requestOTPCode(position, true);
    }

    /**
     * Unchecking a bill always clears select-all and keeps the pay button enabled only while some
     * other bill is still selected. Checking a bill enables the pay button and checks select-all
     * only if every entry in mBills is selected, whatever its status. For example, with three
     * bills and two selected, select-all stays unchecked.
     */
    @Override
    public void onItemSelected(boolean isSelected) {

        if (!isSelected) {
            mCbSelectAll.setChecked(false);
            boolean isNothingSelected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).isSelected()) {
                    isNothingSelected = false;
                    break;
                }
            }
            if (isNothingSelected) {
                mBtnPaySelected.setEnabled(false);
            } else {
                mBtnPaySelected.setEnabled(true);
            }

        } else {
            mBtnPaySelected.setEnabled(true);

            boolean isAllItemsSelected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (!mBills.get(i).isSelected()) {
                    isAllItemsSelected = false;
                    break;
                }
            }
            if (isAllItemsSelected) {
                mCbSelectAll.setChecked(true);
            } else {
                mCbSelectAll.setChecked(false);
            }
        }
    }
}
