/*
 * Collects a money transfer (source account, CVV2, destination, amount) and sends it in two server
 * steps. A tap on the transfer button validates the fields and, if they pass, requests an OTP. The
 * OTP response gives a transaction id, which is kept in mTransId before the confirmation dialog
 * opens. The OTP typed in that dialog is posted with the same id to the transfer endpoint, and
 * TransferMoneyHandler reports the result. Both requests share the mProgress bottom sheet and the
 * TAG request tag.
 */
package sy.bank.cbs.ui.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.OtpCode;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.DataLoader.OnJsonDataLoadedListener;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;
import sy.bank.cbs.ui.activities.HomeActivity;

public class TransferMoneyFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TransferMoneyFragment_TAG";
    SharedPreferencesManager mSharedPreference;
    Button mBtnTransfer;
    /**
     * Anchor view for the success Snackbar.
     */
    private View mVData;
    private EditText mEtFrom, mEtCvv2, mEtTo, mEtAmount;
    private TextInputLayout mTiFrom, mTiCvv2, mTiTo, mTiAmount;
    /**
     * Loading bottom sheet, built once in init and handed to DataLoader for both the OTP request
     * and the transfer request.
     */
    private BottomSheetDialog mProgress;
    /**
     * Set only when the OTP request succeeds, and read by transferMoney. A transfer must not be
     * sent before it is set, or it goes out with a stale or null id.
     */
    private String mTransId;
    /**
     * Fee values are kept as the strings passed in the arguments; they are only concatenated into
     * the confirmation text, never parsed or used in arithmetic.
     */
    private String mMinCost;
    private String mCost;
    /**
     * Passed in the arguments and prefilled into the From field; the field is read again on each
     * validation and send.
     */
    private String mAccountNumber;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transfer_money, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Needs a HomeActivity host and non-null arguments, because the casts and the getArguments()
     * calls here are unchecked.
     */
    private void init(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_money_transfer);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPreference = new SharedPreferencesManager(getActivity());
        mAccountNumber = getArguments().getString("account_number");
        mCost = getArguments().getString("fee");
        mMinCost = getArguments().getString("min_cost");
        mVData = view.findViewById(R.id.data);
        mTiFrom = view.findViewById(R.id.ti_from);
        mTiCvv2 = view.findViewById(R.id.ti_cvv2);
        mTiTo = view.findViewById(R.id.ti_to);
        mTiAmount = view.findViewById(R.id.ti_amount);
        mEtFrom = view.findViewById(R.id.et_from);
        mEtCvv2 = view.findViewById(R.id.et_cvv2);
        mEtTo = view.findViewById(R.id.et_to);
        mEtAmount = view.findViewById(R.id.et_amount);
        mBtnTransfer = view.findViewById(R.id.btn_transfer);

        mEtFrom.setText(mAccountNumber);
        // Each field gets its own CustomTextWatcher, bound to that field's matching
        // TextInputLayout.
        mEtFrom.addTextChangedListener(new CustomTextWatcher(mTiFrom));
        mEtCvv2.addTextChangedListener(new CustomTextWatcher(mTiCvv2));
        mEtTo.addTextChangedListener(new CustomTextWatcher(mTiTo));
        mEtAmount.addTextChangedListener(new CustomTextWatcher(mTiAmount));

        mProgress = new BottomSheetDialog(getActivity());
        // The loading layout is inflated with no parent because the BottomSheetDialog supplies its
        // own container.
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mBtnTransfer.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time. For example, from "123", to "123" and an empty amount fails on
     * invalid_destination and never reaches the amount check.
     */
    private Boolean validateInputs(String from, String cvv2, String to, String amount) {
        if (from.length() == 0) {
            mTiFrom.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (cvv2.length() == 0) {
            mTiCvv2.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (to.length() == 0) {
            mTiTo.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (from.equals(to)) {
            mTiTo.setError(getResources().getString(R.string.invalid_destination));
            return false;
        } else if (amount.length() == 0) {
            mTiAmount.setError(getResources().getString(R.string.error_required));
            return false;
        } else {
            Double amountD;
            try {
                amountD = Double.valueOf(amount);
                // Zero and negative amounts such as "0" or "-5" are rejected with their own
                // message rather than the required-field error.
                if (amountD <= 0) {
                    mTiAmount.setError(getResources().getString(R.string.amount_must_be_greater_than_zero));
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Runs only after a successful OTP request, so mTransId is set by the time the positive button
     * can call transferMoney. The summary fields are filled from the current text of the inputs.
     */
    public void showAlertDialogConfirmTransfer() {
        final AlertDialog confirmDialog = new MaterialAlertDialogBuilder(requireActivity()).create();

        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_transfer, null);

        TextView tvFrom = view.findViewById(R.id.tv_from);
        tvFrom.setText(mEtFrom.getText().toString().trim());
        TextView to = view.findViewById(R.id.tv_to);
        to.setText(mEtTo.getText().toString().trim());
        TextView amount = view.findViewById(R.id.tv_amount);
        amount.setText(mEtAmount.getText().toString().trim());
        TextView cost = view.findViewById(R.id.tv_cost);
        // With mCost "0.5" and mMinCost "100", this yields: cost-string, then "0.5", then
        // cost2-string, then "(100", then cost3-string, separated by spaces.
        cost.setText(getString(R.string.messgae_transfer_cost) + " "
                + mCost + " "
                + getString(R.string.messgae_transfer_cost2) + " " + "(" + mMinCost + " " + getString(R.string.messgae_transfer_cost3));

        confirmDialog.setView(view);
        // The positive button is added with a null listener so AlertDialog wires no handler of its
        // own; the real listener is attached after show().
        confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, requireActivity().getString(R.string.btn_transfer), (DialogInterface.OnClickListener) null);
        confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                (dialog, which) -> confirmDialog.dismiss());

        // With both cancel paths off, only the Cancel button or a valid OTP closes the dialog, so
        // it cannot be dismissed by accident mid-flow.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);

        // getButton returns the positive button only after show(), which is why the listener below
        // is attached afterwards.
        confirmDialog.show();

        // Create and set listener for positive button.
        Button button = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Replacing the button's own OnClickListener bypasses AlertDialog's automatic dismiss, so
        // an empty OTP leaves the dialog open with an error.
        button.setOnClickListener(button1 -> {
            @SuppressLint("RestrictedApi") EditText etOTP = view.findViewById(R.id.et_otp);
            @SuppressLint("RestrictedApi") TextInputLayout tiOTP = view.findViewById(R.id.ti_otp);

            String otp = etOTP.getText().toString().trim();
            if (otp.length() == 0) {
                tiOTP.setError(getResources().getString(R.string.error_required));
            } else {
                // The transfer is started before the dialog is dismissed; transferMoney reads the
                // fragment's fields, not the dialog's, so the order does not change the data sent.
                transferMoney(otp);
                confirmDialog.dismiss();
            }
        });
    }


    /**
     * The only path to an OTP request: invalid input stops the flow before any network call.
     */
    private void validateTransferInput() {
        String from = mEtFrom.getText().toString().trim();
        String cvv2 = mEtCvv2.getText().toString().trim();
        String to = mEtTo.getText().toString().trim();
        String amount = mEtAmount.getText().toString().trim();

        if (validateInputs(from, cvv2, to, amount)) {
            requestOTPCode();
        }
    }

    private void showSuccessMessage(String message) {

        // Disabling the button stops a second transfer from being started from this screen after a
        // success.
        mBtnTransfer.setEnabled(false);
        Snackbar snackbar = Snackbar.make(mVData, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.btn_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The indefinite Snackbar stays until OK is tapped, and OK leaves the
                        // screen by navigating up.
                        NavHostFragment.findNavController(TransferMoneyFragment.this).navigateUp();
                    }
                });
        snackbar.show();

    }

    /**
     * Posts to the otp-mobile-code path with params built from a fixed code. On success it parses
     * the JSON into OtpCode with Gson, stores its transaction id and opens the confirmation
     * dialog. On an error it shows a dialog instead, so the confirmation never opens and mTransId
     * keeps its earlier value.
     */
    private void requestOTPCode() {
        String url = WebConfiguration.getUserServer() + "otp-mobile-code";
        Map<String, String> params = WebServiceParams.getOTPParams("13");

        OnJsonDataLoadedListener listener = new OnJsonDataLoadedListener() {
            @Override
            public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String statusDescription) {
                Gson gson = new GsonBuilder().create();

                OtpCode otpCode = gson.fromJson(String.valueOf(jsonObject), OtpCode.class);

                mTransId = otpCode.getTransId();
                showAlertDialogConfirmTransfer();
            }

            @Override
            public void onJsonDataLoadedSuccessfullyLogin(String message) {
                // not used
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

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, listener, mProgress, params, Request.Method.POST, TAG);
    }

    /**
     * Reads the four fields again at send time rather than taking them as arguments. It pairs them
     * with the stored mTransId and the OTP just typed, so each transfer is tied to the most recent
     * OTP request.
     */
    private void transferMoney(String otp) {
        String from = mEtFrom.getText().toString().trim();
        String cvv2 = mEtCvv2.getText().toString().trim();
        String to = mEtTo.getText().toString().trim();
        String amount = mEtAmount.getText().toString().trim();

        String url = WebConfiguration.getUserServer() + "transfer";
        Map<String, String> params = WebServiceParams.getTransferMoneyParams(from, cvv2, to, amount, mTransId, otp);

        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new TransferMoneyHandler(), mProgress, params, Request.Method.POST, TAG);
    }

    @Override
    public void onClick(View v) {
        // Only the transfer button is routed here; any other id falls through the switch and does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_transfer:
                validateTransferInput();
                break;
        }
    }

    /**
     * Result listener for the transfer request: on success it shows the server's status
     * description, and on a server error or a load failure it shows a dialog.
     */
    private class TransferMoneyHandler implements OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String statusDescription) {
            showSuccessMessage(statusDescription);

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

}
