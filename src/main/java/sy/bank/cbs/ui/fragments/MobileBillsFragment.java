/*
 * Pays a mobile bill in two stages. The check button validates the card, the mobile number and,
 * for the BillNSY1 biller, the IVR code, then posts a bill inquiry. BillInquiryHandler puts the
 * returned amount into the amount field and swaps the check button for the pay button. The pay
 * button revalidates the inputs, shows the fee from the arguments, requests an OTP whose
 * transaction id is kept in mTransId, asks for the code, and posts the payment with both. All
 * three requests share the mProgress sheet and TAG, and BillPaymentHandler ends the flow with a
 * snackbar whose action navigates back.
 */
package sy.bank.cbs.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.DataConstants;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.MobileBillInquiryResponse;
import sy.bank.cbs.models.OtpCode;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;
import sy.bank.cbs.ui.activities.HomeActivity;

public class MobileBillsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MobileBillsFragment_TAG";

    // fields
    SharedPreferencesManager mSharedPreference;
    /**
     * Account number, biller and fee come from the arguments. mTransId stays unset until an OTP
     * request succeeds and is then sent with the payment.
     */
    private String mAccountNumber, mTransId, mBiller, mServiceCode, mCost;
    /**
     * One loading sheet shared by the inquiry, OTP and payment requests; it is handed to
     * DataLoader rather than shown here.
     */
    private BottomSheetDialog mProgress;

    // Views
    private View mVData;
    ImageView mIvLogo;
    private TextInputLayout mTiCardNumber, mTiMobileNumber, mTiIvrCode, mTiAmount;
    private EditText mEtCardNumber, mEtMobileNumber, mEtIvrCode, mEtAmount;
    Button mBtnCheck, mBtnPay;

    public MobileBillsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_bills, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        mSharedPreference = new SharedPreferencesManager(getActivity());

        // The arguments bundle must carry "account_number", "biller" and "fee"; mBiller is
        // dereferenced with equals below, so it must be present.
        mAccountNumber = getArguments().getString("account_number");
        mBiller = getArguments().getString("biller");
        mCost = getArguments().getString("fee");
        mServiceCode = DataConstants.SERVICE_CODE_MOBILE;

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the codes BillNSY1 and BillNMT2 get a title and a logo here. Any other code leaves
        // both as they were, but the rest of the flow still runs.
        if (mBiller.equals("BillNSY1")) {
            ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_syriatel_bill);
        } else if (mBiller.equals("BillNMT2")) {
            ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_mtn_bill);
        }

        mVData = view.findViewById(R.id.data);
        mIvLogo = view.findViewById(R.id.iv_logo);
        mTiCardNumber = view.findViewById(R.id.ti_card_number);
        mTiMobileNumber = view.findViewById(R.id.ti_mobile);
        mTiIvrCode = view.findViewById(R.id.ti_ivr_code);
        mTiIvrCode.setHelperText(getResources().getString(R.string.note_IVR_code));
        mTiAmount = view.findViewById(R.id.ti_amount);
        mEtCardNumber = view.findViewById(R.id.et_card_number);
        mEtMobileNumber = view.findViewById(R.id.et_mobile);
        mEtIvrCode = view.findViewById(R.id.et_ivr_code);
        mEtAmount = view.findViewById(R.id.et_amount);
        mBtnCheck = view.findViewById(R.id.btn_check);
        mBtnPay = view.findViewById(R.id.btn_pay);

        // The amount field and pay button stay hidden until an inquiry returns an amount through
        // showData.
        mTiAmount.setVisibility(View.GONE);
        mBtnPay.setVisibility(View.GONE);

        // BillNMT2 hides the IVR field, matching the validators, which require that code only for
        // BillNSY1.
        if (mBiller.equals("BillNMT2")) {
            mTiIvrCode.setVisibility(View.GONE);
            mIvLogo.setImageResource(R.drawable.ic_log_mtn);
        } else if (mBiller.equals("BillNSY1")) {
            mIvLogo.setImageResource(R.drawable.ic_log_syriatel);
        }

        // The card field is prefilled with the account number passed in.
        mEtCardNumber.setText(mAccountNumber);
        // Each watcher gets the TextInputLayout that the validators mark with errors for that
        // field.
        mEtMobileNumber.addTextChangedListener(new CustomTextWatcher(mTiMobileNumber));
        mEtIvrCode.addTextChangedListener(new CustomTextWatcher(mTiIvrCode));
        mEtAmount.addTextChangedListener(new CustomTextWatcher(mTiAmount));

        mProgress = new BottomSheetDialog(getActivity());
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mBtnCheck.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
    }

    /**
     * Posts an OTP request for the mobile-bill operation. On success the returned transaction id
     * is stored in mTransId before the code dialog opens, because billsPayment sends it. Errors
     * only show a dialog, so the user must press pay again to retry.
     */
    private void requestOTPCode() {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams(DataConstants.MOBILE_BILL);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new DataLoader.OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {
            }

            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
                Gson gson = new GsonBuilder().create();
                OtpCode response = gson.fromJson(String.valueOf(jsonObject), OtpCode.class);
                mTransId = response.getTransId();
                showOtpConfirmationDialog();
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

    private void showOtpConfirmationDialog() {
        // The dialog built by Utils must contain et_otp and ti_otp. Replacing the positive
        // button's listener means an empty code shows an error while the dialog stays open; only a
        // non-empty code dismisses it.
        final AlertDialog alert = Utils.showConfirmationDialog(requireActivity(), R.string.title_mobile_bill);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            EditText etOTP = alert.findViewById(R.id.et_otp);
            TextInputLayout tiOTP = alert.findViewById(R.id.ti_otp);
            String otp = etOTP.getText().toString().trim();
            // A code of only spaces counts as empty because of the trim.
            if (otp.length() == 0) {
                tiOTP.setError(getResources().getString(R.string.error_required));
            } else {
                billsPayment(otp);
                alert.dismiss();
            }
        });
    }

    /**
     * Reads all four fields again at this point and sends them together with the stored mTransId
     * and the entered OTP; the result goes to BillPaymentHandler.
     */
    private void billsPayment(String otp) {
        String card = mEtCardNumber.getText().toString().trim();
        String mobile = mEtMobileNumber.getText().toString().trim();
        String ivrCode = mEtIvrCode.getText().toString().trim();
        String amount = mEtAmount.getText().toString().trim();

        String url = WebConfiguration.getUserServer() + "mobile-bill-payment";
        Map<String, String> params = WebServiceParams.getMobileBillPaymentParams(card, mobile, mBiller, ivrCode, mServiceCode, amount, mTransId, otp);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillPaymentHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Checks stop at the first failure, so each press marks at most one field with an error.
     */
    private Boolean validateBillInquiryInputs(String card, String mobile, String ivrCode) {
        // card number
        if (card.length() == 0) {
            mTiCardNumber.setError(getResources().getString(R.string.error_required));
            return false;
        }

        // mobile number
        if (mobile.length() == 0) {
            mTiMobileNumber.setError(getResources().getString(R.string.error_required));
            return false;
        }
        // The number must be exactly ten digits starting with 09: 0912345678 passes, while
        // 912345678 (nine digits) and 0812345678 fail.
        if (!mobile.matches("09[0-9]{8}")) {
            mTiMobileNumber.setError(getResources().getString(R.string.not_valid_mobile));
            return false;
        }

        // IVR code validation
        if (mBiller.equals("BillNSY1")) {
            // Only BillNSY1 requires the IVR code; for other billers an empty code passes and is
            // sent as an empty string.
            if (ivrCode.length() == 0) {
                mTiIvrCode.setError(getResources().getString(R.string.error_required));
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the same checks in the same order as the inquiry, plus a required amount. The amount is
     * only checked for being non-empty, not for its format or size.
     */
    private Boolean validateBillPaymentInputs(String card, String mobile, String ivrCode, String amount) {
        // card number
        if (card.length() == 0) {
            mTiCardNumber.setError(getResources().getString(R.string.error_required));
            return false;
        }

        // mobile number
        if (mobile.length() == 0) {
            mTiMobileNumber.setError(getResources().getString(R.string.error_required));
            return false;
        }
        if (!mobile.matches("09[0-9]{8}")) {
            mTiMobileNumber.setError(getResources().getString(R.string.not_valid_mobile));
            return false;
        }

        // IVR code validation
        if (mBiller.equals("BillNSY1")) {
            if (ivrCode.length() == 0) {
                mTiIvrCode.setError(getResources().getString(R.string.error_required));
                return false;
            }
        }

        // amount validation
        if (amount.length() == 0) {
            mTiAmount.setError(getResources().getString(R.string.error_required));
            return false;
        }

        return true;
    }

    /**
     * The inquiry is posted only when validation passes, and its response goes to
     * BillInquiryHandler.
     */
    private void mobileBillInquiry() {
        String card = mEtCardNumber.getText().toString().trim();
        String mobile = mEtMobileNumber.getText().toString().trim();
        String ivrCode = mEtIvrCode.getText().toString().trim();

        if (validateBillInquiryInputs(card, mobile, ivrCode)) {
            String url = WebConfiguration.getUserServer() + "mobile-bill-inquiry";
            Map<String, String> params = WebServiceParams.getMobileBillInquiryParams(card, mobile, mBiller, ivrCode, mServiceCode);
            DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new BillInquiryHandler(), mProgress, params, Request.Method.POST, TAG);
        }
    }

    private void showSuccessMessage(String message) {
        // Disabling pay stops a second press from starting another payment. The indefinite
        // snackbar stays until its OK action, which navigates up to the previous destination.
        mBtnPay.setEnabled(false);
        Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(MobileBillsFragment.this).navigateUp();
            }
        }).show();
    }

    /**
     * Validation gates only the cost dialog; the OTP and payment requests follow only if the user
     * continues there.
     */
    private void mobileBillPayment() {
        String card = mEtCardNumber.getText().toString().trim();
        String mobile = mEtMobileNumber.getText().toString().trim();
        String ivrCode = mEtIvrCode.getText().toString().trim();
        String amount = mEtAmount.getText().toString().trim();

        if (validateBillPaymentInputs(card, mobile, ivrCode, amount)) {
            showOperationCostDialog();
        }
    }

    /**
     * Moves the screen into the payment stage: the inquired amount fills the now-visible amount
     * field, and the check button is replaced by pay.
     */
    private void showData(String amount) {
        mTiAmount.setVisibility(View.VISIBLE);
        mEtAmount.setText(amount);
        mBtnCheck.setVisibility(View.GONE);
        mBtnPay.setVisibility(View.VISIBLE);
    }

    private void showOperationCostDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog alert = new MaterialAlertDialogBuilder(requireActivity()).create();
        alert.setTitle(R.string.title_mobile_bill);
        // The fee is the raw "fee" argument placed between two string resources. For example, a
        // fee of 150 yields the operation-cost text, then 150, then the currency label.
        alert.setMessage(getResources().getString(R.string.messgae_operation_cost) + " " + mCost + " " + getResources().getString(R.string.label_syr));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_continue_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Continue starts the OTP request; nothing is paid until a code is confirmed in
                // the next dialog.
                requestOTPCode();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });

        // Cancel, back and a tap outside all close the dialog without sending any request.
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check:
                // send inquiry request
                mobileBillInquiry();
                break;

            case R.id.btn_pay:
                // send payment request
                mobileBillPayment();
                break;
        }
    }

    private class BillInquiryHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            Gson gson = new GsonBuilder().create();
            MobileBillInquiryResponse response = gson.fromJson(String.valueOf(jsonObject), MobileBillInquiryResponse.class);
            // Only the bill amount is taken from the inquiry response, and it becomes the
            // prefilled payment amount.
            String debtAmount = response.getBill_info().getBill_amount();
            showData(debtAmount);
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

    private class BillPaymentHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String message) {

        }

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            // Shows the message DataLoader passes with the successful response and ends the
            // payment stage.
            showSuccessMessage(message);
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            // Server-reported payment errors only show a dialog; pay stays enabled, so the user
            // can start the cost, OTP and payment steps again.
            Utils.showDialog(getActivity(), error.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // Transport failures show the resource string whose id DataLoader supplies.
            Utils.showDialog(getActivity(), errorId);
        }
    }

}
