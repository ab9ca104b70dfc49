/*
 * Tests of the My accounts tab. A guest gets a panel with login and subscribe; signing in from it
 * returns straight to the list. A signed-in user sees cards, then accounts, each group under a
 * header on its first row. Tapping a row opens account details with the row's number, id and type
 * as arguments. A failed load shows an error whose retry reloads. The static helpers reach the
 * account details screen and wait until its loading ends.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sy.bank.cbs.Ui.row;
import static sy.bank.cbs.Ui.text;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.activities.LoginActivity;
import sy.bank.cbs.ui.fragments.AccountDetailsFragment;
import sy.bank.cbs.ui.fragments.MyAccountsFragment;

public class MyAccountsTest extends StubTest {

    @Test
    public void guestGetsLoginAndSubscribePanelAndLoginComesBackToTheList() {
        // Built without signing in, so the guest panel shows instead of the list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.myAccountsFragment).performClick();
        View screen = Ui.screen(home, MyAccountsFragment.class).requireView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.guest_holder).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.data).getVisibility());

        screen.findViewById(R.id.btn_subscribe).performClick();
        // Subscribe opens a VIEW intent on the form address taken from the resources.
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form.getAction());
        assertEquals(home.getString(R.string.subscribe_form), form.getDataString());

        screen.findViewById(R.id.btn_login).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login is told where it came from, and home finishes.
        assertEquals("login", next.getStringExtra("from_activity"));
        assertTrue(home.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login starts home, which is rebuilt from that intent and must show the list
        // with the first card.
        Intent signedIn = Ui.waitFor(() -> shadowOf(login).getNextStartedActivity());
        home = Robolectric.buildActivity(HomeActivity.class, signedIn).setup().get();
        RecyclerView list = Ui.screen(home, MyAccountsFragment.class).requireView().findViewById(R.id.rv_list);
        assertEquals("4000123412341234", text(row(list, 0), R.id.tv_account_number));
    }

    @Test
    public void listShowsCardsThenAccountsUnderHeadersAndRowOpensItsDetails() {
        HomeActivity home = signIn();
        home.findViewById(R.id.myAccountsFragment).performClick();
        RecyclerView list = Ui.screen(home, MyAccountsFragment.class).requireView().findViewById(R.id.rv_list);
        // Cards come first, and the header shows only on the first row of each group: row 1 has
        // none, row 2 starts the accounts.
        assertRow(row(list, 0), "My cards", "Card number", "4000123412341234");
        assertRow(row(list, 1), null, "Card number", "4000123412345678");
        assertRow(row(list, 2), "My accounts", "Account number", "0102030405060");
        assertEquals(3, list.getAdapter().getItemCount());

        // Row 1 is the second card; its number, id and type become the details screen's arguments.
        row(list, 1).findViewById(R.id.rootView).performClick();
        Bundle args = Ui.screen(home, AccountDetailsFragment.class).requireArguments();
        assertEquals("4000123412345678", args.getString("account_number"));
        assertEquals("2", args.getString("account_id"));
        assertEquals("VISA Card", args.getString("account_type"));
    }

    @Test
    public void failedLoadShowsErrorWhoseRetryReloads() {
        HomeActivity home = signIn();
        // The removed element is kept so it can be put back before the retry.
        JsonElement accounts = server.data().remove("accounts");   // the server fails (HTTP 500)
        home.findViewById(R.id.myAccountsFragment).performClick();
        View screen = Ui.screen(home, MyAccountsFragment.class).requireView();
        View error = screen.findViewById(R.id.error_holder);
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE ? error : null);
        assertEquals(home.getString(R.string.error_server), text(screen, R.id.tv_error));

        // With the data restored, retry must load the list and hide the error.
        server.data().add("accounts", accounts);
        screen.findViewById(R.id.btn_error_action).performClick();
        assertEquals("4000123412341234", text(row(screen.findViewById(R.id.rv_list), 0), R.id.tv_account_number));
        assertEquals(View.GONE, error.getVisibility());
    }

    private static void assertRow(View row, String header, String type, String number) {
        TextView headerView = row.findViewById(R.id.tv_accounts_header);
        // A null header means the header view must be gone and its text is not checked.
        assertEquals(header == null ? View.GONE : View.VISIBLE, headerView.getVisibility());
        if (header != null) {
            assertEquals(header, headerView.getText().toString());
        }
        assertEquals(type, text(row, R.id.tv_title));
        assertEquals(number, text(row, R.id.tv_account_number));
    }

    /** Taps the My accounts tab and the list's row, and gives the account details screen once loaded. */
    static View openAccount(HomeActivity home, int row) {
        home.findViewById(R.id.myAccountsFragment).performClick();
        return openRow(home, row);
    }

    /** Taps the card of a row of the My accounts list shown, and gives the account details screen once loaded. */
    static View openRow(HomeActivity home, int row) {
        row(Ui.screen(home, MyAccountsFragment.class).requireView().findViewById(R.id.rv_list), row)
                .findViewById(R.id.rootView).performClick();
        return accountDetails(home);
    }

    /** The account details screen, once its services have loaded (or its error shows). */
    static View accountDetails(HomeActivity home) {
        View screen = Ui.screen(home, AccountDetailsFragment.class).requireView();
        // The supplier gives null while the loading spinner shows, so this returns once loading
        // has ended.
        return Ui.waitFor(() -> screen.findViewById(R.id.pb_loading).getVisibility() == View.GONE ? screen : null);
    }
}
