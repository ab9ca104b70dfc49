/*
 * Pays telecom, transport, water, electricity and Damascus governorate bills through their tiles,
 * with helpers inherited from BillsSupport. Each test fills its tile's inquiry fields, sends the
 * inquiry and pays. The paid state is then checked in the server's data and in the list the screen
 * shows afterwards. The typed identifiers must equal the "match" fields of the server's bill
 * records, or its inquiry returns no bills.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sy.bank.cbs.Ui.row;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import sy.bank.cbs.ui.fragments.DamascusGovernorateFragment;
import sy.bank.cbs.ui.fragments.ElectricityBillsFragment;
import sy.bank.cbs.ui.fragments.TelecomBillsFragment;
import sy.bank.cbs.ui.fragments.TransportFragment;
import sy.bank.cbs.ui.fragments.WaterBillsFragment;

/** Jobs 17-21: telecom, transport, water, electricity and Damascus governorate bills. */
public class UtilityBillsTest extends BillsSupport {

    @Test
    public void telecomBillIsPaid() {
        TelecomBillsFragment screen = openTile(R.id.v_telecom, TelecomBillsFragment.class);
        type(screen, R.id.et_identifier, "0112223344");
        click(screen, R.id.btn_inquiry);
        payFirstBill(screen, "telecom", "T-1001", "3550.00");
        assertPaidInList(screen, 0);
    }

    @Test
    public void transportBillIsPaidOneAtATime() {
        TransportFragment screen = openTile(R.id.v_transport, TransportFragment.class);
        type(screen, R.id.et_identifier, "TR-55001");
        click(screen, R.id.btn_inquiry);
        RecyclerView list = bills(screen);
        // Transport bills are paid one at a time, so the select-all bar and each row's checkbox
        // are hidden.
        assertEquals(View.GONE, view(screen, R.id.v_select_all).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cb_select).getVisibility());
        payFirstBill(screen, "transport", "TRN-3001", "15100.00");
        assertPaidInList(screen, 0);
    }

    @Test
    public void waterBillIsPaidAndListedWithPaidBills() {
        WaterBillsFragment screen = openTile(R.id.v_water, WaterBillsFragment.class);
        // The water inquiry sends a governorate choice, an identifier and a meter number.
        select(screen, R.id.sp_covernorate, 1);
        type(screen, R.id.et_identifier, "7001002003");
        type(screen, R.id.et_meter_no, "M-4411");
        click(screen, R.id.btn_inquiry);
        // With the paid-bills box unticked, only unpaid bills are asked for, so two show.
        assertEquals(2, bills(screen).getAdapter().getItemCount());
        // unpaid bills only: the paid one drops out of the list shown again
        RecyclerView list = payFirstBill(screen, "water", "W-501", "2775.00");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("W-502", rowText(list, 0, R.id.tv_bil_number));

        // Ticking paid bills makes the inquiry include paid ones: three rows, with W-501 first and
        // now marked paid.
        click(screen, R.id.cb_paid_bills);
        click(screen, R.id.btn_inquiry);
        list = bills(screen);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("W-501", rowText(list, 0, R.id.tv_bil_number));
        assertEquals(screen.getString(R.string.bill_paid), rowText(list, 0, R.id.tv_status));
    }

    @Test
    public void electricityBillsArePaidTogetherWithSelectAll() {
        ElectricityBillsFragment screen = openTile(R.id.v_electricity, ElectricityBillsFragment.class);
        // The balance before paying is kept so the total debit can be checked afterwards.
        double before = balance();
        inquireElectricity(screen);
        RecyclerView list = bills(screen);
        View paySelected = view(screen, R.id.btn_pay);
        // Pay stays disabled until a bill is selected.
        assertFalse(paySelected.isEnabled());
        // select-all takes the new and the partly paid bill, not the paid one (the stub would refuse it)
        click(screen, R.id.cb_select_all);
        assertTrue(paySelected.isEnabled());
        paySelected.performClick();
        // Both bills go in one request with one OTP. The server totals each bill's due amount plus
        // its fee, 10500.00 in all.
        assertEquals("Paid 2 bills: 10500.00 SYP including fees.", payWithOtp());

        assertEquals("BillPaid", status("electricity", "EL-601"));
        assertEquals("BillPaid", status("electricity", "EL-602"));
        // The balance is compared as a double, so a small tolerance is allowed.
        assertEquals(before - 10500, balance(), 0.001);
        list = bills(screen);
        assertEquals(screen.getString(R.string.bill_paid), rowText(list, 0, R.id.tv_status));
        assertEquals(screen.getString(R.string.bill_paid), rowText(list, 1, R.id.tv_status));
        // With no payable bill left, the select-all bar hides.
        assertEquals(View.GONE, view(screen, R.id.v_select_all).getVisibility());
    }

    @Test
    public void damascusGovernorateBillIsPaid() {
        DamascusGovernorateFragment screen = openTile(R.id.v_governorate, DamascusGovernorateFragment.class);
        type(screen, R.id.et_identifier, "DG-10001");
        click(screen, R.id.btn_inquiry);
        payFirstBill(screen, "damascus", "DG-701", "12100.00");
        assertPaidInList(screen, 0);
    }

    /** Fills the electricity inquiry (Damascus, with paid bills) and sends it; BillRulesTest uses it too. */
    static void inquireElectricity(ElectricityBillsFragment screen) {
        select(screen, R.id.sp_covernorate, 1);
        type(screen, R.id.et_billing_number, "E-2024-7788");
        type(screen, R.id.et_subscription_number, "SUB-12345");
        // Ticking this box makes the paid bill appear too, next to the new and the partly paid
        // ones.
        click(screen, R.id.cb_electricity_paid_bills);
        click(screen, R.id.btn_electricity_inquiry);
    }
}
