/*
 * Hosts a menu screen whose buttons navigate within the navigation graph, open the privacy policy
 * activity, switch the app language or sign the user out. init runs from onViewCreated. It binds
 * all six buttons to the single onClick dispatcher and builds the loading bottom sheet that
 * sign-out later receives. A stored token decides whether the profile and sign-out entries are
 * shown. The language path goes from changeLanguage to setLocale, which saves the choice, updates
 * the resource configuration and relaunches HomeActivity.
 */
package sy.bank.cbs.ui.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.SignOutRequester;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.activities.ParentActivity;
import sy.bank.cbs.ui.activities.PrivacyPolicyActivity;

public class MoreFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "MoreFeatureFragment_TAG";

    /**
     * Every one of these buttons routes to this fragment's onClick, which switches on the clicked
     * view's id.
     */
    private Button mBtnProfile, mBtnLanguage, mBtnContactUs, mBtnAboutApp, mBtnPrivacy, mBtnLogout;

    /**
     * Created in init, so it stays null until onViewCreated has run; setLocale and the token check
     * both depend on it.
     */
    private SharedPreferencesManager mPreferencesManager;
    /**
     * Loading sheet built once in init and passed to SignOutRequester when the user confirms
     * sign-out.
     */
    private BottomSheetDialog mProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    @SuppressLint("RestrictedApi")
    private void init(View v) {
        mPreferencesManager = new SharedPreferencesManager(getActivity());

        // The host is cast to ParentActivity so the layout's toolbar becomes its action bar; a
        // host of any other type throws ClassCastException here.
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        ((ParentActivity) getActivity()).setSupportActionBar(toolbar);
        ((ParentActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_more);

        mBtnProfile = v.findViewById(R.id.btn_profile);
        mBtnLanguage = v.findViewById(R.id.btn_language);
        mBtnContactUs = v.findViewById(R.id.btn_contact_us);
        mBtnAboutApp = v.findViewById(R.id.btn_about_app);
        mBtnPrivacy = v.findViewById(R.id.btn_privacy);
        mBtnLogout = v.findViewById(R.id.btn_logout);
        mBtnAboutApp = v.findViewById(R.id.btn_about_app);

        // Only the content view is set here; the sheet is shown and dismissed by the code it is
        // handed to.
        mProgress = new BottomSheetDialog(getActivity());
        View viewProgress = getLayoutInflater().inflate(R.layout.dialog_loading, null);
        mProgress.setContentView(viewProgress);

        mBtnProfile.setOnClickListener(this);
        mBtnLanguage.setOnClickListener(this);
        mBtnContactUs.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
        mBtnPrivacy.setOnClickListener(this);
        mBtnAboutApp.setOnClickListener(this);

        // A null token is treated as a guest session, so the profile and sign-out entries are
        // hidden and their click cases can only run for a signed-in user. Both branches set
        // visibility explicitly, so the view always reflects the token read at this moment.
        if (mPreferencesManager.getToken() == null) {
            mBtnProfile.setVisibility(View.GONE);
            mBtnLogout.setVisibility(View.GONE);
        } else {
            mBtnProfile.setVisibility(View.VISIBLE);
            mBtnLogout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a language code such as "ar" or "en", then restarts the home screen so its views are
     * inflated again with the updated resources.
     */
    public void setLocale(String lang) {
        // The choice is saved before the check below, so it is stored even when the configuration
        // update is skipped.
        mPreferencesManager.setLanguage(lang);
        Resources res = getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        String currentLanguage = conf.locale.getDisplayLanguage();
        DisplayMetrics dm = res.getDisplayMetrics();
        // An empty code skips the configuration change, but the restart below still runs.
        if (!lang.equals("") && !currentLanguage.equals(lang)) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            // Setting the layout direction from the same locale lets a right-to-left language such
            // as "ar" flip the layout as well as the strings.
            conf.setLayoutDirection(new Locale(lang));
            conf.setLocale(locale);
            res.updateConfiguration(conf, dm);
        }
        // CLEAR_TOP removes activities stacked above an existing HomeActivity instance, and
        // finishing the current activity keeps the old-language screen from staying on the back
        // stack.
        Intent i = new Intent(getActivity(), HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().finish();
    }

    @SuppressLint("RestrictedApi")
    private void changeLanguage() {
        final AlertDialog changeLanguageDialog;
        changeLanguageDialog = new MaterialAlertDialogBuilder(getActivity()).create();
        changeLanguageDialog.setTitle(getString(R.string.dialog_change_language_title));
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_change_language, null);
        TextView tvAr = dialogLayout.findViewById(R.id.tv_ar);
        TextView tvEn = dialogLayout.findViewById(R.id.tv_en);
        changeLanguageDialog.setView(dialogLayout);

        tvAr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setLocale("ar");
                changeLanguageDialog.dismiss();
            }
        });

        tvEn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setLocale("en");
                changeLanguageDialog.dismiss();
            }
        });

        changeLanguageDialog.setCancelable(true);
        changeLanguageDialog.setCanceledOnTouchOutside(true);
        changeLanguageDialog.show();
    }

    @SuppressLint("RestrictedApi")
    private void displayLogoutDialog() {
        final AlertDialog logoutDialog;
        logoutDialog = new MaterialAlertDialogBuilder(getActivity()).create();
        logoutDialog.setCancelable(true);
        logoutDialog.setTitle(getString(R.string.dialog_sign_out_title));
        logoutDialog.setMessage(getString(R.string.dialog_sign_out_body));

        logoutDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                getString(R.string.btn_continue_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The requester gets the host activity and the shared loading sheet, so
                        // progress can be shown while the token is disconnected.
                        SignOutRequester signOutRequester =
                                new SignOutRequester(getActivity(), mProgress);
                        signOutRequester.signOutWithDisconnectToken();
                    }
                });
        logoutDialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        logoutDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The controller is looked up from the clicked view's ancestors before the switch, even
        // for the cases that do not navigate.
        NavController controller = Navigation.findNavController(view);
        switch (view.getId()) {
            case R.id.btn_profile:
                controller.navigate(R.id.action_moreFragment_to_profileFragment);
                break;
            case R.id.btn_language:
                changeLanguage();
                break;
            case R.id.btn_contact_us:
                controller.navigate(R.id.action_moreFragment_to_contactUsFragment);
                break;
            case R.id.btn_privacy:
                Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                // The privacy screen is opened with the display_agree_button flag set to false.
                intent.putExtra("display_agree_button", false);
                startActivity(intent);
                break;
            case R.id.btn_about_app:
                controller.navigate(R.id.action_moreFragment_to_aboutAppFragment);
                break;
            case R.id.btn_logout:
                displayLogoutDialog();
                break;
        }
    }
}
