/*
 * These tests check LoginActivity against the stub server: a wrong then a right password, error
 * replies without the usual body, the required-field checks, and the guest path. Robolectric
 * records activities started by a click but does not run them. So each test reads the recorded
 * intent with getNextStartedActivity and builds the next activity from it. A successful sign-in
 * shows as a started HomeActivity plus a token in SharedPreferencesManager.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.activities.LoginActivity;
import sy.bank.cbs.ui.fragments.MoreFragment;
import sy.bank.cbs.ui.fragments.MyAccountsFragment;

public class LoginActivityTest extends StubTest {

    @Test
    public void goodPasswordOpensHomeWithTokenAndWrongOneShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        // The wrong password gets the server's message in a dialog, and the same activity is used
        // for the retry.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("The username or password is incorrect.", Ui.dialogMessage());

        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // The reply arrives later, so this polls until HomeActivity's intent is recorded.
        Intent next = Ui.waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(new SharedPreferencesManager(login).getToken());
    }

    @Test
    public void errorReplyWithoutTheUsualErrorBodyShowsAMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);

        // Every request now gets this status and body. An HTML body falls back to error_server.
        answerEveryRequest(502, "<html><body>Bad Gateway</body></html>");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.error_server), Ui.dialogMessage());

        // The earlier dialog is dismissed so the next check reads the dialog from the next
        // attempt.
        ShadowDialog.getLatestDialog().dismiss();
        // A body that is only a newline also falls back to error_server.
        answerEveryRequest(500, "\n");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.error_server), Ui.dialogMessage());

        ShadowDialog.getLatestDialog().dismiss();
        // A JSON body with error_description has its text shown as it is.
        answerEveryRequest(401, "{\"error_description\":\"Sign in again.\"}");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Sign in again.", Ui.dialogMessage());
    }

    @Test
    public void emptyUsernameOrPasswordIsRequiredAndNothingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String required = login.getString(R.string.error_required);
        // With both fields empty, only the username gets the required error.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(required, String.valueOf(((TextInputLayout) login.findViewById(R.id.ti_username)).getError()));

        ((EditText) login.findViewById(R.id.et_username)).setText(USERNAME);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(required, String.valueOf(((TextInputLayout) login.findViewById(R.id.ti_password)).getError()));
        // No dialog ever appeared, so no reply reached the screen.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void guestSkipsSignInAndSigningInFromAccountsTabReturnsThere() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Skip starts HomeActivity without storing a token.
        login.findViewById(R.id.btn_skip).performClick();
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertNull(new SharedPreferencesManager(login).getToken());
        BottomNavigationView tabs = guest.findViewById(R.id.navigation);
        // As a guest, More hides the profile and logout rows.
        tabs.setSelectedItemId(R.id.moreFragment);
        View more = Ui.screen(guest, MoreFragment.class).getView();
        assertEquals(View.GONE, more.findViewById(R.id.btn_profile).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.btn_logout).getVisibility());

        tabs.setSelectedItemId(R.id.myAccountsFragment);
        // A guest's My accounts tab offers btn_login, which starts LoginActivity.
        Ui.screen(guest, MyAccountsFragment.class).getView().findViewById(R.id.btn_login).performClick();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(guest).getNextStartedActivity()).setup().get();
        ((EditText) again.findViewById(R.id.et_username)).setText(USERNAME);
        ((EditText) again.findViewById(R.id.et_password)).setText(PASSWORD);
        again.findViewById(R.id.btn_login).performClick();
        Intent home = Ui.waitFor(() -> shadowOf(again).getNextStartedActivity());
        // The HomeActivity built from the sign-in intent opens on My accounts, the tab the guest
        // left from.
        Ui.screen(Robolectric.buildActivity(HomeActivity.class, home).setup().get(), MyAccountsFragment.class);
    }
}
