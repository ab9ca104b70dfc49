/*
 * Tests of the More tab for a signed-in user: signing out, an unauthorised reply, switching
 * language, the about screen and the privacy policy. The more helper selects the tab through the
 * bottom navigation and returns the fragment's view. Sign-out and the unauthorised case must both
 * start login on a cleared task with no stored token.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.activities.LoginActivity;
import sy.bank.cbs.ui.activities.PrivacyPolicyActivity;
import sy.bank.cbs.ui.fragments.AboutAppFragment;
import sy.bank.cbs.ui.fragments.MoreFragment;

public class MoreScreenTest extends StubTest {

    /**
     * Masking the intent's flags with this value requires both flags while allowing any others.
     */
    private static final int CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Test
    public void signOutEndsTheSessionAndOpensLoginOnAClearedTask() {
        HomeActivity home = signIn();
        more(home).findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The supplier gives null until the activity has started another one.
        Intent login = Ui.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(CLEARED_TASK, login.getFlags() & CLEARED_TASK);
        assertNull(new SharedPreferencesManager(home).getToken());
        assertTrue(home.isFinishing());
    }

    @Test
    public void unauthorisedReplyToASignedInCallSignsOut() {
        HomeActivity home = signIn();
        // The stored token is swapped for another. The accounts call made by the tab switch then
        // gets the unauthorised reply, which signs the user out with a toast.
        new SharedPreferencesManager(home).setToken("expired-token");
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.myAccountsFragment);

        Intent login = Ui.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(CLEARED_TASK, login.getFlags() & CLEARED_TASK);
        assertEquals(home.getString(R.string.error_log_out), ShadowToast.getTextOfLatestToast());
        assertNull(new SharedPreferencesManager(home).getToken());
    }

    @Test
    public void arabicRestartsHomeRightToLeftAndHoldsOnTheNextStart() {
        HomeActivity home = signIn();
        more(home).findViewById(R.id.btn_language).performClick();
        // Picking Arabic stores "ar" and finishes the current home screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ar).performClick();
        assertTrue(home.isFinishing());
        assertEquals("ar", new SharedPreferencesManager(home).getLanguage());

        // Home is rebuilt from the restart intent to check the Arabic tab title and the
        // right-to-left layout.
        HomeActivity arabic = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("المزيد", ((BottomNavigationView) arabic.findViewById(R.id.navigation))
                .getMenu().findItem(R.id.moreFragment).getTitle().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());

        // The device locale is set to English, so an Arabic login screen proves the stored
        // language wins on the next start.
        RuntimeEnvironment.setQualifiers("en");
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("تسجيل الدخول", ((TextView) next.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, next.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void aboutShowsTheVersionLabel() {
        HomeActivity home = signIn();
        more(home).findViewById(R.id.btn_about_app).performClick();
        View about = Ui.screen(home, AboutAppFragment.class).getView();
        // The version is shown with a leading V.
        assertEquals("V1.13.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void privacyFromMoreIsReadOnlyAndUpClosesIt() {
        HomeActivity home = signIn();
        more(home).findViewById(R.id.btn_privacy).performClick();
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Opened from More, the agree button is hidden, so the policy can only be read.
        assertEquals(View.GONE, privacy.findViewById(R.id.btn_agree).getVisibility());
        // The up button, android.R.id.home, finishes the activity.
        shadowOf(privacy).clickMenuItem(android.R.id.home);
        assertTrue(privacy.isFinishing());
    }

    /** Opens the More tab and gives its view. */
    private static View more(HomeActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.moreFragment);
        return Ui.screen(home, MoreFragment.class).getView();
    }
}
