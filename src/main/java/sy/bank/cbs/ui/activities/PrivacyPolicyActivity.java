/*
 * Shows the privacy-policy HTML saved in preferences, with an optional agree button that records
 * approval and opens login. onCreate inflates the layout and wires the views through init.
 * onPostCreate then sets up the toolbar and status bar, and the up arrow closes the screen with a
 * cancelled result.
 */
package sy.bank.cbs.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;

public class PrivacyPolicyActivity extends ParentActivity {

    private static final String TAG = "PrivacyPolicyActivity_TAG";

    SharedPreferencesManager mPreferencesManager;
    private TextView mTvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        init();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The status bar color can only be set from API 21 (Lollipop) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // This relies on the toolbar set just above being the support action bar by now.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.privacy_policy));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns RESULT_CANCELED, so a caller waiting for a result can tell that
        // nothing was approved.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        mPreferencesManager = new SharedPreferencesManager(this);
        mTvPrivacy = findViewById(R.id.tv_privacy_policy);
        Button mBtnAgree = findViewById(R.id.btn_agree);

        // The button is shown when the "display_agree_button" extra is missing or the intent is
        // null, since both default to true.
        boolean showAgreeButton
                = getIntent() != null ? getIntent().getBooleanExtra("display_agree_button", true) : true;
        if (showAgreeButton) mBtnAgree.setVisibility(View.VISIBLE);
        else mBtnAgree.setVisibility(View.GONE);


        mBtnAgree.setOnClickListener(view -> {
            // Approval is stored before login opens, and finish() takes this screen off the back
            // stack.
            mPreferencesManager.setIsPrivacyApproved(true);
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        });

        showData(mPreferencesManager.getPrivacyText());
    }

    private void showData(String text) {
        // From API 24 (N) fromHtml takes a mode flag; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvPrivacy.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            mTvPrivacy.setText(Html.fromHtml(text));
        }
    }
}
