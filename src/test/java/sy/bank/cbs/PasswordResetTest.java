/*
 * Tests of password recovery: login's forgot-password button opens reset. Reset sends a code and
 * starts activation. Activation sets a new password and returns to login, where that password
 * signs in. The second test walks through each refusal: a malformed mobile, a mobile that does not
 * match the user, a weak password, a mismatched confirmation and a wrong code.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sy.bank.cbs.ui.activities.ActivateAccountActivity;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.activities.LoginActivity;
import sy.bank.cbs.ui.activities.ResetPasswordActivity;

public class PasswordResetTest extends StubTest {

    /**
     * This value passes the app's password rules, while "abcdef1" below is refused.
     */
    private static final String NEW_PASSWORD = "New@2024";

    @Test
    public void activationCodeSetsANewPasswordThatSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forgot_password).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_username, USERNAME);
        type(reset, R.id.et_mobile, "0911111111");
        reset.findViewById(R.id.btn_reset_password).performClick();
        // A successful reset starts activation and shows the server's message as a toast.
        Intent next = Ui.waitFor(() -> shadowOf(reset).getNextStartedActivity());
        assertEquals(ActivateAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("An activation code was sent to your mobile number.", ShadowToast.getTextOfLatestToast());

        ActivateAccountActivity activate = Robolectric.buildActivity(ActivateAccountActivity.class, next).setup().get();
        type(activate, R.id.et_username, USERNAME);
        // The stub keeps the last code it sent, so the right code can be typed.
        type(activate, R.id.et_code, server.lastCode());
        type(activate, R.id.et_password, NEW_PASSWORD);
        type(activate, R.id.et_password_confirmation, NEW_PASSWORD);
        activate.findViewById(R.id.btn_activate).performClick();
        // Activation returns to login, and that intent is used to build the next login screen.
        Intent back = Ui.waitFor(() -> shadowOf(activate).getNextStartedActivity());
        assertEquals("Your account is activated; sign in with the new password.", ShadowToast.getTextOfLatestToast());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        type(again, R.id.et_username, USERNAME);
        type(again, R.id.et_password, NEW_PASSWORD);
        again.findViewById(R.id.btn_login).performClick();
        Intent home = Ui.waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void badMobileWeakOrMismatchedPasswordAndWrongCodeAreRefused() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.et_username, USERNAME);
        // This number is refused locally: a field error appears and no dialog opens. The next
        // number is well formed but does not match the user, so the server's refusal shows as a
        // dialog.
        type(reset, R.id.et_mobile, "0811111111");
        reset.findViewById(R.id.btn_reset_password).performClick();
        assertEquals(reset.getString(R.string.not_valid_mobile), error(reset, R.id.ti_mobile));
        assertNull(ShadowDialog.getLatestDialog());
        type(reset, R.id.et_mobile, "0922222222");
        reset.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("The username and mobile number do not match.", Ui.dialogMessage());

        ActivateAccountActivity activate = Robolectric.buildActivity(ActivateAccountActivity.class).setup().get();
        type(activate, R.id.et_username, USERNAME);
        type(activate, R.id.et_code, "000000");
        type(activate, R.id.et_password, "abcdef1");
        // The checks run in order: password strength, then the confirmation match, and only then
        // the server's check of the code.
        activate.findViewById(R.id.btn_activate).performClick();
        assertEquals(activate.getString(R.string.not_valid_password), error(activate, R.id.ti_password));
        type(activate, R.id.et_password, NEW_PASSWORD);
        type(activate, R.id.et_password_confirmation, NEW_PASSWORD + "x");
        activate.findViewById(R.id.btn_activate).performClick();
        assertEquals(activate.getString(R.string.passwords_not_match), error(activate, R.id.ti_password_confirmation));
        type(activate, R.id.et_password_confirmation, NEW_PASSWORD);
        activate.findViewById(R.id.btn_activate).performClick();
        assertEquals("The activation code is incorrect.", Ui.dialogMessage());
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String error(Activity activity, int layout) {
        // String.valueOf turns a missing error into the text "null", so this helper never returns
        // null.
        return String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError());
    }
}
