/*
 * These tests check, on the electricity screen alone, what every bill screen shares: the row
 * adapter, selection, the OTP dialog, the governorate header and inquiry validation. Each test
 * reaches the screen through openTile, which signs in and walks from My accounts to the card's
 * tile. It then works the views directly and reads the stub server's live JSON through balance and
 * stubBill, so that a payment or a refusal is checked both on screen and in the data behind it.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sy.bank.cbs.Ui.row;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sy.bank.cbs.ui.fragments.ElectricityBillsFragment;

/**
 * The rules every bill screen shares (BillAdapter, selection, OTP dialog, header list, validation),
 * each tested once, on the electricity screen: its list holds a new, a partly paid and a paid bill.
 */
public class BillRulesTest extends BillsSupport {

    @Test
    public void billRowsShowTheBillAndOnlyUnpaidOnesArePayableOrSelectable() {
        ElectricityBillsFragment screen = openTile(R.id.v_electricity, ElectricityBillsFragment.class);
        // The inquiry helper lives in UtilityBillsTest. After it, rows 0, 1 and 2 hold the new,
        // partly paid and paid bills in that order.
        UtilityBillsTest.inquireElectricity(screen);
        RecyclerView list = bills(screen);
        // Amounts read as the number, a space, then the label_syr text, so the expected fee for
        // row 0 is "50" plus this suffix.
        String syp = " " + screen.getString(R.string.label_syr);

        assertEquals(screen.getString(R.string.label_bill_number), rowText(list, 0, R.id.tv_label_bill_number));
        assertEquals("EL-601", rowText(list, 0, R.id.tv_bil_number));
        assertEquals("8400" + syp, rowText(list, 0, R.id.tv_amount));
        assertEquals("50" + syp, rowText(list, 0, R.id.tv_fee));
        assertEquals("2024/04/01", rowText(list, 0, R.id.tv_issue_date));
        assertEquals("2024/04/01", rowText(list, 0, R.id.tv_open_date));
        assertEquals("2024/04/25", rowText(list, 0, R.id.tv_due_date));
        String[] statuses = {screen.getString(R.string.bill_new), screen.getString(R.string.bill_partial_paid),
                screen.getString(R.string.bill_paid)};
        // For rows 0 and 1, i < 2 picks VISIBLE. For row 2, the paid bill, it picks GONE. Pay and
        // the checkbox must both follow that rule.
        for (int i = 0; i < 3; i++) {
            assertEquals(statuses[i], rowText(list, i, R.id.tv_status));
            int payable = i < 2 ? View.VISIBLE : View.GONE;
            assertEquals(payable, row(list, i).findViewById(R.id.btn_pay).getVisibility());
            assertEquals(payable, row(list, i).findViewById(R.id.cb_select).getVisibility());
        }

        // the row's details open and close on its header
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.v_expanded).getVisibility());
        // The header toggles the details: the first click shows v_expanded and the second hides it
        // again.
        row(list, 0).findViewById(R.id.v_headr).performClick();
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.v_expanded).getVisibility());
        row(list, 0).findViewById(R.id.v_headr).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.v_expanded).getVisibility());

        // Pay (selected) follows the rows' own checkboxes
        View paySelected = view(screen, R.id.btn_pay);
        // Row 1 is the partly paid bill. Checking its own checkbox is enough to enable the
        // screen's Pay button.
        row(list, 1).findViewById(R.id.cb_select).performClick();
        assertTrue(paySelected.isEnabled());
        // Unchecking the only checked row disables Pay again.
        row(list, 1).findViewById(R.id.cb_select).performClick();
        assertFalse(paySelected.isEnabled());
    }

    @Test
    public void aReusedRowShowsNoDateOfTheBillItShowedBefore() {
        // stubBill returns the live object inside the stub data, so removing the three date keys
        // here changes the later inquiry reply for bill EL-570. It must happen before the inquiry
        // runs.
        JsonObject paid = stubBill("electricity", "EL-570");
        paid.remove("issueDate");
        paid.remove("openDate");
        paid.remove("dueDate");
        ElectricityBillsFragment screen = openTile(R.id.v_electricity, ElectricityBillsFragment.class);
        UtilityBillsTest.inquireElectricity(screen);
        RecyclerView list = bills(screen);
        // This holder first shows EL-601, with all its dates set.
        RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(0);

        // Binding position 2, the paid EL-570, into row 0's holder mimics recycling. The asserts
        // then catch any date left over from EL-601.
        list.getAdapter().bindViewHolder(reused, 2);
        assertEquals("EL-570", rowText(list, 0, R.id.tv_bil_number));
        // A missing issue date hides both its value and its label.
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.tv_issue_date).getVisibility());
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.tv_label_issue_date).getVisibility());
        // A missing open or due date is blanked to an empty string rather than hidden.
        assertEquals("", rowText(list, 0, R.id.tv_open_date));
        assertEquals("", rowText(list, 0, R.id.tv_due_date));
    }

    @Test
    public void otpDialogStaysOpenWithoutCodeAndAWrongCodePaysNothing() {
        ElectricityBillsFragment screen = openTile(R.id.v_electricity, ElectricityBillsFragment.class);
        // The balance is read first, so the final compare catches any debit made by the wrong
        // code.
        double before = balance();
        UtilityBillsTest.inquireElectricity(screen);
        // payRow expands row 0 (EL-601, new) and presses its own Pay, which raises the OTP dialog.
        payRow(bills(screen), 0);

        AlertDialog dialog = otpDialog();
        // Continue with an empty code must not close the dialog; the required error goes on ti_otp
        // instead.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.error_required),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.ti_otp)).getError()));

        ((EditText) dialog.findViewById(R.id.et_otp)).setText(server.lastCode() + "9");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("The one-time code is incorrect or was already used.", Ui.dialogMessage());
        // The bill stays BillNew, and the balance matches to within 0.001, so nothing was paid.
        assertEquals("BillNew", stubBill("electricity", "EL-601").get("billStatus").getAsString());
        assertEquals(before, balance(), 0.001);
    }

    @Test
    public void governoratesErrorOffersRetryAndInquiryValidatesItsFields() {
        // The removed element is kept so it can be put back before Retry.
        JsonElement governorates = server.data().remove("governorates");
        ElectricityBillsFragment screen = openTile(R.id.v_electricity, ElectricityBillsFragment.class);
        View error = view(screen, R.id.header_error_handler);
        // Waits until the header's error view becomes visible, then checks that it carries
        // error_server.
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE ? error : null);
        assertEquals(screen.getString(R.string.error_server), ((TextView) error.findViewById(R.id.tv_error)).getText().toString());

        // Restoring the data before Retry lets the second load succeed.
        server.data().add("governorates", governorates);
        error.findViewById(R.id.btn_error_action).performClick();
        Spinner spinner = view(screen, R.id.sp_covernorate);
        Ui.waitFor(() -> spinner.getAdapter() != null ? spinner : null);
        assertEquals(View.VISIBLE, view(screen, R.id.v_header_data).getVisibility());
        // The hint comes first, then three governorates, giving 4 entries.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals(screen.getString(R.string.hint_governorate), spinner.getAdapter().getItem(0));

        // the hint row is refused, then each empty field in turn; nothing is sent
        click(screen, R.id.btn_electricity_inquiry);
        assertEquals(screen.getString(R.string.required_city), ShadowToast.getTextOfLatestToast());
        select(screen, R.id.sp_covernorate, 1);
        click(screen, R.id.btn_electricity_inquiry);
        // The fields are checked in order, one error per press: billing number first, then
        // subscription number.
        assertEquals(screen.getString(R.string.error_required), error(screen, R.id.ti_billing_number));
        type(screen, R.id.et_billing_number, "E-2024-7788");
        click(screen, R.id.btn_electricity_inquiry);
        assertEquals(screen.getString(R.string.error_required), error(screen, R.id.ti_subscription_number));
        // The data container stays GONE, so no result area appeared.
        assertEquals(View.GONE, view(screen, R.id.data).getVisibility());

        // a number with no bills lists none
        type(screen, R.id.et_subscription_number, "SUB-00000");
        // The stub holds no bills for SUB-00000. The screen must show tv_empty and hide rv_list.
        click(screen, R.id.btn_electricity_inquiry);
        View empty = view(screen, R.id.tv_empty);
        // isShown also needs every ancestor to be visible, so this waits for the empty state to
        // actually be on screen.
        Ui.waitFor(() -> empty.isShown() ? empty : null);
        assertEquals(View.GONE, view(screen, R.id.rv_list).getVisibility());
    }

    /**
     * String.valueOf turns a null error into "null". A missing error then fails the equals check
     * instead of throwing.
     */
    private static String error(ElectricityBillsFragment screen, int inputLayoutId) {
        return String.valueOf(((TextInputLayout) view(screen, inputLayoutId)).getError());
    }
}
