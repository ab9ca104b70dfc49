/*
 * Loads the available service types into a spinner, looks up bills for a national and student
 * identifier, and pays one bill or a set of selected bills after an OTP check. onViewCreated binds
 * the views in init and then requests the service types, which fill the header. The inquiry button
 * leads through billInquiry to BillInquiryHandler, which stores the bills twice: as parsed Bill
 * objects and as the raw JSON array. showData then lists them. A payment first requests an OTP,
 * which sets mTransId, then sends the chosen raw bill entries with that transaction id and the
 * service type of the last inquiry. So service types must load before an inquiry, and an inquiry
 * must finish before any payment.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import java.util.Objects;

import sy.bank.cbs.R;
import sy.bank.cbs.helpers.DataConstants;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.Bill;
import sy.bank.cbs.models.BillList;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.GctfData;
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
 * Listens both to BillAdapter item callbacks (a per-bill pay tap and selection changes) and to its
 * own button clicks, which onClick dispatches by view id.
 */
public class SvuBillsFragment extends Fragment implements BillAdapter.BillItemClickListener, View.OnClickListener {
    private static final String TAG = "SvuBillsFragment_TAG";
    /**
     * Bottom-sheet loading dialog passed to DataLoader for the OTP and payment requests; the
     * service-type and inquiry requests pass null and rely on the in-layout progress bars instead.
     */
    private BottomSheetDialog mProgress;
    private ContentLoadingProgressBar mPbLoading, mPbLoadingHeader;
    private View mVData, mVHeaderData, mVHeaderErrorHolder;
    private TextView mTvEmpty, mTvHeaderError;
    private Button mBtnHeaderErrorAction, mBtnPaySelected;
    private CheckBox mCbPaidBills, mCbSelectAll;
    private EditText mEtNationalId, mEtStudentId;
    private TextInputLayout mTiNationalId, mTiStudentId;
    private Spinner mSpServiceType;
    private View mVSelectAll;
    private RecyclerView mRvList;

    /**
     * mBills and mJsonBills come from the same inquiry response, and the payment methods use an
     * mBills index to pick the entry from mJsonBills, so the two lists are expected to line up
     * entry by entry.
     */
    private ArrayList<Bill> mBills;
    private JsonArray mJsonBills;
    /**
     * mAccountNumber comes from the fragment arguments and is sent with every payment; mTransId is
     * set by the OTP response and sent with the payment that follows it.
     */
    private String mAccountNumber, mTransId;
    private BillAdapter mAdapter;

