/*
 * Collects a username and mobile number, checks them locally, then posts them to the user server's
 * "send-activate-code" endpoint while a bottom-sheet loading dialog is shown. The reply comes back
 * through SendCodeRequestHandler. On success it toasts the server message and moves on to account
 * activation. Error replies and load failures show a dialog and leave the form open for another
 * try.
 */
package sy.bank.cbs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;

public class ResetPasswordActivity extends ParentActivity implements View.OnClickListener {

    private static final String TAG = "ResetPasswordActivity_TAG";
    Button mBtnResetPassword;

    /**
     * Each input layout shows the validation error for its own field.
     */
    private TextInputLayout mTiUsername, mTiMobile;
    private EditText mEtUsername, mEtMobile;
    /**
     * Loading sheet that is handed to DataLoader for the time the request runs.
     */
    private BottomSheetDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        init();
    }

    private void init() {
        mPreferencesManager = new SharedPreferencesManager(this);
        mBtnResetPassword = findViewById(R.id.btn_reset_password);

        mTiUsername = findViewById(R.id.ti_username);
        mTiMobile = findViewById(R.id.ti_mobile);

        mEtUsername = findViewById(R.id.et_username);
        mEtMobile = findViewById(R.id.et_mobile);

        mProgress = new BottomSheetDialog(this);
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mBtnResetPassword.setOnClickListener(this);

        mEtUsername.addTextChangedListener(new CustomTextWatcher(mTiUsername));
        mEtMobile.addTextChangedListener(new CustomTextWatcher(mTiMobile));
    }

    /**
     * Checks run in order and stop at the first failure, so only one error is set per attempt. For
     * example, an empty username returns false without the mobile number being checked.
     */
    private Boolean validateInputs(String username, String mobile) {
        if (username.length() == 0) {
            mTiUsername.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (mobile.length() == 0) {
            mTiMobile.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (!mobile.matches("09[0-9]{8}")) {
            mTiMobile.setError(getResources().getString(R.string.not_valid_mobile));
            return false;
        }else return true;
    }

    private void sendCode() {

        // Input is trimmed, so a field holding only spaces counts as empty.
        String username = mEtUsername.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();

        // No request is sent while validation fails.
        if (validateInputs(username, mobile)) {
            String url = WebConfiguration.getUserServer() + "send-activate-code";
            Map<String, String> params = WebServiceParams.getSendActivationCodeParams(username, mobile);

            DataLoader.loadJsonDataPostWithProgress(this, url, new SendCodeRequestHandler(), mProgress, params,
                    Request.Method.POST, TAG);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_reset_password) {
            sendCode();
        }
    }

    /**
     * Receives DataLoader's callbacks for the send-code request.
     */
    private class SendCodeRequestHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            // The activation screen replaces this one, so pressing back does not return to the
            // form.
            Utils.showToast(ResetPasswordActivity.this, message);
            Intent intent = new Intent(ResetPasswordActivity.this, ActivateAccountActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            // The server answered with an error, so its description text is shown.
            Utils.showDialog(ResetPasswordActivity.this, error.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // The request itself failed, so a dialog is shown for the given errorId.
            Utils.showDialog(ResetPasswordActivity.this, errorId);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }
    }
}
