/*
 * Runs the traffic-fine flow inside a home activity: it loads governorates and then car types to
 * fill two spinners, sends an inquiry for the chosen governorate, category and number, lists the
 * returned bills, and pays one bill or the selected bills after an OTP step. Loading is chained:
 * the governorate handler starts the car-type load, and only the car-type handler builds the
 * spinners and shows the header form. Inquiry results are kept twice, as parsed Bill objects for
 * display and selection and as the raw JSON array that payment sends back. Index i in one list
 * matches index i in the other. A successful payment re-runs the inquiry, using the current
 * inputs, to refresh the list.
 */
package sy.bank.cbs.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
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
import sy.bank.cbs.models.CarTypes;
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
 * Acts as its own click listener for the inquiry, select-all, pay and retry buttons, and as the
 * adapter's listener for per-bill pay taps and checkbox changes.
 */
public class TrafficFinesBillsFragment extends Fragment implements BillAdapter.BillItemClickListener, View.OnClickListener {
    private static final String TAG = "TrafficFinesBillsFragment_TAG";
    private EditText mEtBillingNumber, mEtSubscriptionNumber;
    private TextInputLayout mTiBillingNumber, mTiSubscriptionNumber;
    private ArrayAdapter<String> mCityAdapter, mCategoryAdapter;
    private Spinner mSpGovernorate, mSpCarCategory;
    private Button mBtnInquiry, mBtnPaySelected, mBtnHeaderErrorAction;
    private View mVData, mVSelectAll, mVBillInquiry, mVTrafficBillInquiry, mVHeaderData, mVHeaderErrorHolder;
    private CheckBox mCbSelectAll;
    private RecyclerView mRvList;
    private TextView mTvEmpty, mTvHeaderError;
    private ImageView mIvLogo;
    private BillAdapter mAdapter;
    /**
     * Filled from the same "billingsRec" array as mJsonBills, so both have the same order and
     * size; selection flags on these objects decide which raw entries multiBillsPayment sends.
     */
    private ArrayList<Bill> mBills;
    /**
     * Spinner position p maps to index p - 1 in these lists, because each spinner holds a hint
     * entry at position 0.
     */
    private ArrayList<Governorate> mGovernorates;
    private ArrayList<CarTypes.CarType> mCarTypes;
    private JsonArray mJsonBills;
    private ContentLoadingProgressBar mPbLoading, mPbLoadingHeader;
    private Governorate mSelectedGov;
    private CarTypes.CarType mSelectedCategory;
    /**
     * mTransId comes from the OTP response and must be set before a payment is sent;
     * mAccountNumber is the paying account taken from the fragment arguments.
     */
    private String mBillingNumber, mTransId, mAccountNumber;
    /**
     * Bottom-sheet loader passed to DataLoader for the OTP and payment calls; the list loads pass
     * null and use the in-layout progress bars instead.
     */
    private BottomSheetDialog mProgress;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before the first load, because the load handlers and showHeaderViews use
        // the views it looks up.
        init(view);
        loadGovernoratesData(true);
    }

    private void init(@NonNull View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_traffic_fine);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Requires an arguments bundle; if the fragment was created without one, getArguments()
        // returns null and this line throws.
        mAccountNumber = getArguments().getString("account_number");

        mVBillInquiry = v.findViewById(R.id.v_bill_Inquiry);
        mVTrafficBillInquiry = v.findViewById(R.id.v_traffic_bill_inquiry);
        // fragment_bills holds both a generic inquiry form and a traffic form; only the traffic
        // form is shown here.
        mVBillInquiry.setVisibility(View.GONE);
        mVTrafficBillInquiry.setVisibility(View.VISIBLE);

        mPbLoadingHeader = v.findViewById(R.id.header_traffic_progressbar);
        mVHeaderData = v.findViewById(R.id.v_header_traffic_data);
        mVHeaderErrorHolder = v.findViewById(R.id.header_traffic_error_handler);
        mTvHeaderError = mVHeaderErrorHolder.findViewById(R.id.tv_error);
        mBtnHeaderErrorAction = mVHeaderErrorHolder.findViewById(R.id.btn_error_action);
        mIvLogo = mVTrafficBillInquiry.findViewById(R.id.iv_traffic_logo);
        mIvLogo.setImageResource(R.drawable.ic_logo_traffic_fine_large);
        mEtBillingNumber = v.findViewById(R.id.et_car_number);
        mTiBillingNumber = v.findViewById(R.id.ti_car_number);
        mBtnInquiry = v.findViewById(R.id.btn_traffic_inquiry);
        mEtBillingNumber.addTextChangedListener(new CustomTextWatcher(mTiBillingNumber));
        mSpGovernorate = v.findViewById(R.id.sp_traffic_covernorate);
        mSpCarCategory = v.findViewById(R.id.sp_car_category);
        mPbLoading = v.findViewById(R.id.pb_loading);
        mVSelectAll = v.findViewById(R.id.v_select_all);
        mCbSelectAll = v.findViewById(R.id.cb_select_all);
        mBtnPaySelected = v.findViewById(R.id.btn_pay);
        mVData = v.findViewById(R.id.data);
        mRvList = v.findViewById(R.id.rv_list);
        mTvEmpty = v.findViewById(R.id.tv_empty);
        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mBtnInquiry.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
        mBtnHeaderErrorAction.setOnClickListener(this);
    }


    /**
     * Called only from the car-type success handler, so both mGovernorates and mCarTypes are set
     * by then. It prepends the hint strings so server items start at position 1, then reveals the
     * header form.
     */
    private void initSpinnerAdapters() {
        // City Adapter data
        ArrayList<String> governorateNames = new ArrayList<>();
        ArrayList<String> categories = new ArrayList<>();
        governorateNames.add(getString(R.string.hint_governorate));
        categories.add(getString(R.string.hint_car_category));
        // add the names from the server response
        for (int i = 0; i < mGovernorates.size(); i++) {
            governorateNames.add(mGovernorates.get(i).getName());
        }
        // add the names from the server response
        for (int i = 0; i < mCarTypes.size(); i++) {
            categories.add(mCarTypes.get(i).getName());
        }
        mCityAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_white, governorateNames);
        mCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpGovernorate.setAdapter(mCityAdapter);
        // Starting on the hint means validation rejects an inquiry until the user picks a real
        // entry.
        mSpGovernorate.setSelection(0);
        // Category Adapter data
        mCategoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_white, categories);
        mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpCarCategory.setAdapter(mCategoryAdapter);
        mSpCarCategory.setSelection(0);
        showHeaderViews(ViewMode.DATA);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: governorate, then category, then
     * number. For example, governorate 2, category 0 and an empty number gives only the category
     * toast. Spinner failures show a toast, and an empty number sets a field error.
     */
    private Boolean validateBillInquiryInputs(int governoratePosition, String billingNumber, int spCarCategoryPosition) {
        Boolean isValid = false;
        if (governoratePosition == 0) {
            Utils.showToast(getActivity(), getString(R.string.required_city));
            return isValid;
        } else if (spCarCategoryPosition == 0) {
            Utils.showToast(getActivity(), getString(R.string.required_category));
            return isValid;
        } else if (billingNumber.length() == 0) {
            mTiBillingNumber.setError(getResources().getString(R.string.error_required));
            return isValid;
        }
        return true;
    }

    /**
     * Start of the load chain: a GET with no parameters, and the header switched to its progress
     * state if asked. On failure the header shows the retry action.
     */
    private void loadGovernoratesData(boolean showLoading) {
        if (showLoading)
            showHeaderViews(ViewMode.PROGRESS);
        String url = WebConfiguration.getUserServer() + "get-traffic-governates";
        HashMap<String, String> params = new HashMap<>();
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetGovernoratesHandler(), null, params, Request.Method.GET, TAG);
    }

    /**
     * Reached only after governorates load successfully; its handler finishes the chain by
     * building the spinners.
     */
    private void loadCarCategoryData(boolean showLoading) {
        if (showLoading)
            showHeaderViews(ViewMode.PROGRESS);
        String url = WebConfiguration.getUserServer() + "get-traffic-cartypes";
        HashMap<String, String> params = new HashMap<>();
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetCarTypesHandler(), null, params, Request.Method.GET, TAG);
    }

    /**
     * Reads and validates the form, then turns spinner positions into list items. For example,
     * governorate position 3 selects mGovernorates.get(2). It also runs after each successful
     * payment, so it uses whatever the form holds at that moment.
     */
    private void billInquiry(boolean showLoading) {
        int governoratePosition = mSpGovernorate.getSelectedItemPosition();
        int spCarCategoryPosition = mSpCarCategory.getSelectedItemPosition();
        String billingNumber = mEtBillingNumber.getText().toString().trim();
        if (validateBillInquiryInputs(governoratePosition, billingNumber, spCarCategoryPosition)) {
            mSelectedGov = mGovernorates.get(governoratePosition - 1);
            mSelectedCategory = mCarTypes.get(spCarCategoryPosition - 1);
            mBillingNumber = mEtBillingNumber.getText().toString().trim();
            if (showLoading)
                showViews(ViewMode.PROGRESS);
            String url = WebConfiguration.getUserServer() + "traffic-fine-inquiry";
            Map<String, String> params = WebServiceParams.getTrafficFineBillInquiryParams(billingNumber, DataConstants.SERVICE_CODE_TRAFFIC_FINE, mSelectedGov.getCode(), mSelectedCategory.getCode());
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillInquiryHandler(), null, params, Request.Method.POST, TAG);
        }
    }

    /**
     * position is the adapter index for a single-bill payment, or NO_POSITION together with
     * singleBill false for the selected-bills path. It is passed through unchanged to the OTP
     * dialog. The dialog opens only after the response's transaction id is stored.
     */
    private void requestOTPCode(final int position, final boolean singleBill) {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.TRAFFIC_FINE);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
                Gson gson = new GsonBuilder().create();
                OtpCode otpCode = gson.fromJson(String.valueOf(jsonObject), OtpCode.class);
                mTransId = otpCode.getTransId();
                showOtpConfirmationDialog(position, singleBill);
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {
            }

            @Override
            public void onJsonDataLoadedWithError(ErrorResponse error) {
                Utils.showDialog(getActivity(), error.getError_description());
            }

            @Override
            public void onJsonDataLoadingFailure(int errorId) {
                Utils.showDialog(getActivity(), errorId);
            }
        }, mProgress, params, Request.Method.POST, TAG);
    }

    private void singleBillPayment(int position, String otpCode) {
        // The service takes a JSON array, so the one raw bill element is wrapped in brackets, and
        // position indexes mJsonBills directly.
        String bill = "[" + mJsonBills.get(position) + "]";
        String url = WebConfiguration.getUserServer() + "traffic-fine-payment";
        Map<String, String> params = WebServiceParams.getTrafficFinesBillPaymentParams(mAccountNumber, bill, DataConstants.SERVICE_CODE_TRAFFIC_FINE, mTransId, otpCode);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Joins the raw JSON of each selected bill with commas, in list order. For example, with bills
     * 0 and 2 selected the result is "[b0,b2]", where b0 and b2 are the raw elements.
     */
    private void multiBillsPayment(String otpCode) {
        String bills = "";
        for (int i = 0; i < mBills.size(); i++) {
            if (mBills.get(i).isSelected()) {
                if (bills.isEmpty())
                    bills += mJsonBills.get(i);
                else
                    bills += "," + mJsonBills.get(i);
            }
        }
        bills = "[" + bills + "]";
        String url = WebConfiguration.getUserServer() + "traffic-fine-payment";
        Map<String, String> params = WebServiceParams.getTrafficFinesBillPaymentParams(mAccountNumber, bills, DataConstants.SERVICE_CODE_TRAFFIC_FINE, mTransId, otpCode);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Replaces the adapter on each inquiry result. The select-all row appears only if at least one
     * bill has status BillNew or BillPartialPd. The return leaves the loop at the first such bill,
     * after resetting the checkbox and disabling pay. With no bills, the empty text is shown
     * instead.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        if (mBills.size() != 0) {
            mAdapter = new BillAdapter(getActivity(), mBills, this, true, getResources().getString(R.string.label_traffic_fine_bill_num), false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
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

    /**
     * When the box is checked, only bills with a payable status become selected, but pay is
     * enabled on every pass, so any non-empty list enables it. When unchecked, all bills are
     * cleared and pay is disabled. The adapter is notified so row checkboxes redraw from the
     * model.
     */
    private void selectAllBills() {
        for (int i = 0; i < mBills.size(); i++) {
            if (mCbSelectAll.isChecked()) {
                if (mBills.get(i).getBillStatus().equals("BillNew") || mBills.get(i).getBillStatus().equals("BillPartialPd"))
                    mBills.get(i).setSelected(true);
                mBtnPaySelected.setEnabled(true);
            } else {
                mBills.get(i).setSelected(false);
                mBtnPaySelected.setEnabled(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The snackbar stays until the user taps OK, so the payment result is not missed while the
     * list reloads.
     */
    private void showSuccessMessage(String message) {
        Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * The positive button gets its own listener so an empty code keeps the dialog open with a
     * field error. The dialog closes only after a payment request is sent, and that request reuses
     * the stored mTransId.
     */
    private void showOtpConfirmationDialog(final int position, final boolean singleBill) {
        final AlertDialog dialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_traffic_fine);
        Button btnOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnOK.setOnClickListener(view -> {
            EditText etOTP = dialog.findViewById(R.id.et_otp);
            TextInputLayout tiOTP = dialog.findViewById(R.id.ti_otp);
            String code = etOTP.getText().toString().trim();
            if (code.length() == 0) {
                tiOTP.setError(getResources().getString(R.string.error_required));
            } else {
                if (singleBill) {
                    singleBillPayment(position, code);
                } else {
                    multiBillsPayment(code);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Views are null before init, so calls made earlier are ignored; modes other than PROGRESS and
     * DATA change nothing.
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
     * The header has three mutually exclusive states, so each case sets all three views.
     */
    private void showHeaderViews(int viewMode) {
        if (mPbLoadingHeader == null || mVHeaderData == null || mVHeaderErrorHolder == null)
            return;
        switch (viewMode) {
            case ViewMode.PROGRESS:
                mPbLoadingHeader.setVisibility(View.VISIBLE);
                mVHeaderData.setVisibility(View.GONE);
                mVHeaderErrorHolder.setVisibility(View.GONE);
                break;
            case ViewMode.DATA:
                mPbLoadingHeader.setVisibility(View.GONE);
                mVHeaderData.setVisibility(View.VISIBLE);
                mVHeaderErrorHolder.setVisibility(View.GONE);
                break;
            case ViewMode.ERROR:
                mPbLoadingHeader.setVisibility(View.GONE);
                mVHeaderData.setVisibility(View.GONE);
                mVHeaderErrorHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The retry button's label is set here; its click always restarts the load from governorates.
     */
    private void showError(String error, String retry) {
        mTvHeaderError.setText(error);
        mBtnHeaderErrorAction.setText(retry);
        showHeaderViews(ViewMode.ERROR);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry always reloads both lists, even when only the car-type call failed.
            case R.id.btn_error_action:
                loadGovernoratesData(true);
                break;
            case R.id.btn_traffic_inquiry:
                // The keyboard is hidden first so the results area is not covered.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                billInquiry(true);
                break;
            case R.id.cb_select_all:
                selectAllBills();
                break;
            case R.id.btn_pay:
                // The pay-selected path ignores position and sends every selected bill.
                requestOTPCode(RecyclerView.NO_POSITION, false);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every request in this fragment is tagged with TAG, so this call targets all of them once
        // the fragment leaves its activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onPayClicked(int position) {
        // position is the adapter row, which is also the index into mBills and mJsonBills.
        requestOTPCode(position, true);
    }

    /**
     * Called after a row's checkbox changes, so the bill's own flag is already updated before the
     * scans below. Unchecking clears select-all and leaves pay enabled only while some bill is
     * still selected. Checking enables pay and ticks select-all only when every bill in the list
     * is selected, whatever its status.
     */
    @Override
    public void onItemSelected(boolean isChecked) {
        // keep the select-all check box and pay button in sync with the selection
        if (!isChecked) {
            mCbSelectAll.setChecked(false);
            boolean isNoneChecked = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).isSelected()) {
                    isNoneChecked = false;
                    break;
                }
            }
            if (isNoneChecked) {
                mBtnPaySelected.setEnabled(false);
            } else {
                mBtnPaySelected.setEnabled(true);
            }
        } else {
            mBtnPaySelected.setEnabled(true);
            boolean isAllChecked = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (!mBills.get(i).isSelected()) {
                    isAllChecked = false;
                    break;
                }
            }
            if (isAllChecked)
                mCbSelectAll.setChecked(true);
            else
                mCbSelectAll.setChecked(false);
        }
    }

    /**
     * On success it stores the governorates and starts the car-type load, which keeps the header
     * in its progress state. On error it shows the header error with retry.
     */
    private class GetGovernoratesHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            Gson gson = new GsonBuilder().create();
            GovernoratesList governorates = gson.fromJson(String.valueOf(jsonObject), GovernoratesList.class);
            mGovernorates = governorates.getGovernates_list();
            loadCarCategoryData(true);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            showError(error.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            showError(getString(errorId), getString(R.string.error_action_retry));
        }
    }

    /**
     * On success it stores the car types and builds both spinners. Errors use the same header
     * retry path as the governorate load.
     */
    private class GetCarTypesHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            Gson gson = new GsonBuilder().create();
            CarTypes carTypesList = gson.fromJson(String.valueOf(jsonObject), CarTypes.class);
            mCarTypes = carTypesList.getCartypes_list();
            initSpinnerAdapters();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            showError(error.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            showError(getString(errorId), getString(R.string.error_action_retry));
        }
    }

    /**
     * Success parses the same response into Bill objects and keeps the raw array, which keeps the
     * two lists index-aligned.
     */
    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            Gson gson = new GsonBuilder().create();
            BillList billList = gson.fromJson(String.valueOf(jsonObject), BillList.class);
            mBills = billList.getBillingsRec();
            // The raw elements are sent back unchanged at payment time, so they are kept as
            // JsonArray rather than re-serialized from Bill.
            mJsonBills = jsonObject.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            // Only the loader is hidden here, so the data view stays as showViews(ViewMode.PROGRESS) left it until
            // the next successful inquiry.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), error.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // As on the error path, only the loader is hidden here, and a dialog shows the failure
            // text.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorId);
        }
    }

    /**
     * On success it refreshes the list through a new inquiry and shows the server message. On
     * failure it shows a dialog and leaves the list as it is.
     */
    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            billInquiry(true);
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            Utils.showDialog(getActivity(), error.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(getActivity(), errorId);
        }
    }

}
