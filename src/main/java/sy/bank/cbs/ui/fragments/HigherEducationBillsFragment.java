/*
 * Runs higher-education bill inquiry and payment for the account passed in the fragment arguments.
 * The user enters a subscription number and an IKT number, and the inquiry posts them to the
 * server. BillInquiryHandler then stores the response twice, as parsed Bill objects in mBills and
 * as the raw "billingsRec" JSON array in mJsonBills, and lists the bills. Paying one bill or the
 * selected bills first requests an OTP, which stores mTransId. A dialog then collects the code,
 * and the payment posts the raw JSON of the chosen bills with that id and code. A successful
 * payment re-runs the inquiry to refresh the list.
 */
package sy.bank.cbs.ui.fragments;

import android.app.Activity;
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

public class HigherEducationBillsFragment extends Fragment implements
        BillAdapter.BillItemClickListener, View.OnClickListener {

    private static final String TAG = "HigherEducationBillsFragment_TAG";

    /**
     * Read once from the "account_number" argument in init and sent with every payment request.
     */
    private String mAccountNumber;
    private CheckBox mCbSelectAll, mCbPaidBills;
    private View mVSelectAll, mVData;
    private EditText mEtSubscriptionNo, mEtIktNo;
    private Button mBtnInquiry, mBtnPaySelected;
    private TextInputLayout mTiSubscriptionNo, mTiIktNo;
    private RecyclerView mRvList;

    /**
     * Index-aligned with mJsonBills because both come from the same "billingsRec" array in one
     * inquiry response, so position i in the adapter selects the same bill in both.
     */
    private ArrayList<Bill> mBills;
    private BillAdapter mAdapter;
    /**
     * Bottom-sheet progress passed to the OTP and payment requests; the inquiry instead passes
     * null and toggles mPbLoading through showViews.
     */
    private BottomSheetDialog mProgress;
    private ContentLoadingProgressBar mPbLoading;
    private TextView mTvEmpty;
    /**
     * Set by the OTP response in requestOTPCode and sent with the next payment, so a payment only
     * carries the id of the most recent OTP request.
     */
    private String mTransId;
    /**
     * Raw bill objects from the inquiry response, forwarded to the payment endpoint as the server
     * returned them.
     */
    private JsonArray mJsonBills;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Binds the views, switches the shared bills layout to its higher-education variant and wires
     * the click listeners; onViewCreated calls it before any request can start.
     */
    private void init(View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_higher_education);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAccountNumber = getArguments().getString("account_number");

        // The layout holds both the generic and the higher-education inquiry forms; only the
        // second is shown here, and the paid-bills filter is hidden below.
        View vBillInquiry = view.findViewById(R.id.v_bill_Inquiry);
        View vHigherEducationBillInquiry = view.findViewById(R.id.v_higher_education_bill_inquiry);

        vBillInquiry.setVisibility(View.GONE);
        vHigherEducationBillInquiry.setVisibility(View.VISIBLE);

        mPbLoading = view.findViewById(R.id.pb_loading);
        mEtSubscriptionNo = view.findViewById(R.id.et_subscription_no);
        mEtSubscriptionNo.setInputType(InputType.TYPE_CLASS_TEXT);
        mTiSubscriptionNo = view.findViewById(R.id.ti_subscription_no);
        mTiSubscriptionNo.setHint(getResources().getString(R.string.hint_subscription_no));
        mEtIktNo = view.findViewById(R.id.et_ikt_no);
        mEtIktNo.setInputType(InputType.TYPE_CLASS_TEXT);
        mTiIktNo = view.findViewById(R.id.ti_ikt_no);
        mTiIktNo.setHint(getResources().getString(R.string.hint_ikt_no));
        mBtnInquiry = view.findViewById(R.id.btn_education_inquiry);
        mCbPaidBills = view.findViewById(R.id.cb_paid_bills);
        mCbPaidBills.setVisibility(View.GONE);

        mEtSubscriptionNo.addTextChangedListener(new CustomTextWatcher(mTiSubscriptionNo));
        mEtIktNo.addTextChangedListener(new CustomTextWatcher(mTiIktNo));

        mVSelectAll = view.findViewById(R.id.v_select_all);
        mCbSelectAll = view.findViewById(R.id.cb_select_all);
        mBtnPaySelected = view.findViewById(R.id.btn_pay);
        mVData = view.findViewById(R.id.data);

        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        // Built once here and reused for every OTP and payment request.
        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        // Add click listener for buttons
        mBtnInquiry.setOnClickListener(this);
        mCbSelectAll.setOnClickListener(this);
        mBtnPaySelected.setOnClickListener(this);
    }

    /**
     * Checks the subscription number first and stops at the first empty field, so at most one
     * field gets an error per call; for example, if both fields are empty, only the subscription
     * field is marked.
     */
    private Boolean validateBillInquiryInputs(String subscriptionNo, String iktNo) {

        boolean valid = false;

        if (subscriptionNo.length() == 0) {
            valid = false;
            mTiSubscriptionNo.setError(getResources().getString(R.string.error_required));
        } else if (iktNo.length() == 0) {
            valid = false;
            mTiIktNo.setError(getResources().getString(R.string.error_required));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Reads and trims both fields at call time, so a refresh after payment queries whatever the
     * fields currently hold. The showLoading flag decides whether the list is swapped for the
     * spinner before the request.
     */
    private void educationBillInquiry(boolean showLoading) {

        String subscriptionNo = mEtSubscriptionNo.getText().toString().trim();
        String iktNo = mEtIktNo.getText().toString().trim();

        if (validateBillInquiryInputs(subscriptionNo, iktNo)) {

            if (showLoading)
                showViews(ViewMode.PROGRESS);

            String url = WebConfiguration.getUserServer() + "mohe-bill-inquiry";
            Map<String, String> params = WebServiceParams.
                    getHigherEducationBillInquiryParams(subscriptionNo, iktNo, DataConstants.SERVICE_CODE_EDUCATION);
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                    new BillInquiryHandler(), null, params, Request.Method.POST, TAG);
        }
    }

    /**
     * Carries position and isSingleBill through to the confirmation dialog so that the OTP reply
     * leads to the right kind of payment. On success the transaction id is stored before the
     * dialog opens, because both payment methods read mTransId.
     */
    private void requestOTPCode(int position, boolean isSingleBill){

        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.HIGHER_EDUCATION);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
                    @Override
                    public void onJsonDataLoadedSuccessfully(JsonObject content, String message) {

                        Gson gson = new GsonBuilder().create();
                        OtpCode otpCode = gson.fromJson(String.valueOf(content), OtpCode.class);

                        mTransId = otpCode.getTransId();

                        showOtpConfirmationDialog(position, isSingleBill);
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
                }, mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Wraps the one raw bill in brackets so the endpoint always receives a JSON array, the same
     * shape multiBillsPayment sends.
     */
    private void singleBillPayment(int position, String otp) {

        String bills = "[" + mJsonBills.get(position).toString() + "]";

        String url = WebConfiguration.getUserServer() + "mohe-bill-payment";
        Map<String, String> params = WebServiceParams.getBillPaymentParams(mAccountNumber, bills, DataConstants.SERVICE_CODE_EDUCATION, mTransId, otp);
        DataLoader.loadJsonDataPostWithProgress
                (getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Joins the raw JSON of every selected bill with commas, adding a comma only before the second
     * and later entries. For example, if bills 0 and 2 are selected, the result is
     * "[{bill0},{bill2}]", and if none are selected it is "[]".
     */
    private void multiBillsPayment(String otp) {

        String billsJson = "";
        for (int i = 0; i < mBills.size(); i++) {

            if (mBills.get(i).isSelected()) {

                if (billsJson.isEmpty())
                    billsJson = billsJson + mJsonBills.get(i);
                else
                    billsJson = billsJson + "," + mJsonBills.get(i);
            }
        }

        String bills = "[" + billsJson + "]";

        String url = WebConfiguration.getUserServer() + "mohe-bill-payment";
        Map<String, String> params = WebServiceParams.getBillPaymentParams(mAccountNumber, bills, DataConstants.SERVICE_CODE_EDUCATION, mTransId, otp);
        DataLoader.loadJsonDataPostWithProgress
                (getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Shows the data area and either the list or the empty text. The select-all row appears only
     * if at least one bill has status "BillNew" or "BillPartialPd". At the first such bill, the
     * row is shown, select-all is cleared and the pay button is disabled until something is
     * selected, and the loop returns early.
     */
    private void showData() {

        showViews(ViewMode.DATA);

        if (mBills.size() != 0) {
            mAdapter = new BillAdapter(getActivity(), mBills, this, true,
                    getResources().getString(R.string.label_bill_number), false);
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);

            mVSelectAll.setVisibility(View.GONE);

            for (int i = 0; i < mBills.size(); i++)
                if (mBills.get(i).getBillStatus().equals("BillNew") || mBills.get(i).getBillStatus().equals("BillPartialPd")) {
                    mVSelectAll.setVisibility(View.VISIBLE);
                    mCbSelectAll.setChecked(false);
                    mBtnPaySelected.setEnabled(false);
                    return;
                }
        } else {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            mVSelectAll.setVisibility(View.GONE);
        }
    }

    /**
     * When select-all is checked, marks only bills with status "BillNew" or "BillPartialPd" and
     * enables paying; when it is unchecked, clears every bill and disables paying. With an empty
     * list the button state is left unchanged. The adapter is refreshed so the rows show the new
     * selection.
     */
    private void selectAllBills() {

        for (int i = 0; i < mBills.size(); i++)
            if (mCbSelectAll.isChecked()) {

                if (mBills.get(i).getBillStatus().equals("BillNew") || mBills.get(i).getBillStatus().equals("BillPartialPd"))
                    mBills.get(i).setSelected(true);

                mBtnPaySelected.setEnabled(true);
            } else {
                mBills.get(i).setSelected(false);
                mBtnPaySelected.setEnabled(false);
            }

        mAdapter.notifyDataSetChanged();
    }

    private void showSuccessMessage(String message) {

        // Stays on screen until the user taps OK.
        Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, view -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * Replaces the positive button's click handler, so the dialog no longer closes on its own. It
     * stays open with an error while the OTP is empty, and it is dismissed only after a payment
     * has been sent.
     */
    private void showOtpConfirmationDialog(int position, boolean isSingleBill) {
        AlertDialog dialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_higher_education);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {

            EditText etOtp = dialog.findViewById(R.id.et_otp);
            TextInputLayout tiOtp = dialog.findViewById(R.id.ti_otp);

            String otp = etOtp.getText().toString().trim();

            if (otp.length() == 0) {
                tiOtp.setError(getResources().getString(R.string.error_required));
            } else {

                if (isSingleBill)
                    singleBillPayment(position, otp);
                else
                    multiBillsPayment(otp);

                dialog.dismiss();
            }
        });
    }

    /**
     * Handles the inquiry response; on error it hides only the spinner and reports the message in
     * a dialog.
     */
    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject content, String message) {

            Gson gson = new GsonBuilder().create();
            BillList billList = gson.fromJson(String.valueOf(content), BillList.class);

            mBills = billList.getBillingsRec();
            // The raw array is kept alongside the parsed list so payments can send the server's
            // own bill objects.
            mJsonBills = content.getAsJsonArray("billingsRec");

            showData();
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {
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

    /**
     * On success, re-runs the inquiry with the spinner so bill statuses reflect the payment, then
     * shows the server's message.
     */
    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject content, String message) {
            educationBillInquiry(true);
            showSuccessMessage(message);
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

    private void showViews(int viewMode) {
        // Guards against calls before init has found the views; modes other than PROGRESS
        // and DATA do nothing.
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

    /**
     * Routes the inquiry button, the select-all box and the pay-selected button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Hides the keyboard so the result list is not covered.
            case R.id.btn_education_inquiry:
                ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(getView().getWindowToken(), 0);
                educationBillInquiry(true);
                break;

            case R.id.cb_select_all:
                selectAllBills();
                break;

            case R.id.btn_pay:
                // The position is ignored on the multi-bill path, so NO_POSITION is passed.
                requestOTPCode(RecyclerView.NO_POSITION, false);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel this fragment's pending network requests
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Adapter callback for paying a single bill; the position is kept through the OTP step to pick
     * that bill from mJsonBills.
     */
    @Override
    public void onPayClicked(int position) {

        requestOTPCode(position, true);
    }

    /**
     * Adapter callback after one row's selection changes. On deselect, select-all is cleared and
     * paying stays enabled only while some bill is still selected. On select, paying is enabled
     * and select-all is checked only if every bill in mBills is selected, payable or not. For
     * example, with two new bills and one paid bill, selecting both new bills leaves select-all
     * unchecked unless the paid one is also selected.
     */
    @Override
    public void onItemSelected(boolean isSelected) {

        if (!isSelected) {

            mCbSelectAll.setChecked(false);

            boolean isUnSelectAll = true;

            for (int i = 0; i < mBills.size(); i++)
                if (mBills.get(i).isSelected()) {
                    isUnSelectAll = false;
                    break;
                }

            if (isUnSelectAll)
                mBtnPaySelected.setEnabled(false);
            else
                mBtnPaySelected.setEnabled(true);

        } else {

            mBtnPaySelected.setEnabled(true);

            boolean isSelectAll = true;

            for (int i = 0; i < mBills.size(); i++)
                if (!mBills.get(i).isSelected()) {
                    isSelectAll = false;
                    break;
                }

            if (isSelectAll)
                mCbSelectAll.setChecked(true);
            else
                mCbSelectAll.setChecked(false);
        }
    }
}
