/*
 * Activates an account from a username, an activation code and a new password typed twice.
 * activateAccount trims the four fields, and validateInputs stops at the first bad one and puts
 * its message on that field's TextInputLayout. Only then is the form posted through
 * DataLoader.loadJsonDataPostWithProgress. ActivateRequestHandler shows the server's success
 * message and swaps this screen for LoginActivity, or shows errors in a dialog, while
 * CustomTextWatcher clears field errors as the user types.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;

public class ActivateAccountActivity extends ParentActivity implements View.OnClickListener {


    /**
     * Passed to DataLoader as the Volley request tag.
     */
    private static final String TAG = "ActivateAccountActivity_TAG";
    Button mBtnActivate, mBtnLogin, mBtnResendCode;
    /**
     * Shadows the field of the same name in ParentActivity; init assigns this one, while
     * ParentActivity.onCreate uses its own.
     */
    SharedPreferencesManager mPreferencesManager;
    private BottomSheetDialog mProgress;
    private TextInputLayout mTiUsername, mTiCode, mTiNewPassword, mTiNewPasswordConfirmation;
    private EditText mEtUsername, mEtCode, mEtNewPassword, mEtPasswordConfirmation;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init because every findViewById there depends on it.
        setContentView(R.layout.activity_activate_account);
        init();
    }

    private void init() {
        mPreferencesManager = new SharedPreferencesManager(ActivateAccountActivity.this);

        mBtnActivate = findViewById(R.id.btn_activate);
        mBtnResendCode = findViewById(R.id.btn_resend_code);
        mBtnLogin = findViewById(R.id.btn_login);
        mTiUsername = findViewById(R.id.ti_username);
        mTiCode = findViewById(R.id.ti_code);
        mTiNewPassword = findViewById(R.id.ti_password);
        mTiNewPasswordConfirmation = findViewById(R.id.ti_password_confirmation);

        mEtUsername = findViewById(R.id.et_username);
        mEtCode = findViewById(R.id.et_code);
        mEtNewPassword = findViewById(R.id.et_password);
        mEtPasswordConfirmation = findViewById(R.id.et_password_confirmation);

        // One loading sheet is reused by every request; DataLoader shows and dismisses it.
        mProgress = new BottomSheetDialog(this);
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));

        mBtnActivate.setOnClickListener(this);
        mBtnResendCode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);

        mEtUsername.addTextChangedListener(new CustomTextWatcher(mTiUsername));
        mEtCode.addTextChangedListener(new CustomTextWatcher(mTiCode));
        mEtNewPassword.addTextChangedListener(new CustomTextWatcher(mTiNewPassword));
        mEtPasswordConfirmation.addTextChangedListener(new CustomTextWatcher(mTiNewPasswordConfirmation));


    }

    /**
     * Checks run in a fixed order and return at the first failure, so at most one field shows an
     * error at a time. Example: username "u1", code "1234" and password "abc123" fail the pattern
     * for lacking any of @#$%, marking the password field; "abc12@" passes, and so does a
     * confirmation equal to it.
     */
    private Boolean validateInputs(String username, String code, String newPassword, String newPasswordConfirmation) {

        Pattern pattern;
        Matcher matcher;
        // 6-12 characters with at least one digit and one of @#$%
        final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[@#$%]).{6,12})";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        // matches() needs the whole string to fit, so 13 characters fail even with a digit and a
        // symbol; the matcher is built here but consulted only once the password is non-empty.
        matcher = pattern.matcher(newPassword);

        if (username.length() == 0) {
            mTiUsername.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (code.length() == 0) {
            mTiCode.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (newPassword.length() == 0) {
            mTiNewPassword.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (!matcher.matches()) {
            mTiNewPassword.setError(getResources().getString(R.string.not_valid_password));
            return false;
        } else if (newPasswordConfirmation.length() == 0) {
            mTiNewPasswordConfirmation.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (!newPassword.equals(newPasswordConfirmation)) {
            mTiNewPasswordConfirmation.setError(getResources().getString(R.string.passwords_not_match));
            return false;
        }
        return true;
    }

    private void activateAccount() {

        // All four values are trimmed, so spaces typed around the password are not part of it or
        // of the comparison.
        String username = mEtUsername.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String newPassword = mEtNewPassword.getText().toString().trim();
        String newPasswordConfirmation = mEtPasswordConfirmation.getText().toString().trim();


        if (validateInputs(username, code, newPassword, newPasswordConfirmation)) {
            // The endpoint name is appended to the base returned by
            // WebConfiguration.getUserServer().
            String url = WebConfiguration.getUserServer() + "activate-user-account";

            // Argument order here is username, password, confirmation, then code.
            Map<String, String> params = WebServiceParams.getActivateAccountParams(username, newPassword, newPasswordConfirmation, code);

            // Nothing is sent when validation fails, so the progress sheet appears only on this
            // path.
            DataLoader.loadJsonDataPostWithProgress(ActivateAccountActivity.this, url, new ActivateRequestHandler(), mProgress
                    , params, Request.Method.POST, TAG);

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_activate:
                activateAccount();
                break;
            case R.id.btn_resend_code:
                break;
            case R.id.btn_login:
                // finish() removes this screen, so Back from LoginActivity does not return here.
                startActivity(new Intent(ActivateAccountActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Listener for the activation request; its login success method is never reached, because
     * loadJsonDataPostWithProgress does not call it.
     */
    private class ActivateRequestHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String successMessage) {

            // The data object is ignored; the envelope's message is shown as a toast before moving
            // to login.
            Utils.showToast(ActivateAccountActivity.this, successMessage);
            startActivity(new Intent(ActivateAccountActivity.this, LoginActivity.class));
            finish();
        }


        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // DataLoader copies the server message into error_description, so that message is what
            // the dialog shows.
            Utils.showDialog(ActivateAccountActivity.this, errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorMessageId) {
            // errorMessageId is a string resource such as error_connection or error_parse.
            Utils.showDialog(ActivateAccountActivity.this, errorMessageId);
        }


        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }
    }
}
