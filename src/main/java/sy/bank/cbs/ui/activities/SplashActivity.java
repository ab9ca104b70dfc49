/*
 * Picks the app's first screen from a server version check and stored flags. onCreate reads the
 * first-visit and privacy flags, then posts the platform and installed version name to
 * "check-mobile-version". The success callback stores the returned MobileVersionInfo and calls
 * displayActivity. That routes to maintenance, a forced-update dialog, intro, privacy policy or
 * login. Error replies and failures only show a dialog, so no next screen opens after them.
 */
package sy.bank.cbs.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Map;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.DataConstants;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.models.CheckAppVersionResponse;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.models.MobileVersionInfo;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;

public class SplashActivity extends ParentActivity {

    private static final String TAG = "SplashActivity_TAG";
    /**
     * Both flags are read once at launch, before the request goes out, and are used later by
     * displayActivity.
     */
    Boolean isFirstVisit, isPrivacyApproved;
    SharedPreferencesManager mPreferencesManager;
    /**
     * Set only by the success callback, just before displayActivity runs.
     */
    private MobileVersionInfo mVersionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferencesManager = new SharedPreferencesManager(this);
        isFirstVisit = mPreferencesManager.getIsFirstVisit();
        isPrivacyApproved = mPreferencesManager.getIsPrivacyApproved();
        checkAppVersion();
    }

    /**
     * The order sets priority: maintenance beats force update, which beats first visit, then
     * privacy approval. A first visit during maintenance still opens MaintenanceActivity. A
     * returning user who already approved lands on LoginActivity.
     */
    private void displayActivity() {

        // Any value other than the matching DataConstants value falls through to the next check.
        if (mVersionInfo.getMaintenance().equals(DataConstants.MAINTENANCE)) {
            Intent intent = new Intent(this, MaintenanceActivity.class);
            startActivity(intent);
            finish();
        } else if (mVersionInfo.getForce_update().equals(DataConstants.FORCE_UPDATE)) {
            displayForceUpdateDialog();
        } else if (isFirstVisit) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            finish();
        } else if (!isPrivacyApproved) {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns the installed versionName, or "1" when the package lookup throws.
     */
    public String getAppVersion() {
        PackageManager manager = this.getPackageManager();
        String appVersion = "1";

        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    private void displayForceUpdateDialog() {
        final AlertDialog dialog = new MaterialAlertDialogBuilder(this).create();

        dialog.setTitle(R.string.dialog_force_update_title);
        dialog.setMessage(getResources().getString(R.string.dialog_force_update_message));

        // The link view is added only when the server sent a URL.
        if (mVersionInfo.getApp_url() != null) {
            final TextView tvAppUrl = new TextView(this);
            tvAppUrl.setGravity(Gravity.CENTER);
            tvAppUrl.setPadding(32, 0, 32, 0);
            if (mVersionInfo.getApp_url() != null)
                tvAppUrl.setText(mVersionInfo.getApp_url());
            // make the URL clickable
            Linkify.addLinks(tvAppUrl, Linkify.WEB_URLS);
            // Linkify turns the URL text into a tappable web link inside the dialog.
            tvAppUrl.setLinksClickable(true);

            // Set the TextView as the dialog's view
            dialog.setView(tvAppUrl);
        }


        // Both buttons end with finish(), so the app does not go on to login after a forced-update
        // prompt.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If the server gave no URL, or no app can open it, nothing opens
                            // and the activity still finishes.
                            if (mVersionInfo.getApp_url() != null)
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionInfo.getApp_url())));
                        } catch (ActivityNotFoundException anfe) {

                        }

                        finish();
                    }
                });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        // Back or a touch outside only dismisses the dialog; neither button listener runs, so the
        // splash stays open and nothing else opens.
        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void checkAppVersion() {
        // Null is passed as the progress dialog, so no loading sheet appears over the splash.
        String url = WebConfiguration.getUserServer() + "check-mobile-version";
        Map<String, String> params = WebServiceParams.getCheckMobileVersionParams("android", getAppVersion());
        // Logs the version name that is sent to the server.
        Log.d("tatweer", getAppVersion());

        DataLoader.loadJsonDataPostWithProgress(this, url, new CheckAppVersionHandler(), null, params,
                Request.Method.POST, TAG);
    }

    private class CheckAppVersionHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject response, String message) {
            // Maps the JSON body onto CheckAppVersionResponse to reach the version info.
            Gson gson = new GsonBuilder().create();
            CheckAppVersionResponse versionResponse = gson.fromJson(response, CheckAppVersionResponse.class);

            mVersionInfo = versionResponse.getMobile_version_info();
            displayActivity();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse error) {
            Utils.showDialog(SplashActivity.this, error.getError_description());
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            Utils.showDialog(SplashActivity.this, errorId);
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String response) {

        }
    }

}
