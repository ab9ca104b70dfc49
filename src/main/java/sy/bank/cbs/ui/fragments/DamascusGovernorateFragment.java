/*
 * Looks up and pays governorate bills for one transaction number, charging the account passed in
 * the fragment arguments. Tapping the inquiry button hides the keyboard and calls billInquiry,
 * which validates the field, shows the inline loader and posts the inquiry. BillInquiryHandler
 * keeps the returned bills in two forms: typed objects that showData lists, and the raw JSON
 * array. A pay tap runs requestOTPCode, which stores mTransId and opens the OTP dialog. Confirming
 * the dialog sends the raw bill at that list position with mTransId and the code, and
 * BillPaymentHandler then refreshes the list. So a payment depends on an earlier successful
 * inquiry and a fresh OTP response.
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

public class DamascusGovernorateFragment extends Fragment implements BillAdapter.BillItemClickListener, View.OnClickListener {

    private static final String TAG = "DamascusGovernorateFragment_TAG";

    private TextInputLayout mTiTransaction;
    private ImageView mIvLogo;
    private ContentLoadingProgressBar mPbLoading;
    private CheckBox cbPaidBills;
    private EditText mEtTransaction;
    private BottomSheetDialog mProgress;
    private Button mBtnInquiry;
    private View mVData;
    private RecyclerView mRvList;
    private TextView mTvEmpty;
    private BillAdapter mAdapter;
    /**
     * mBills and mJsonBills are both filled from the same billingsRec response, so a position in
     * the displayed list is also used to index the raw array.
     */
    private ArrayList<Bill> mBills;
    private JsonArray mJsonBills;
    /**
     * mTransId is overwritten by every OTP response, and payment sends whichever value arrived
     * last.
     */
    private String mAccountNumber, mTransId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bills, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_governorate);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This account number is sent unchanged with every payment request from this screen.
        mAccountNumber = getArguments().getString("account_number");
        mIvLogo = view.findViewById(R.id.iv_logo);
        mIvLogo.setImageResource(R.drawable.ic_logo_governorate);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mEtTransaction = view.findViewById(R.id.et_identifier);
        mTiTransaction = view.findViewById(R.id.ti_identifier);
        mTiTransaction.setHint(getResources().getString(R.string.hint_transaction_number));
        mBtnInquiry = view.findViewById(R.id.btn_inquiry);

        cbPaidBills = view.findViewById(R.id.cb_paid_bills);
        // Hidden here because the inquiry parameters built below carry no paid-bills option.
        cbPaidBills.setVisibility(View.GONE);

        mEtTransaction.addTextChangedListener(new CustomTextWatcher(mTiTransaction));
        mVData = view.findViewById(R.id.data);
        mRvList = view.findViewById(R.id.rv_list);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        // One bottom sheet is built and shared by the OTP and payment requests, which hand it to
        // DataLoader.
        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));
        mBtnInquiry.setOnClickListener(this);
    }

    /**
     * Only emptiness is checked, and the caller trims first, so an input of three spaces arrives
     * as "", gets the required error and returns false.
     */
    private Boolean validateBillInquiryInputs(String transactionNumber) {
        if (transactionNumber.length() == 0) {
            mTiTransaction.setError(getResources().getString(R.string.error_required));
            return false;
        }
        return true;
    }

    /**
     * Both callers pass true, so every inquiry switches to the loading view.
     */
    private void billInquiry(boolean showLoading) {
        String transactionNumber = mEtTransaction.getText().toString().trim();

        if (!validateBillInquiryInputs(transactionNumber)) {
            return;
        }
        if (showLoading) {
            showViews(ViewMode.PROGRESS);
        }

        String url = WebConfiguration.getUserServer() + "damascus-gov-bill-inquiry";
        // The same service code is sent with the payment request.
        final Map<String, String> params =
                WebServiceParams.getDamascusGovernorateBillInquiryParams(transactionNumber, DataConstants.SERVICE_DAMASCUS_GOVERNORATE);
        // No progress dialog is passed here. For inquiries, the inline loading indicator switched
        // on by showViews(ViewMode.PROGRESS) takes its place, while OTP and payment calls use mProgress.
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new BillInquiryHandler(),
                null, params, Request.Method.POST, TAG);
    }

    /**
     * The OTP request carries only the governorate constant, so the returned transaction id
     * belongs to this screen's flow and not to a particular bill; index and singleBill are just
     * handed on to the dialog.
     */
    private void requestOTPCode(final int index, boolean singleBill) {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        final Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.DAMASCUS_GOVERNORATE);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {

            }

            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
                // The response is parsed as an OtpCode only to pull out the transaction id that
                // the payment call must echo back.
                OtpCode otpCode = new GsonBuilder().create().fromJson(String.valueOf(result), OtpCode.class);
                mTransId = otpCode.getTransId();
                showOtpConfirmationDialog(index, singleBill);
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

    private void singleBillPayment(int index, String otpCode) {
        // Wraps the raw JSON of the chosen bill in brackets to form a one-element array, e.g.
        // index 2 gives "[" + third bill + "]". The bill JSON comes from the latest inquiry and is
        // not rebuilt from the Bill model.
        String bills = "[" + mJsonBills.get(index) + "]";

        String url = WebConfiguration.getUserServer() + "damascus-gov-bill-payment";
        final Map<String, String> params =
                WebServiceParams.getBillPaymentParams(mAccountNumber, bills, DataConstants.SERVICE_DAMASCUS_GOVERNORATE, mTransId, otpCode);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new BillPaymentHandler(),
                mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Called after each successful inquiry, which refills mBills before this runs.
     */
    private void showData() {
        showViews(ViewMode.DATA);

        if (mBills.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
            return;
        }

        // A new adapter is built each time, so the list always shows the latest inquiry result
        // rather than updating an old one.
        mAdapter = new BillAdapter(getActivity(), mBills, this, false,
                getResources().getString(R.string.label_governorate_bill_num), false);
        mRvList.setAdapter(mAdapter);
        mTvEmpty.setVisibility(View.GONE);
        mRvList.setVisibility(View.VISIBLE);
    }

    private void showSuccessMessage(String message) {
        // LENGTH_INDEFINITE keeps the message on screen until the user taps OK, because the list
        // refresh starts at the same time.
        Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    private void showOtpConfirmationDialog(final int index, final boolean singleBill) {
        // The dialog returned here is used at once through getButton, which only returns a button
        // once the dialog is showing.
        AlertDialog otpDialog = Utils.showConfirmationDialog(requireActivity(), R.string.title_governorate);

        // Replacing the positive button's listener means the dialog closes only in the else
        // branch, so an empty code shows an error and leaves the dialog open.
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            EditText etOTP = otpDialog.findViewById(R.id.et_otp);
            TextInputLayout tiOTP = otpDialog.findViewById(R.id.ti_otp);
            String otpCode = etOTP.getText().toString().trim();

            if (otpCode.length() == 0) {
                tiOTP.setError(getResources().getString(R.string.error_required));
            } else {
                // The payment starts before dismiss, and it reads the index and mTransId captured
                // for this dialog.
                singleBillPayment(index, otpCode);
                otpDialog.dismiss();
            }
        });
    }

    // 0 shows the loading indicator, 1 shows the data
    private void showViews(int viewMode) {
        // The views are set only in init, so a call made before the view exists does nothing
        // instead of failing.
        if (null == mPbLoading || null == mVData) {
            return;
        }

        // Any mode other than these two leaves visibility unchanged.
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
        if (v.getId() == R.id.btn_inquiry) {
            // Hides the keyboard before the loader replaces the data view, so the keyboard does
            // not cover the result.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            billInquiry(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every request in this class is tagged with TAG, which is the key this call cancels by,
        // so pending callbacks do not reach a detached fragment.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onItemSelected(boolean isSelected) {

    }

    /**
     * The index is the adapter position of the tapped bill. It is carried through the OTP step to
     * choose which raw bill is paid.
     */
    @Override
    public void onPayClicked(int index) {
        requestOTPCode(index, true);
    }

    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
            // The same response is read twice. The typed list is for display, and the raw
            // billingsRec array is kept to send back in the payment request.
            BillList billList = new GsonBuilder().create().fromJson(String.valueOf(result), BillList.class);
            mBills = billList.getBillingsRec();
            mJsonBills = result.getAsJsonArray("billingsRec");
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Only the loader is hidden here, and the error text comes from the server's error
            // description.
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
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject result, String message) {
            // The inquiry is re-run with the transaction number still in the field, so the
            // refreshed list shows the bill's new state alongside the success message.
            billInquiry(true);
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Payment errors appear as a dialog and leave the current list as it is, so the user
            // can try again from the same bill.
            Utils.showDialog(getActivity(), errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(getActivity(), errorId);
        }
    }
}
