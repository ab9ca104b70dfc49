/*
 * Logs the user out by calling the server's logout endpoint through DataLoader. On success,
 * signOut clears the stored token and restarts at LoginActivity on a fresh task. On an error
 * response or network failure a dialog is shown and the local token is kept.
 */
package sy.bank.cbs.helpers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;

import sy.bank.cbs.MyApplication;
import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.ui.activities.LoginActivity;

public class SignOutRequester {

    private Activity mActivity;
    /**
     * Stays null when the one-argument constructor is used; Utils.showProgress skips a null
     * dialog, so the request then runs without one.
     */
    private BottomSheetDialog mProgress;


    public SignOutRequester(Activity activity) {
        mActivity = activity;
    }

    public SignOutRequester(Activity activity, BottomSheetDialog progress) {
        mActivity = activity;
        mProgress = progress;
    }


    /**
     * The URL is the user server base plus "logout", sent as a POST with no body and the tag
     * "signOut". Only the success callback leads to signOut.
     */
    public void signOutWithDisconnectToken() {
        Utils.showProgress(mProgress);


        String url = WebConfiguration.getUserServer() + "logout";

        DataLoader.loadJsonDataPostWithProgress(mActivity, url, new SignOutRequestsHandler(),
                mProgress, null, Request.Method.POST, "signOut");

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application, not an
     * activity. CLEAR_TASK empties the back stack, so Back cannot return to a logged-in screen;
     * finish() then closes the calling activity.
     */
    public void signOut() {
        SharedPreferencesManager.clearPreferencesToken(mActivity.getApplicationContext());
        Intent intent = new Intent(mActivity.getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.getInstance().startActivity(intent);
        mActivity.finish();
    }

    /**
     * Inner class, so its callbacks reach mActivity and signOut of the enclosing requester. The
     * login-specific callback is left empty because logout never uses it.
     */
    private class SignOutRequestsHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject json, String message) {
            signOut();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            Utils.showDialog(mActivity, errorResponse.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(mActivity, R.string.error_action_retry);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }
    }
}
