/*
 * Robolectric tests of an account's details screen, driven through the views after signing in with
 * signIn from StubTest and opening an account by position with MyAccountsTest helpers. They check
 * the message shown for an account with no e-services, which tiles open their screens depending on
 * whether the service is active, and the fee dialogs shown before the balance inquiry and the mini
 * statement, followed by what appears after Continue. Each test signs in afresh from a new
 * HomeActivity.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static sy.bank.cbs.MyAccountsTest.accountDetails;
import static sy.bank.cbs.MyAccountsTest.openAccount;
import static sy.bank.cbs.Ui.row;
import static sy.bank.cbs.Ui.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.AccountDetailsFragment;
import sy.bank.cbs.ui.fragments.GeneralHousingEstablishmentFragment;
import sy.bank.cbs.ui.fragments.MiniTransferFragment;

public class AccountDetailsTest extends StubTest {

    @Test
    public void bankAccountHasNoEServicesAndNoRetry() {
        // The account at position 2 shows the error holder with a fixed message and no action
        // button.
        View screen = openAccount(signIn(), 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_holder).getVisibility());
        assertEquals("E-services are not available for this account.", text(screen, R.id.tv_error));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_error_action).getVisibility());
    }

    @Test
    public void tileOpensItsScreenOnlyWhenItsServiceIsActive() {
        HomeActivity home = signIn();
        View card = openAccount(home, 0);   // every service ACTIVE, general housing (16) too
        assertEquals("Card number", text(card, R.id.tv_title));
        assertEquals("4000123412341234", text(card, R.id.tv_account_number));
        // An active tile must switch the home activity to the general housing screen; Ui.screen
        // checks which fragment is shown.
        card.findViewById(R.id.v_general_housing_establishment).performClick();
        Ui.screen(home, GeneralHousingEstablishmentFragment.class);

        // The first back returns to account details, which accountDetails confirms; the second
        // leaves that screen, so openRow can pick another account.
        home.onBackPressed();
        accountDetails(home);
        home.onBackPressed();
        card = MyAccountsTest.openRow(home, 1);   // transfer INACTIVE, no general housing
        card.findViewById(R.id.v_transfer_money).performClick();
        assertEquals("This operation is not active for this account.", Ui.dialogMessage());
        // The first dialog is closed so that the next Ui.dialogMessage reads the dialog from the
        // second tile, not the first one.
        ShadowDialog.getLatestDialog().dismiss();
        card.findViewById(R.id.v_general_housing_establishment).performClick();
        assertEquals("This operation is not active for this account.", Ui.dialogMessage());
        // Tapping inactive tiles leaves the user on the account details screen.
        Ui.screen(home, AccountDetailsFragment.class);
    }

    @Test
    public void balanceInquiryShowsItsCostThenTheBalance() {
        openAccount(signIn(), 0).findViewById(R.id.v_balance_inquiry).performClick();
        assertEquals("The operation fee is 0 SYP", Ui.dialogMessage());
        continueDialog();
        // The balance dialog only appears after the reply, so the supplier returns null until the
        // latest dialog is showing and holds tv_balance.
        TextView balance = Ui.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.tv_balance) : null;
        });
        assertEquals("1500000.00 SYP", balance.getText().toString());
    }

    @Test
    public void miniStatementShowsItsCostThenTheAccountAndLatestTransactionsFirst() {
        HomeActivity home = signIn();
        openAccount(home, 0);
        RecyclerView list = openMiniStatement(home);
        // The first row combines the account header (number and balance) with the newest
        // transaction; later rows hide the header, as row 1 shows.
        View first = row(list, 0);
        assertEquals("4000123412341234", text(first, R.id.tv_account_number));
        assertEquals("1500000.00", text(first, R.id.tv_balance));
        assertEquals("ATM withdrawal", text(first, R.id.tv_operation_name));
        assertEquals("2024-05-12 09:05:00", text(first, R.id.tv_date));
        assertEquals("-50000.00", text(first, R.id.tv_amount));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.v_header).getVisibility());
        assertEquals("Salary", text(row(list, 1), R.id.tv_operation_name));
        assertEquals("POS purchase", text(row(list, 2), R.id.tv_operation_name));
    }

    /** From the account details screen: the mini statement tile, its cost dialog, Continue. */
    static RecyclerView openMiniStatement(HomeActivity home) {
        // Needs the account details screen to be current already; accountDetails fetches it from
        // home.
        accountDetails(home).findViewById(R.id.v_mini_statement).performClick();
        assertEquals("The mini statement fee is 0 SYP", Ui.dialogMessage());
        continueDialog();
        return Ui.screen(home, MiniTransferFragment.class).requireView().findViewById(R.id.rv_list);
    }

    /**
     * The cast fails if the latest dialog is not an androidx AlertDialog.
     */
    private static void continueDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
