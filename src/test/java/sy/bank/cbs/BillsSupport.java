package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static sy.bank.cbs.Ui.row;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.AccountDetailsFragment;
import sy.bank.cbs.ui.fragments.MyAccountsFragment;

/**
 * The steps every bill screen's test shares: signed in, My accounts, the card, Account details, a
 * tile; then the bills list and the OTP dialog that pays them.
 */
public abstract class BillsSupport extends StubTest {

    /** The card in row 0 of My accounts (stub data): every bill is paid from it. */
    protected static final String CARD = "4000123412341234";

    /** The HomeActivity that openTile signed in to. */
    protected HomeActivity home;

    /** Signs in, opens the My accounts tab and its card (row 0), waits for its tiles, clicks the tile and gives the screen shown. */
    protected <T extends Fragment> T openTile(int tileViewId, Class<T> screen) {
        // Each call signs in again and replaces home.
        home = signIn();
        home.findViewById(R.id.myAccountsFragment).performClick();
        MyAccountsFragment accounts = Ui.screen(home, MyAccountsFragment.class);
        // Row 0 of My accounts is the card CARD, which every bill is paid from.
        row(accounts.requireView().findViewById(R.id.rv_list), 0).findViewById(R.id.rootView).performClick();
        AccountDetailsFragment details = Ui.screen(home, AccountDetailsFragment.class);
        View data = details.requireView().findViewById(R.id.data);
        // The tile is clicked only after the details' data view is shown.
        Ui.waitFor(() -> data.getVisibility() == View.VISIBLE ? data : null);
        details.requireView().findViewById(tileViewId).performClick();
        return Ui.screen(home, screen);
    }

    /** The view with this id on the screen (the first one, where a layout repeats an id). */
    protected static <V extends View> V view(Fragment screen, int id) {
        return screen.requireView().findViewById(id);
    }

    /** Types text into the screen's EditText with this id. */
    protected static void type(Fragment screen, int editTextId, String text) {
        ((EditText) view(screen, editTextId)).setText(text);
    }

    /** Clicks the screen's view with this id. */
    protected static void click(Fragment screen, int id) {
        view(screen, id).performClick();
    }

    /** Waits for the screen's spinner to hold its loaded rows, then selects the row at position. */
    protected static void select(Fragment screen, int spinnerId, int position) {
        Spinner spinner = view(screen, spinnerId);
        // Waits until the spinner holds more than position rows, e.g. at least two rows before
        // selecting position 1.
        Ui.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position ? spinner : null);
        spinner.setSelection(position);
    }

    /** The screen's bill list (rv_list) once it shows rows, laid out. */
    protected static RecyclerView bills(Fragment screen) {
        RecyclerView list = view(screen, R.id.rv_list);
        // An inquiry with no bills never satisfies this wait.
        Ui.waitFor(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null);
        // Called only to lay out row 0 before the list is returned; its result is unused.
        row(list, 0);
        return list;
    }

    /** The text of the view with this id in the bill row at position. */
    protected static String rowText(RecyclerView list, int position, int textViewId) {
        return ((TextView) row(list, position).findViewById(textViewId)).getText().toString();
    }

    /** Expands the bill row at position by its header, then clicks the row's Pay button. */
    protected static void payRow(RecyclerView list, int position) {
        // The header is clicked first to open the row's details, then Pay is clicked.
        row(list, position).findViewById(R.id.v_headr).performClick();
        row(list, position).findViewById(R.id.btn_pay).performClick();
    }

    /** Waits for the OTP dialog (dialog_otp) to show and gives it. */
    protected static AlertDialog otpDialog() {
        return Ui.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be a message dialog rather than the OTP one, so the one
            // holding et_otp is required.
            return dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.et_otp) != null
                    ? (AlertDialog) dialog : null;
        });
    }

    /** In the OTP dialog, types the stub's last one-time code, presses Continue and gives the snackbar text that follows. */
    protected String payWithOtp() {
        AlertDialog dialog = otpDialog();
        ((EditText) dialog.findViewById(R.id.et_otp)).setText(server.lastCode());
        // Snackbars already shown are taken first, so an older one is not read as this payment's
        // reply.
        List<TextView> before = snackbars();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        try {
            return Ui.waitFor(() -> {
                for (TextView text : snackbars()) {
                    if (!before.contains(text)) {
                        return text.getText().toString();
                    }
                }
                return null;
            });
        } catch (AssertionError e) {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView message = shown.isShowing() ? shown.findViewById(android.R.id.message) : null;
            throw new AssertionError("no snackbar; dialog: " + (message == null ? null : message.getText()), e);
        }
    }

    /**
     * Pays the first bill listed (billNo) with its own Pay button and the OTP; checks the snackbar,
     * the stub's bill and the debit of the card, and gives the list shown again.
     */
    protected RecyclerView payFirstBill(Fragment screen, String kind, String billNo, String total) {
        double before = balance();
        RecyclerView list = bills(screen);
        assertEquals(billNo, rowText(list, 0, R.id.tv_bil_number));
        payRow(list, 0);
        // total is a string such as "5050.00": it must appear in the text as written and is also
        // the expected debit.
        assertEquals("Paid 1 bill: " + total + " SYP including fees.", payWithOtp());
        assertEquals("BillPaid", status(kind, billNo));
        // e.g. a balance of 100000 and a total of "5050.00" should leave 94950.
        assertEquals(before - Double.parseDouble(total), balance(), 0.001);
        return bills(screen);
    }

    /** Waits for the repeated inquiry to show the bill at position as paid, without a pay button. */
    protected static void assertPaidInList(Fragment screen, int position) {
        String paid = screen.getString(R.string.bill_paid);
        RecyclerView list = view(screen, R.id.rv_list);
        // The list is read again on each try, since the repeated inquiry rebinds the rows later.
        Ui.waitFor(() -> list.isShown() && paid.equals(rowText(list, position, R.id.tv_status)) ? list : null);
        assertEquals(View.GONE, row(list, position).findViewById(R.id.btn_pay).getVisibility());
    }

    /** The status of the stub's bill of this kind with this billNo. */
    protected String status(String kind, String billNo) {
        return stubBill(kind, billNo).get("billStatus").getAsString();
    }

    /** The snackbar texts now in the activity's window. */
    protected List<TextView> snackbars() {
        List<TextView> found = new ArrayList<>();
        collect(home.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        // A snackbar's text view is collected and not searched further; other views are searched
        // only when they are groups.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The card's balance in the stub's live data. */
    protected double balance() {
        for (JsonElement account : server.data().getAsJsonArray("accounts")) {
            if (CARD.equals(account.getAsJsonObject().get("account_number").getAsString())) {
                return account.getAsJsonObject().get("balance").getAsDouble();
            }
        }
        // A stub without the card fails the test instead of giving a balance.
        throw new AssertionError("no card " + CARD);
    }

    /** The stub's live bill (its "bill" object) of this kind (key under "bills") with this billNo. */
    protected JsonObject stubBill(String kind, String billNo) {
        // Bills sit under "bills", then an array per kind, each entry holding its bill in a "bill"
        // object.
        for (JsonElement entry : server.data().getAsJsonObject("bills").getAsJsonArray(kind)) {
            JsonObject bill = entry.getAsJsonObject().getAsJsonObject("bill");
            if (billNo.equals(bill.get("billNo").getAsString())) {
                return bill;
            }
        }
        throw new AssertionError("no " + kind + " bill " + billNo);
    }
}
