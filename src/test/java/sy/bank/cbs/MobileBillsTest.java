/*
 * Tests of the mobile-bill screen opened from two tiles of account details, using the helpers of
 * BillsSupport. payMobileBill drives the whole path: it types the number and an optional IVR code,
 * then runs the inquiry. It waits for the pay button, confirms the fee dialog and finishes with
 * the OTP. Finally it checks the receipt text, the balance drop and the stub's bill record. The
 * third test covers the refusals that come before payment.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sy.bank.cbs.ui.fragments.MobileBillsFragment;

/** Job 16: mobile bills, from the Syriatel and the MTN tiles of Account details. */
public class MobileBillsTest extends BillsSupport {

    @Test
    public void syriatelBillIsPaid() {
        // This tile needs an IVR code; the other tile hides that field, as the next test checks.
        payMobileBill(R.id.v_syriatel, "0933333333", "1234", "2500.00");
    }

    @Test
    public void mtnBillIsPaidWithoutIvrCode() {
        // A null IVR code means nothing is typed in that field.
        MobileBillsFragment screen = payMobileBill(R.id.v_mtn, "0944444444", null, "1800.00");
        assertEquals(View.GONE, view(screen, R.id.ti_ivr_code).getVisibility());
    }

    @Test
    public void inquiryValidatesMobileNumberAndIvrCode() {
        MobileBillsFragment screen = openTile(R.id.v_syriatel, MobileBillsFragment.class);
        // The card field comes prefilled with the test card.
        assertEquals(CARD, ((EditText) view(screen, R.id.et_card_number)).getText().toString());

        // A number without its leading zero is refused before any request is made.
        type(screen, R.id.et_mobile, "933333333");
        click(screen, R.id.btn_check);
        assertEquals(screen.getString(R.string.not_valid_mobile), error(screen, R.id.ti_mobile));

        type(screen, R.id.et_mobile, "0933333333");
        // With a valid number, this tile still refuses an empty IVR code.
        click(screen, R.id.btn_check);
        assertEquals(screen.getString(R.string.error_required), error(screen, R.id.ti_ivr_code));

        // a wrong IVR code: the server's refusal is shown and the payment step stays hidden
        type(screen, R.id.et_ivr_code, "9999");
        click(screen, R.id.btn_check);
        // The message comes from the stub server's reply, not from the app's strings.
        assertEquals("No bill was found for this mobile number.", Ui.dialogMessage());
        assertEquals(View.GONE, view(screen, R.id.btn_pay).getVisibility());
    }

    /** Inquires (ivrCode null: none typed), checks the amount filled in, pays it through the cost and OTP dialogs. */
    private MobileBillsFragment payMobileBill(int tile, String mobile, String ivrCode, String amount) {
        MobileBillsFragment screen = openTile(tile, MobileBillsFragment.class);
        // Read before paying so the drop can be checked. For example, a 2500.00 bill plus the 100
        // fee lowers the balance by 2600.
        double before = balance();
        type(screen, R.id.et_mobile, mobile);
        if (ivrCode != null) {
            type(screen, R.id.et_ivr_code, ivrCode);
        }
        click(screen, R.id.btn_check);
        View pay = view(screen, R.id.btn_pay);
        // The pay button appears only after an inquiry succeeds.
        Ui.waitFor(() -> pay.getVisibility() == View.VISIBLE ? pay : null);
        // The amount field is filled from the bill that was found, not typed.
        assertEquals(amount, ((EditText) view(screen, R.id.et_amount)).getText().toString());

        pay.performClick();
        // The fee dialog must mention the 100 fee that is subtracted below.
        assertTrue(Ui.dialogMessage().contains("100"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Paid " + amount + " SYP for " + mobile + ".", payWithOtp());

        // The pay button stays disabled after a successful payment.
        assertFalse(pay.isEnabled());
        assertEquals(before - Double.parseDouble(amount) - 100, balance(), 0.001);
        // The stub's bill for this number must be zeroed; bills for other numbers are not checked.
        for (JsonElement bill : server.data().getAsJsonArray("mobile_bills")) {
            if (mobile.equals(bill.getAsJsonObject().get("mobile").getAsString())) {
                assertEquals(0, bill.getAsJsonObject().get("amount").getAsDouble(), 0.001);
            }
        }
        return screen;
    }

    private static String error(MobileBillsFragment screen, int inputLayoutId) {
        CharSequence error = ((TextInputLayout) view(screen, inputLayoutId)).getError();
        // Converts the error without failing on null, so a field with no error compares equal to
        // null.
        return error == null ? null : error.toString();
    }
}
