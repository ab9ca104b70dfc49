/*
 * Tests the money transfer form opened from the first card of a signed-in user, against the
 * server's transfer, OTP and account handling. A transfer goes: fill the form, then tap Transfer,
 * which requests a one-time code and opens a confirm dialog, then type the code the server kept
 * (server.lastCode()) and confirm. Results are read both from the screen and from the server's
 * live data. Helpers fill the form, wait for the confirm dialog, send a code and read a balance;
 * home holds the activity signIn opens, for the snackbar and mini-statement steps.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sy.bank.cbs.MyAccountsTest.openAccount;
import static sy.bank.cbs.Ui.row;
import static sy.bank.cbs.Ui.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.TransferMoneyFragment;

public class TransferMoneyTest extends StubTest {

    /**
     * The source and destination card numbers; the tests assert balance(0) and balance(1) as the
     * balances of these two accounts.
     */
    private static final String FROM = "4000123412341234";
    private static final String TO = "4000123412345678";

    private HomeActivity home;

    @Test
    public void transferWithOtpMovesMoneyAndFeeAndShowsOnMiniStatement() {
        View form = openTransfer();
        // The form opens with the source card already filled in.
        assertEquals(FROM, text(form, R.id.et_from));
        fill(form, "123", TO, "10000");
        AlertDialog confirm = confirm(form);
        // For 10000, 1 percent is 100, below the 500 minimum, so the fee is 500 and the source
        // needs 10500 in funds.
        assertEquals("The transfer fee is 1 percent of the amount (500 SYP at least)", text(confirm.getWindow().getDecorView(), R.id.tv_cost));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // no code typed
        // Confirming with an empty code keeps the dialog open and shows the required error instead
        // of sending.
        assertTrue(confirm.isShowing());
        assertEquals("This field is required", String.valueOf(((TextInputLayout) confirm.findViewById(R.id.ti_otp)).getError()));
        // lastCode is the OTP the server issued for the request that the Transfer tap sent.
        send(confirm, server.lastCode());

        TextView snackbar = Ui.waitFor(() -> home.findViewById(com.google.android.material.R.id.snackbar_text));
        // The snackbar shows the server's reply message, with both amounts to two decimals.
        assertEquals("Transferred 10000.00 SYP to " + TO + "; fee 500.00 SYP.", snackbar.getText().toString());
        // After a success, the form's Transfer button is disabled.
        assertFalse(form.findViewById(R.id.btn_transfer).isEnabled());
        // 1500000.00 less 10000 and the 500 fee gives 1489500.00, and the destination gains 10000
        // to reach 15000.00.
        assertEquals("1489500.00", balance(0));
        assertEquals("15000.00", balance(1));

        // The snackbar's action opens the account's mini statement.
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        RecyclerView statement = AccountDetailsTest.openMiniStatement(home);
        // The server lists transactions latest first. The fee line is recorded after the transfer
        // line, with an equal or later date and a higher line number, so it is row 0 and carries
        // the final balance.
        assertEquals("1489500.00", text(row(statement, 0), R.id.tv_balance));
        assertEquals("Transfer fee", text(row(statement, 0), R.id.tv_operation_name));
        assertEquals("-500.00", text(row(statement, 0), R.id.tv_amount));
        assertEquals("Transfer to " + TO, text(row(statement, 1), R.id.tv_operation_name));
        assertEquals("-10000.00", text(row(statement, 1), R.id.tv_amount));
    }

    @Test
    public void formRefusesMissingFieldsSameAccountAndNoAmountWithoutSending() {
        View form = openTransfer();
        // Counting the shown dialogs first lets the last assert prove that no refused tap opened a
        // confirm dialog, which only follows an OTP request.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((EditText) form.findViewById(R.id.et_from)).setText("");
        // Each tap shows the first failing check, in this order: source, CVV2, destination,
        // destination equal to source, amount, and amount above zero. fill always sets the source
        // again, so only the first check has an empty source.
        assertRefused(form, R.id.ti_from, "This field is required");
        fill(form, "", "", "");
        assertRefused(form, R.id.ti_cvv2, "This field is required");
        fill(form, "123", "", "");
        assertRefused(form, R.id.ti_to, "This field is required");
        fill(form, "123", FROM, "");
        assertRefused(form, R.id.ti_to, "The destination must differ from the source");
        fill(form, "123", TO, "");
        assertRefused(form, R.id.ti_amount, "This field is required");
        fill(form, "123", TO, "0");
        assertRefused(form, R.id.ti_amount, "The amount must be greater than zero");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void wrongCvv2OrCodeShowsTheServerMessageAndMovesNothing() {
        View form = openTransfer();
        // The server checks the CVV2 before it uses the code, so 999 fails with the card message.
        fill(form, "999", TO, "10000");
        send(confirm(form), server.lastCode());
        assertEquals("The card number or CVV2 is incorrect.", Ui.dialogMessage());
        // Dismissing the error dialog keeps it from matching the next confirm or message wait.
        ShadowDialog.getLatestDialog().dismiss();

        fill(form, "123", TO, "10000");
        // Appending a digit gives a seven-digit code, which never equals the server's six-digit
        // one.
        send(confirm(form), server.lastCode() + "0");
        assertEquals("The one-time code is incorrect or was already used.", Ui.dialogMessage());
        // Neither failure moved money, and the form can still be sent.
        assertEquals("1500000.00", balance(0));
        assertTrue(form.findViewById(R.id.btn_transfer).isEnabled());
    }

    /** Signs in, opens the first card and its transfer tile. */
    private View openTransfer() {
        home = signIn();
        openAccount(home, 0).findViewById(R.id.v_transfer_money).performClick();
        return Ui.screen(home, TransferMoneyFragment.class).requireView();
    }

    /**
     * Sets all four fields, the source always to FROM; an empty string clears a field.
     */
    private static void fill(View form, String cvv2, String to, String amount) {
        ((EditText) form.findViewById(R.id.et_from)).setText(FROM);
        ((EditText) form.findViewById(R.id.et_cvv2)).setText(cvv2);
        ((EditText) form.findViewById(R.id.et_to)).setText(to);
        ((EditText) form.findViewById(R.id.et_amount)).setText(amount);
    }

    /**
     * String.valueOf turns a null error into "null", so a field with no error fails the compare.
     */
    private static void assertRefused(View form, int field, String error) {
        form.findViewById(R.id.btn_transfer).performClick();
        assertEquals(error, String.valueOf(((TextInputLayout) form.findViewById(field)).getError()));
    }

    /** Taps Transfer and waits for the confirm dialog that the OTP request opens. */
    private static AlertDialog confirm(View form) {
        form.findViewById(R.id.btn_transfer).performClick();
        // The latest dialog counts only when it is showing and holds the OTP field, so an error
        // dialog or a dismissed confirm dialog is skipped.
        return Ui.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.et_otp) != null ? (AlertDialog) dialog : null;
        });
    }

    /**
     * Types the code and taps confirm; the tests then read the result from the snackbar, the
     * server data or an error dialog.
     */
    private static void send(AlertDialog confirm, String code) {
        ((EditText) confirm.findViewById(R.id.et_otp)).setText(code);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String balance(int account) {
        // Reads the balance string from the server's live data, which each transfer updates.
        return server.data().getAsJsonArray("accounts").get(account).getAsJsonObject().get("balance").getAsString();
    }
}