    /**
     * Set when an inquiry passes validation and reused by both payment methods, so a payment
     * carries the type of the last inquiry even if the spinner has changed since.
     */
    private ServiceType mSelectedServiceType;
    private ArrayList<ServiceType> mServiceTypes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_svu_bills, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must come first: loadServiceTypesData switches header views that only init binds,
        // and showHeaderViews skips all changes while they are still null.
        init(view);     //initialise views
        loadServiceTypesData();
    }

    private void init(View view){
        //Toolbar
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) requireActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((HomeActivity) requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setTitle(R.string.title_svu);
        Objects.requireNonNull(((HomeActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The fragment must be created with an arguments bundle; without one getArguments returns
        // null and this line throws.
        mAccountNumber = getArguments().getString("account_number");

        //Header progress bar and data
        mPbLoadingHeader = view.findViewById(R.id.header_progressbar);
        mVHeaderData = view.findViewById(R.id.v_header_data);

        // The error text and its action button are looked up inside the included error holder, not
        // the whole fragment view.
        mVHeaderErrorHolder = view.findViewById(R.id.header_error_handler);
        mTvHeaderError = mVHeaderErrorHolder.findViewById(R.id.tv_error);
        mBtnHeaderErrorAction = mVHeaderErrorHolder.findViewById(R.id.btn_error_action);

        mPbLoading = view.findViewById(R.id.pb_loading);

        mEtNationalId = view.findViewById(R.id.et_identifier);
        mTiNationalId = view.findViewById(R.id.ti_identifier);

        mEtStudentId = view.findViewById(R.id.et_student_id);
        mTiStudentId = view.findViewById(R.id.ti_student_id);

        Button btnInquiry = view.findViewById(R.id.btn_inquiry);

        //Bills inputs
        mEtNationalId.addTextChangedListener(new CustomTextWatcher(mTiNationalId));
        mEtStudentId.addTextChangedListener(new CustomTextWatcher(mTiStudentId));
        mSpServiceType = view.findViewById(R.id.sp_service_type);

        mCbPaidBills = view.findViewById(R.id.cb_paid_bills);

        //bills actions
        mVSelectAll = view.findViewById(R.id.v_select_all);
        mCbSelectAll = view.findViewById(R.id.cb_select_all);
        mBtnPaySelected = view.findViewById(R.id.btn_pay);

        //bills
        mVData = view.findViewById(R.id.data);

        //RecyclerView Of Bills
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        //Progress
        mProgress = new BottomSheetDialog(requireActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        //Listeners
        btnInquiry.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
        mBtnHeaderErrorAction.setOnClickListener(this);

    }

    /**
     * Builds the spinner entries as the hint at position 0 followed by the service type names in
     * list order. Spinner position p therefore maps to mServiceTypes index p - 1: with three
     * types, positions 1, 2 and 3 map to indexes 0, 1 and 2. Position 0 is rejected by
     * validateBillInquiryInputs.
     */
    private void initServiceTypeSpinnerAdapters() {
        //set service types adapter
        ArrayList<String> serviceTypesArrayList = new ArrayList<>();
        //hint
        serviceTypesArrayList.add(getString(R.string.hint_service_type));

        for (int i = 0; i < mServiceTypes.size(); i++) {
            serviceTypesArrayList.add(mServiceTypes.get(i).getName());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(requireActivity(),
                R.layout.spinner_item_white, serviceTypesArrayList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpServiceType.setAdapter(dataAdapter);
        mSpServiceType.setSelection(0);

    }


    /**
     * The header switches to its progress state, then a GET request with empty params asks for the
     * service types; GetServiceTypesHandler moves the header on to data or error.
     */
    private void loadServiceTypesData() {
        //Show progress bar
        showHeaderViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getUserServer() + "get-svu-servicetypes";
        HashMap<String, String> params = new HashMap<>();
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new GetServiceTypesHandler(), null, params, Request.Method.GET, TAG);
    }

    /**
     * On success the whole response is parsed as GctfData, its service type list replaces
     * mServiceTypes and the spinner is rebuilt. On either kind of error the header shows the
     * message with a retry button, whose click calls loadServiceTypesData again.
     */
    private class GetServiceTypesHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonResponse, String message) {
            //parse service list
            Gson gson = new GsonBuilder().create();
            // String.valueOf turns the JsonObject back into JSON text so Gson can map it onto the
            // model class.
            GctfData gctfData = gson.fromJson(String.valueOf(jsonResponse), GctfData.class);
            mServiceTypes = gctfData.getServicetypes_list();

            initServiceTypeSpinnerAdapters();

            //hide Progress bar
            showHeaderViews(ViewMode.DATA);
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


    /**
     * Checks run in a fixed order and stop at the first failure: service type, then national id,
     * then student id. With both identifiers blank, only the national id field gets an error; a
     * missing service type gives a toast instead of a field error.
     */
    private Boolean validateBillInquiryInputs(int serviceTypePosition, String identifier, String studentIdentifier) {
        Boolean validated = true;

        if (serviceTypePosition == 0){
            Utils.showToast(getActivity(), getString(R.string.required_service_type));
            validated = false;
        }
        else if (identifier.length() == 0) {
            mTiNationalId.setError(getResources().getString(R.string.error_required));
            validated = false;
        } else if (studentIdentifier.length() == 0) {
            mTiStudentId.setError(getResources().getString(R.string.error_required));
            validated = false;
        }

        return validated;
    }

    /**
     * isForBillsList only decides whether the bill area switches to its progress state; both
     * callers pass true. The service type is looked up only after validation, so position 0 (the
     * hint) never reaches mServiceTypes.get.
     */
    private void billInquiry(boolean isForBillsList) {
        //Check inputs
        int selectedItemPosition = mSpServiceType.getSelectedItemPosition();
        String identifier = mEtNationalId.getText().toString().trim();
        String studentIdentifier = mEtStudentId.getText().toString().trim();
        Boolean validated = validateBillInquiryInputs(selectedItemPosition, identifier, studentIdentifier);
        // The paid-bills checkbox is sent as "1" when ticked and "0" otherwise.
        String includePaid = (mCbPaidBills.isChecked()) ? "1" : "0";


        if (validated) {
            mSelectedServiceType = mServiceTypes.get(selectedItemPosition - 1);     // -1 because of hint

            if(isForBillsList)      // show data progress
                showViews(ViewMode.PROGRESS);

            String url = WebConfiguration.getUserServer() + "svu-bill-inquiry";
            Map<String, String> params = WebServiceParams.getSVUBillInquiryParams(identifier, studentIdentifier,
                    DataConstants.SERVICE_CODE_SVU, includePaid, mSelectedServiceType.getCode());
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillInquiryHandler(),
                    null, params, Request.Method.POST, TAG);
        }
    }

    /**
     * position and billPayment are only carried through to the OTP dialog. A successful response
     * stores the transaction id in mTransId before the dialog opens, so the payment sent from that
     * dialog pairs the typed code with this transaction. Errors show a dialog and no payment is
     * attempted.
     */
    private void requestOTPCode(int position, boolean billPayment){
        //request otp code then show otp dialog
        String otpUrl = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> otpParams = WebServiceParams.getOTPParams(DataConstants.SVU);
        DataLoader.OnJsonDataLoadedListener onJsonDataLoadedListener = new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject jsonResponse, String message) {
                OtpCode otpCode = new GsonBuilder().create().fromJson(
                        String.valueOf(jsonResponse), OtpCode.class);

                mTransId = otpCode.getTransId();

                showOtpConfirmationDialog(position, billPayment);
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
        };

        DataLoader.loadJsonDataPostWithProgress(getActivity(), otpUrl, onJsonDataLoadedListener,
                mProgress, otpParams, Request.Method.POST, TAG);
    }


    /**
     * A success replaces both bill lists and redraws them. An error hides the progress bar but
     * leaves the bill area in whatever state showViews last set, so after a failed inquiry started
     * with PROGRESS the area stays hidden until a later success.
     */
    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonResponse, String message) {
            //Parse bills json
            Gson gson = new GsonBuilder().create();
            BillList billList = gson.fromJson(String.valueOf(jsonResponse), BillList.class);
            mBills = billList.getBillingsRec();
            // The raw array is kept so that payments can send each bill entry exactly as the
            // server returned it, not a re-serialised Bill object.
            mJsonBills = jsonResponse.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            mPbLoading.setVisibility(View.GONE);
            Utils.showDialog(getActivity(), errorId);
        }
    }

    private void singleBillPayment(int position, String otp) {
        // Wraps one raw entry in brackets to form a one-element JSON array string, so a single
        // payment is sent in the same shape as a multi-bill payment.
        String billToPay = "[" + mJsonBills.get(position) + "]";

        String svuBillPaymentUrl = WebConfiguration.getUserServer() + "svu-bill-payment";
        Map<String, String> svuBillPaymentParams = WebServiceParams.getSVUBillPaymentParams(mAccountNumber,
                billToPay, DataConstants.SERVICE_CODE_SVU, mTransId, otp, mSelectedServiceType.getCode());
        DataLoader.loadJsonDataPostWithProgress(getActivity(), svuBillPaymentUrl,
                new BillPaymentHandler(), mProgress, svuBillPaymentParams, Request.Method.POST, TAG);
    }

    /**
     * Joins the raw entries of selected bills with commas. If bills 0 and 2 of three are selected,
     * the result is "[e0,e2]"; with nothing selected it is "[]".
     */
    private void multiBillsPayment(String otp) {
        String billsString = "";
        for (int i = 0; i < mBills.size(); i++) {
            if (mBills.get(i).isSelected()) {
                if (billsString.isEmpty()) {
                    billsString = billsString + mJsonBills.get(i);
                } else {
                    billsString = billsString + "," + mJsonBills.get(i);
                }
            }
        }

        String jsonBillString = "[" + billsString + "]";

        String svuBillPaymentUrl = WebConfiguration.getUserServer() + "svu-bill-payment";
        Map<String, String> svuBillPaymentParams = WebServiceParams.getSVUBillPaymentParams(
                mAccountNumber, jsonBillString, DataConstants.SERVICE_CODE_SVU, mTransId, otp, mSelectedServiceType.getCode());
        DataLoader.loadJsonDataPostWithProgress(getActivity(), svuBillPaymentUrl, new BillPaymentHandler(),
                mProgress, svuBillPaymentParams, Request.Method.POST, TAG);
    }


    /**
     * After a successful payment the inquiry runs again with the current inputs to refresh the
     * bill statuses, and the server message appears in a snackbar that stays until OK is tapped.
     */
    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonResponse, String message) {
            billInquiry(true);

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


    /**
     * The data area is shown first. An empty list shows the empty text and hides the list and
     * select-all row; the previous adapter stays attached but hidden.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        if (mBills.size() != 0) {
            mAdapter = new BillAdapter(getActivity(), mBills, this,
                    true, getResources().getString(R.string.label_gctf_bill_num),
                    false);
            mRvList.setAdapter(mAdapter);

            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);

            //get active elements & show actions
            mVSelectAll.setVisibility(View.GONE);
            // The select-all row is shown only if some bill has status BillNew or BillPartialPd.
            // The loop returns at the first such bill after unticking select-all and disabling
            // Pay; if none is payable, the row stays hidden and the Pay button keeps its previous
            // state.
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).getBillStatus().equals("BillNew") ||
                        mBills.get(i).getBillStatus().equals("BillPartialPd")) {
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
     * Ticking select-all marks only the BillNew and BillPartialPd bills as selected; unticking
     * clears every bill and disables Pay. With the box ticked, Pay is enabled whenever the list
     * has at least one bill.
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
        // The adapter is told of the change so each row redraws its selection state.
        mAdapter.notifyDataSetChanged();
    }

    private void showSuccessMessage(String message) {
        //Show Success Snack bar
        Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        // The snackbar is indefinite, so the OK action is the only way this code closes it.
        snackbar.setAction(R.string.btn_ok, view -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * The positive button gets its own click listener, so an empty OTP only marks the field with
     * an error and keeps the dialog open. The dialog closes only after a payment request has been
     * sent.
     */
    private void showOtpConfirmationDialog(int position, boolean billPayment){
        AlertDialog alertDialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_svu);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(view -> {

            EditText etOtp = alertDialog.findViewById(R.id.et_otp);
            TextInputLayout tiOtp = alertDialog.findViewById(R.id.ti_otp);

            String otp = etOtp.getText().toString().trim();
            if (otp.length() == 0) {
                tiOtp.setError(getResources().getString(R.string.error_required));
            }else {
                // billPayment true pays the single bill at position; false pays every bill
                // currently marked selected.
                if(billPayment){
                    singleBillPayment(position, otp);
                }
                else{
                    multiBillsPayment(otp);
                }

                alertDialog.dismiss();
            }
        });
    }

    /**
     * viewMode 0 shows loading and 1 shows data; other values change nothing. The null check
     * covers calls made before init has bound the views.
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
                default:
            }
        }
    }

    /**
     * viewMode 0 is loading, 1 is data and 2 is error; exactly one of the three header views is
     * visible afterwards.
     */
    private void showHeaderViews(int viewMode) {
        if (mPbLoadingHeader != null && mVHeaderData != null && mVHeaderErrorHolder != null) {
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
                default:
            }
        }
    }

    /**
     * Sets the message and action text before switching the header to its error state.
     */
    private void showError(String errorMessage, String actionTxt) {
        mTvHeaderError.setText(errorMessage);
        mBtnHeaderErrorAction.setText(actionTxt);
        showHeaderViews(ViewMode.ERROR);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_inquiry) {
            ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(requireView().getWindowToken(), 0);
            billInquiry(true);
        } else if (id == R.id.cb_select_all) {
            selectAllBills();
        } else if (id == R.id.btn_pay) {
            // Multi-bill payment reads the selection flags rather than a position, so NO_POSITION
            // is passed only to satisfy the signature.
            requestOTPCode(RecyclerView.NO_POSITION, false);
        } else if (id == R.id.btn_error_action) {
            // retry loading the service types
            loadServiceTypesData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every request in this fragment is tagged with TAG, so cancelling by that tag drops any
        // that are still pending when the fragment detaches.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }


    @Override
    public void onPayClicked(int position) {
        // A pay tap on one row goes through the same OTP step, then pays only that row's bill.
        requestOTPCode(position, true);
    }

    /**
     * isSelected appears to report whether the tapped item became selected: a deselection clears
     * select-all and disables Pay only when no bill is left selected. A selection enables Pay and
     * ticks select-all only if every bill, payable or not, is selected.
     */
    @Override
    public void onItemSelected(boolean isSelected) {
        if (!isSelected) {
            mCbSelectAll.setChecked(false);
            boolean areAllUnselected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (mBills.get(i).isSelected()) {
                    areAllUnselected = false;
                    break;
                }
            }
            mBtnPaySelected.setEnabled(!areAllUnselected);
        } else {
            mBtnPaySelected.setEnabled(true);
            boolean areAllSelected = true;
            for (int i = 0; i < mBills.size(); i++) {
                if (!mBills.get(i).isSelected()) {
                    areAllSelected = false;
                    break;
                }
            }
            mCbSelectAll.setChecked(areAllSelected);
        }
    }
}
