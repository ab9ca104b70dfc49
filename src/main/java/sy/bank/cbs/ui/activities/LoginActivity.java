/*
 * Signs a user in. Entering the screen clears the stored token, and logIn trims and checks the two
 * fields before sending the form through DataLoader.loadJsonDataPostWithProgressLogin. On success
 * LoginRequestHandler reads the access token from the raw body, stores it for later requests and
 * opens HomeActivity, and server errors and failures show in dialogs. The other buttons lead to
 * account activation, password reset, or HomeActivity without signing in, and each finishes this
 * screen.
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.TokenData;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;
import sy.bank.cbs.ui.Widgets.CustomTextWatcher;

public class LoginActivity extends ParentActivity implements View.OnClickListener {


    private static final String TAG = "LoginActivity_TAG";
    /**
     * Marker from the launching intent, read in init and forwarded to HomeActivity by the success
     * handler.
     */
    private String fromActivity;
    private TextInputLayout mTiUsername, mTiPassword;
    private EditText mEtUsername, mEtPassword;
    private BottomSheetDialog mProgress;
    Button mBtnLogin, mBtnForgotPassword, mBtnActivateAccount, mBtnSkip;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shadows ParentActivity's field of the same name; init assigns this one.
     */
    SharedPreferencesManager mPreferencesManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();

    }

    private void init() {

        fromActivity = getIntent().getStringExtra("from_activity");

        // Clears the stored token on every entry, before any request; in this activity only a
        // successful login stores a new one.
        SharedPreferencesManager.clearPreferencesToken(LoginActivity.this);
        mPreferencesManager = new SharedPreferencesManager(LoginActivity.this);

        mBtnLogin = findViewById(R.id.btn_login);
        mBtnForgotPassword = findViewById(R.id.btn_forgot_password);
        mBtnActivateAccount = findViewById(R.id.btn_activate_account);
        mBtnSkip = findViewById(R.id.btn_skip);
        mTiUsername = findViewById(R.id.ti_username);
        mTiPassword = findViewById(R.id.ti_password);
        mEtUsername = findViewById(R.id.et_username);
        mEtPassword = findViewById(R.id.et_password);
        mProgress = new BottomSheetDialog(this);
        mProgress.setContentView(getLayoutInflater().inflate(R.layout.dialog_loading, null));


        mBtnLogin.setOnClickListener(this);
        mBtnForgotPassword.setOnClickListener(this);
        mBtnActivateAccount.setOnClickListener(this);
        mBtnSkip.setOnClickListener(this);
        mEtUsername.addTextChangedListener(new CustomTextWatcher(mTiUsername));
        mEtPassword.addTextChangedListener(new CustomTextWatcher(mTiPassword));


    }

    /**
     * Only emptiness is checked, username first; unlike activation, no password pattern applies
     * here.
     */
    private Boolean validateInputs(String username, String password) {

        if (username.length() == 0) {
            mTiUsername.setError(getResources().getString(R.string.error_required));
            return false;
        } else if (password.length() == 0) {
            mTiPassword.setError(getResources().getString(R.string.error_required));
            return false;
        }
        return true;
    }

    private void logIn() {

        // Both values are trimmed before checking and sending.
        String username = mEtUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();

        //Validate inputs
        if (validateInputs(username, password)) {


            String url = WebConfiguration.getUserServer() + "login";

            Map<String, String> params = WebServiceParams.getLoginParams(username, password);

            // The login variant hands back the raw body and sends no lang or Authorization header.
            DataLoader.loadJsonDataPostWithProgressLogin(LoginActivity.this, url, new LoginRequestHandler(), mProgress
                    , params, Request.Method.POST, TAG);

        }
    }


    private class LoginRequestHandler implements DataLoader.OnJsonDataLoadedListener {


        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

            Gson gson = new GsonBuilder().create();
            // DataLoader calls this only with a non-empty body, which is read as TokenData; only
            // its access token is kept.
            TokenData tokenData = gson.fromJson(response, TokenData.class);

            // DataLoader.loadJsonDataPostWithProgress reads this token when building headers and
            // sends it as "Bearer <token>" on later requests.
            mPreferencesManager.setToken(tokenData.getAccess_token());

            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);

            // The marker is passed on only when it arrived as "login", which makes HomeActivity
            // open the accounts tab.
            if(null!=fromActivity)
                if(fromActivity.equals("login"))
                    intent.putExtra("from_activity", "login");

            startActivity(intent);

            // Finishing removes login from the back stack, so Back from HomeActivity does not
            // return here.
            finish();
        }

        /**
         * Never called by the login loader, which uses onJsonDataLoadedSuccessfullyLogin instead.
         */
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String successMessage) {

        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Reached for HTTP errors other than 403 whose body parses, including a 401 without
            // the invalid-token text.
            Utils.showDialog(LoginActivity.this, errorResponse.getError_description());

        }

        @Override
        public void onJsonDataLoadingFailure(int errorMessageId) {

            // Covers 403, timeouts, connection loss and unreadable error bodies, each given as a
            // string resource id.
            Utils.showDialog(LoginActivity.this, errorMessageId);
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_activate_account:
                startActivity(new Intent(LoginActivity.this, ActivateAccountActivity.class));
                finish();
                break;
            case R.id.btn_skip:
                // Opens HomeActivity without any login request, after init has already cleared the
                // token.
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
                break;
            case R.id.btn_login:
                logIn();
                break;
            case R.id.btn_forgot_password:
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                finish();
                break;
        }
    }
}
