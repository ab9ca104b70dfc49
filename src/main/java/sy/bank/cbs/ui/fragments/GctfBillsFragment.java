/*
 * Lets the user look up bills by service type, governorate, identifier and verification number,
 * then pay one bill or several selected bills after an OTP confirmation. On view creation the
 * fragment loads the governorate and service-type lists to fill both spinners. The inquiry button
 * sends a request whose result fills the bill list. A pay action requests an OTP, stores the
 * returned transaction id, asks for the code and sends the payment. A successful payment repeats
 * the inquiry to refresh the list. The governorate, service type, account number and transaction
 * id chosen in earlier steps are shared through fields and reused by the payment calls.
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
import sy.bank.cbs.models.GctfData;
import sy.bank.cbs.models.Governorate;
import sy.bank.cbs.models.OtpCode;
import sy.bank.cbs.models.ServiceType;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.adapters.BillAdapter;

/**
 * Acts as the click listener for its own buttons and as the bill adapter's callback for row pay
 * clicks and row selection changes.
 */
public class GctfBillsFragment extends Fragment implements
        BillAdapter.BillItemClickListener, View.OnClickListener {

    /**
     * Every request from this screen carries this tag, so onDetach can cancel all of them in one
     * call.
     */
    private static final String TAG = "WaterBillsFragment_TAG";

    private View mVHeaderErrorHolder, mVHeaderData, mVData, mVSelectAll;
    private ContentLoadingProgressBar mPbLoading, mPbLoadingGovernorates;
    private RecyclerView mRvList;
    private TextView mTvEmpty, mTvHeaderError;
    private EditText mEtPerNo, mEtVerifyNum;
    private Spinner mSpGovernorate, mSpServiceType;
    private CheckBox mCbPaidBills, mCbSelectAll;
    private TextInputLayout mTiPerNo, mTiVerifyNum;
    private Button mBtnPaySelected, mBtnHeaderErrorAction;

    /**
     * Parsed bill models whose order matches mJsonBills, because both are read from the same
     * inquiry response.
     */
    private ArrayList<Bill> mBills;
    private ArrayList<Governorate> mGovernorates;
    private ArrayList<ServiceType> mServiceTypes;
    private BillAdapter mAdapter;


    /**
     * Raw JSON of the inquired bills, kept so a payment can send each bill exactly as the server
     * returned it, looked up by the same index as mBills.
     */
    private JsonArray mJsonBills;
    private BottomSheetDialog mProgress;
    /**
     * Captured only when a validated inquiry is sent and reused by the payment calls, so a payment
     * uses the values of the last inquiry rather than the current spinner choices.
     */
    private Governorate mSelectedGov;
    private ServiceType mSelectedServiceType;
    /**
     * mAccountNumber comes from the fragment arguments, and mTransId is set from each OTP response
     * and sent with the payment that follows it.
     */
    private String mAccountNumber, mTransId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gctf_bills, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loading starts, because the loading handler writes to the
        // header views and spinners.
        init(view);
        loadGovernoratesData();
    }

    private void init(View view) {
        // init and set toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) requireActivity()).setSupportActionBar(toolbar);

        // enable back button and set title
        ((HomeActivity) requireActivity()).getSupportActionBar().setTitle(R.string.title_gctf);
        ((HomeActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // get parameter
        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle; getArguments() returns null
        // otherwise and this line throws.
        mAccountNumber = args.getString("account_number");

        // init view holders
        mPbLoadingGovernorates = view.findViewById(R.id.header_progressbar);
        mVHeaderData = view.findViewById(R.id.v_header_data);
        mVHeaderErrorHolder = view.findViewById(R.id.header_error_handler);
        mTvHeaderError = mVHeaderErrorHolder.findViewById(R.id.tv_error);
        mBtnHeaderErrorAction = mVHeaderErrorHolder.findViewById(R.id.btn_error_action);
        ImageView ivLogo = view.findViewById(R.id.iv_logo);

        mPbLoading = view.findViewById(R.id.pb_loading);
        mEtPerNo = view.findViewById(R.id.et_identifier);
        mTiPerNo = view.findViewById(R.id.ti_identifier);
        mEtVerifyNum = view.findViewById(R.id.et_verification_num);
        mTiVerifyNum = view.findViewById(R.id.ti_verification_num);
        final Button btnInquiry = view.findViewById(R.id.btn_inquiry);
        mEtPerNo.addTextChangedListener(new CustomTextWatcher(mTiPerNo));
        mEtVerifyNum.addTextChangedListener(new CustomTextWatcher(mTiVerifyNum));
        mSpGovernorate = view.findViewById(R.id.sp_covernorate);
        mSpServiceType = view.findViewById(R.id.sp_service_type);
        mCbPaidBills = view.findViewById(R.id.cb_paid_bills);
        mVSelectAll = view.findViewById(R.id.v_select_all);
        mCbSelectAll = view.findViewById(R.id.cb_select_all);
        mBtnPaySelected = view.findViewById(R.id.btn_pay);
        mVData = view.findViewById(R.id.data);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        /*
         * init progress dialog
         */
        mProgress = new BottomSheetDialog(requireActivity());
        // This dialog is passed as the progress argument only to the OTP and payment requests; the
        // governorates and inquiry requests pass null and use the inline progress bars instead.
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        ivLogo.setImageResource(R.drawable.ic_logo_gctf_large);
        btnInquiry.setOnClickListener(this);

        // bind click event with view objects
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
        mBtnHeaderErrorAction.setOnClickListener(this);
    }

    /**
     * Puts a hint entry at index 0 ahead of the service type names, so spinner position p maps to
     * mServiceTypes.get(p - 1); for example position 3 maps to index 2, and position 0 means
     * nothing was chosen.
     */
    private void initServiceTypeSpinnerAdapters() {
        final ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.hint_service_type));

        for (int i = 0; i < mServiceTypes.size(); i++) {
            list.add(mServiceTypes.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireActivity(), R.layout.spinner_item_white, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpServiceType.setAdapter(adapter);
        mSpServiceType.setSelection(0);
    }

    /**
     * Follows the same layout as the service type spinner, with the hint at position 0 and the
     * governorate at position p stored at mGovernorates index p - 1.
     */
    private void initGovSpinnerAdapters() {
        final ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.hint_governorate));

        for (int i = 0; i < mGovernorates.size(); i++) {
            list.add(mGovernorates.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireActivity(), R.layout.spinner_item_white, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpGovernorate.setAdapter(adapter);
        mSpGovernorate.setSelection(0);
    }

    /**
     * Sends a GET with an empty parameter map; the header stays in progress mode until the handler
     * switches it to data or error, and the retry button calls this method again.
     */
    private void loadGovernoratesData() {
        showHeaderViews(ViewMode.PROGRESS);

        final String url = WebConfiguration.getUserServer() + "get-gctf-governates";
        final HashMap<String, String> params = new HashMap<>();

        DataLoader.loadJsonDataPostWithProgress(
                getActivity(), url, new GetGovernoratesHandler(),
                null, params, Request.Method.GET, TAG
        );
    }

    /**
     * The checks run in a fixed order and only the first failure is reported; for example, with
     * both spinners still on their hints, only the service-type toast is shown. The result is
     * never null.
     */
    private Boolean validateBillInquiryInputs(int serviceTypePosition, int govPosition, String identifier, String verifyNum) {
        Boolean valid = false;
        if (serviceTypePosition == 0) {
            Utils.showToast(getActivity(), getString(R.string.required_service_type));
        } else if (govPosition == 0) {
            Utils.showToast(getActivity(), getString(R.string.required_city));
        } else if (identifier.length() == 0) {
            mTiPerNo.setError(getResources().getString(R.string.error_required));
        } else if (verifyNum.length() == 0) {
            mTiVerifyNum.setError(getResources().getString(R.string.error_required));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * If validation fails nothing is sent and the visible views are left unchanged.
     */
    private void billInquiry(boolean showLoadingProgress) {

        // check if inputs are validated
        int serviceTypePosition = mSpServiceType.getSelectedItemPosition();
        int govPosition = mSpGovernorate.getSelectedItemPosition();
        String identifier = mEtPerNo.getText().toString().trim();
        String verifyNum = mEtVerifyNum.getText().toString().trim();
        Boolean valid = validateBillInquiryInputs(serviceTypePosition, govPosition, identifier, verifyNum);

        // The paid-bills checkbox becomes the string flag "1" or "0" in the request parameters.
        String paidBills = mCbPaidBills.isChecked() ? "1" : "0";

        if (valid) {
            // get selected values (position 0 is the hint item)
            mSelectedServiceType = mServiceTypes.get(serviceTypePosition - 1);

            mSelectedGov = mGovernorates.get(govPosition - 1);
            if (showLoadingProgress) {
                showViews(ViewMode.PROGRESS);
            }
            String url = WebConfiguration.getUserServer()
                    + "gctf-bill-inquiry";

            Map<String, String> params = WebServiceParams.getGctfBillInquiryParams(
                    identifier, verifyNum, DataConstants.SERVICE_CODE_GCTF, paidBills, mSelectedGov.getCode(), mSelectedServiceType.getCode()
            );

            DataLoader.loadJsonDataPostWithProgress(
                    getActivity(), url, new BillInquiryHandler(), null,
                    params, Request.Method.POST, TAG
            );
        }
    }

    /**
     * position is the bill index for a single payment, or RecyclerView.NO_POSITION for a
     * multi-bill payment, where it is passed on but never read.
     */
    private void requestOTPCode(int position, boolean isSingleBillPayment) {

        String url = WebConfiguration.getUserServer() + "otp-mobile-code";

        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.GCTF);

        DataLoader.loadJsonDataPostWithProgress(
                getActivity(), url,
                new DataLoader.OnJsonDataLoadedListener() {
                    @Override
                    public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
                        Gson gson = new GsonBuilder().create();
                        OtpCode otpCode = gson.fromJson(String.valueOf(response), OtpCode.class);
                        // The transaction id has to be stored before the dialog opens, because the
                        // payment request it triggers sends mTransId.
                        mTransId = otpCode.getTransId();
                        showOtpConfirmationDialog(position, isSingleBillPayment);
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
                    public void onJsonDataLoadedSuccessfullyLogin(String message) {

                    }
                }, mProgress, params, Request.Method.POST, TAG
        );
    }

    private void singleBillPayment(int position, String otp) {

        // Wraps the raw JSON of one bill in a one-element array, so both payment paths send the
        // same array format to the server.
        String billsJson = "[" + mJsonBills.get(position) + "]";

        String url = WebConfiguration.getUserServer() + "gctf-bill-payment";

        Map<String, String> params = WebServiceParams.getGctfBillPaymentParams(
                mAccountNumber, billsJson, DataConstants.SERVICE_CODE_GCTF, mSelectedGov.getCode(),
                mTransId, otp, mSelectedServiceType.getCode()
        );

        DataLoader.loadJsonDataPostWithProgress(
                getActivity(), url,
                new BillPaymentHandler(), mProgress, params,
                Request.Method.POST, TAG);
    }

    /**
     * Joins the raw JSON of each selected bill in list order, separated by commas; for example,
     * with bills 0 and 2 selected the result is "[b0,b2]", and with none selected it is "[]". This
     * depends on mBills and mJsonBills sharing indexes.
     */
    private void multiBillsPayment(String otp) {
        String billsJson = "";
        for (int i = 0; i < mBills.size(); i++) {
            if (mBills.get(i).isSelected()) {
                if (billsJson.isEmpty()) {
                    billsJson += mJsonBills.get(i);
                } else {
                    billsJson += "," + mJsonBills.get(i);
                }
            }
        }

        billsJson = "[" + billsJson + "]";

        String url = WebConfiguration.getUserServer() + "gctf-bill-payment";

        Map<String, String> params = WebServiceParams.getGctfBillPaymentParams(
                mAccountNumber, billsJson, DataConstants.SERVICE_CODE_GCTF, mSelectedGov.getCode(),
                mTransId, otp, mSelectedServiceType.getCode());

        DataLoader.loadJsonDataPostWithProgress(
                getActivity(), url,
                new BillPaymentHandler(), mProgress, params,
                Request.Method.POST, TAG);
    }

    /**
     * Each call builds a new adapter over the current mBills. The select-all row appears only when
     * at least one bill has status BillNew or BillPartialPd, and it then starts unchecked with the
     * pay button disabled.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        if (mBills.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            mVSelectAll.setVisibility(View.GONE);
        } else {
            // init and set adapter
            mAdapter = new BillAdapter(
                    getActivity(), mBills, this,
                    true, getResources().
                    getString(R.string.label_gctf_bill_num), false
            );
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
            mVSelectAll.setVisibility(View.GONE);
            // The first bill that can still be paid is enough to show the select-all row, so the
            // loop stops there.
            for (int i = 0; i < mBills.size(); i++) {
                if (
                        mBills.get(i).getBillStatus().equals("BillNew") ||
                                mBills.get(i).getBillStatus().equals("BillPartialPd")
                ) {
                    mVSelectAll.setVisibility(View.VISIBLE);
                    mCbSelectAll.setChecked(false);
                    mBtnPaySelected.setEnabled(false);
                    break;
                }
            }
        }
    }

    /**
     * Checking select-all marks only BillNew and BillPartialPd bills and leaves the others as they
     * are; unchecking clears every bill. The adapter exists here because the select-all row is
     * visible only after showData has set it.
     */
    private void selectAllBills() {
        for (int i = 0; i < mBills.size(); i++) {
            if (mCbSelectAll.isChecked()) {
                if (
                        mBills.get(i).getBillStatus().equals("BillNew")
                                || mBills.get(i).getBillStatus().equals("BillPartialPd")
                ) {
                    mBills.get(i).setSelected(true);
                }

                mBtnPaySelected.setEnabled(true);
            } else {
                mBills.get(i).setSelected(false);
                mBtnPaySelected.setEnabled(false);
            }
        }
        // The rows read their selection state from the shared bill objects, so a full redraw is
        // needed for the checkboxes to show the new flags.
        mAdapter.notifyDataSetChanged();
    }

    private void showSuccessMessage(String message) {

        // The indefinite duration keeps the payment message on screen until the user taps OK.
        final Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, v -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * The positive button's click listener is replaced, so the dialog stays open when the OTP
     * field is empty. It closes only after a payment request has been sent.
     */
    private void showOtpConfirmationDialog(int position, boolean isSingleBillPayment) {
        final AlertDialog dialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_gctf);

        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirm.setOnClickListener(v -> {

            EditText etOTP = dialog.findViewById(R.id.et_otp);
            TextInputLayout tiOTP = dialog.findViewById(R.id.ti_otp);

            String otp = etOTP.getText().toString().trim();

            if (otp.length() == 0) {
                tiOTP.setError(getResources().getString(R.string.error_required));
            } else {
                if (isSingleBillPayment) {
                    singleBillPayment(position, otp);
                } else {
                    multiBillsPayment(otp);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Only PROGRESS and DATA change anything; any other mode, or views that are not yet bound,
     * leave the visibility unchanged.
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
                default:
                    break;
            }
        }
    }

    /**
     * Each mode makes exactly one of the three header views visible: progress bar, spinner form or
     * error holder.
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
                default:
                    break;
            }
        }
    }

    /**
     * The action button text is set here, and its click always reloads governorates through
     * onClick.
     */
    private void showError(String error, String action) {
        mTvHeaderError.setText(error);
        mBtnHeaderErrorAction.setText(action);
        showHeaderViews(ViewMode.ERROR);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_inquiry:
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the inquiry so it does not cover the progress bar
                // or the results.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                billInquiry(true);
                break;
            case R.id.cb_select_all:
                selectAllBills();
                break;
            case R.id.btn_pay:
                // A multi-bill payment reads the selection flags on the bills, so no row position
                // is needed.
                requestOTPCode(RecyclerView.NO_POSITION, false);
                break;
            case R.id.btn_error_action:
                loadGovernoratesData();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling every request tagged TAG stops Volley from delivering responses to handlers
        // that touch this fragment's views after it is detached.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onPayClicked(int position) {
        requestOTPCode(position, true);
    }

    @Override
    public void onItemSelected(boolean selected) {
        if (selected) {
            mBtnPaySelected.setEnabled(true);
            boolean allSelected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (!mBills.get(i).isSelected()) {
                    mCbSelectAll.setChecked(false);
                    allSelected = false;
                    break;
                }
            }
            if (allSelected) {
                mCbSelectAll.setChecked(true);
            }
        } else {
            mCbSelectAll.setChecked(false);
            boolean noneSelected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).isSelected()) {
                    noneSelected = false;
                    break;
                }
            }
            mBtnPaySelected.setEnabled(!noneSelected);
        }
    }

    /**
     * Both lists must be assigned before the spinner adapters are built, because the spinner setup
     * methods read them.
     */
    private class GetGovernoratesHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {

            Gson gson = new GsonBuilder().create();
            GctfData gctfData = gson.fromJson(String.valueOf(response), GctfData.class);

            mGovernorates = gctfData.getGovernates_list();
            mServiceTypes = gctfData.getServicetypes_list();
            initServiceTypeSpinnerAdapters();
            initGovSpinnerAdapters();
            showHeaderViews(ViewMode.DATA);
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // The server's error text is shown in the header together with a retry action that
            // reloads the lists.
            showError(errorResponse.getError_description(), getString(R.string.error_action_retry));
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
     * The response is read twice, once into models for display and once as a raw array for
     * payment, so the two stay aligned by index.
     */
    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {

            Gson gson = new GsonBuilder().create();

            BillList billList = gson.fromJson(String.valueOf(response), BillList.class);
            mBills = billList.getBillingsRec();
            mJsonBills = response.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Only the progress bar is hidden and the error is shown in a dialog; the data area
            // keeps whatever visibility it had.
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorResponse.getError_description());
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

    /**
     * A successful payment repeats the inquiry to refresh bill statuses, and that inquiry reads
     * the current spinners and fields again and re-validates them.
     */
    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            billInquiry(true);
            // The server's success message appears in a snackbar that stays until the user
            // dismisses it.
            showSuccessMessage(message);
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
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }
    }
}
