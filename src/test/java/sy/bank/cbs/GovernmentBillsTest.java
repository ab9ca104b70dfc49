/*
 * Each test opens one government bill tile through openTile and fills that screen's own inquiry
 * fields. It checks the rule only that screen has, such as a required spinner, a hidden control or
 * a length limit, then pays through the shared BillsSupport steps. payFirstBill pays row 0 and
 * checks the snackbar, the stub status and the card debit. assertPaidInList then waits for the
 * repeated inquiry to show that row as paid, with its Pay button gone.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sy.bank.cbs.Ui.row;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sy.bank.cbs.ui.fragments.CitizenServicesBillsFragment;
import sy.bank.cbs.ui.fragments.GctfBillsFragment;
import sy.bank.cbs.ui.fragments.GeneralHousingEstablishmentFragment;
import sy.bank.cbs.ui.fragments.HigherEducationBillsFragment;
import sy.bank.cbs.ui.fragments.SvuBillsFragment;
import sy.bank.cbs.ui.fragments.TrafficFinesBillsFragment;

/**
 * Jobs 22-27: traffic fines, citizen services, GCTF, SVU, higher education and general housing
 * establishment, each from its tile to a paid bill, with the rules only that screen has.
 */
public class GovernmentBillsTest extends BillsSupport {

    @Test
    public void trafficFineIsFoundByGovernorateCarCategoryAndNumberAndPaid() {
        TrafficFinesBillsFragment screen = openTile(R.id.v_traffic_fines, TrafficFinesBillsFragment.class);
        // The governorate and car number are set, but the car category is left on its hint, so the
        // toast asks for the category.
        select(screen, R.id.sp_traffic_covernorate, 1);
        type(screen, R.id.et_car_number, "123456");
        click(screen, R.id.btn_traffic_inquiry);
        assertEquals(screen.getString(R.string.required_category), ShadowToast.getTextOfLatestToast());

        select(screen, R.id.sp_car_category, 1);
        click(screen, R.id.btn_traffic_inquiry);
        RecyclerView list = bills(screen);
        // Each screen puts its own label over the bill number.
        assertEquals(screen.getString(R.string.label_traffic_fine_bill_num), rowText(list, 0, R.id.tv_label_bill_number));
        // The total is matched as text in the snackbar and parsed as a double for the debit check.
        payFirstBill(screen, "traffic", "TF-801", "5050.00");
        // The second fine stays new, so only the paid row changed.
        assertEquals("BillNew", status("traffic", "TF-802"));
        assertPaidInList(screen, 0);
    }

    @Test
    public void citizenServiceListsWithoutIssueDateAndIsPaid() {
        CitizenServicesBillsFragment screen = openTile(R.id.v_citizen_service, CitizenServicesBillsFragment.class);
        // This screen has no cb_paid_bills.
        assertEquals(View.GONE, view(screen, R.id.cb_paid_bills).getVisibility());
        type(screen, R.id.et_identifier, "CS-20001");
        click(screen, R.id.btn_inquiry);
        RecyclerView list = bills(screen);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_issue_date).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_label_issue_date).getVisibility());
        // Rows on this screen have no selection checkbox.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cb_select).getVisibility());
        payFirstBill(screen, "citizen", "CS-901", "2525.00");
        assertPaidInList(screen, 0);
    }

    @Test
    public void gctfBillsNeedAServiceTypeAndSelectedOnesArePaid() {
        GctfBillsFragment screen = openTile(R.id.v_gctf, GctfBillsFragment.class);
        select(screen, R.id.sp_covernorate, 1);
        type(screen, R.id.et_identifier, "01010101010");
        type(screen, R.id.et_verification_num, "4455");
        click(screen, R.id.btn_inquiry);
        assertEquals(screen.getString(R.string.required_service_type), ShadowToast.getTextOfLatestToast());

        select(screen, R.id.sp_service_type, 1);
        ((CheckBox) view(screen, R.id.cb_paid_bills)).setChecked(true);
        click(screen, R.id.btn_inquiry);
        RecyclerView list = bills(screen);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(screen.getString(R.string.label_gctf_bill_num), rowText(list, 0, R.id.tv_label_bill_number));
        double before = balance();
        // Select all, then the screen's Pay. The snackbar counts two bills, and only GC-1101 and
        // GC-1102 are checked as paid.
        click(screen, R.id.cb_select_all);
        click(screen, R.id.btn_pay);
        assertTrue(payWithOtp().startsWith("Paid 2 bills"));

        assertEquals("BillPaid", status("gctf", "GC-1101"));
        assertEquals("BillPaid", status("gctf", "GC-1102"));
        // The two payments together, fees included, debit 10100 from the card.
        assertEquals(before - 10100, balance(), 0.001);
        assertPaidInList(screen, 0);
        assertPaidInList(screen, 1);
    }

    @Test
    public void svuServiceTypesLoadAndABillIsPaid() {
        SvuBillsFragment screen = openTile(R.id.v_svu, SvuBillsFragment.class);
        Spinner types = view(screen, R.id.sp_service_type);
        // Selecting position 0 makes select wait until the service types have loaded.
        select(screen, R.id.sp_service_type, 0);
        // The hint plus two service types gives 3 entries; the last one is "Exam fees".
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("Exam fees", types.getAdapter().getItem(2));
        type(screen, R.id.et_identifier, "02020202020");
        type(screen, R.id.et_student_id, "SVU-778899");
        click(screen, R.id.btn_inquiry);
        // Position 0 is the hint, so inquiry is refused with required_service_type.
        assertEquals(screen.getString(R.string.required_service_type), ShadowToast.getTextOfLatestToast());

        select(screen, R.id.sp_service_type, 1);
        ((CheckBox) view(screen, R.id.cb_paid_bills)).setChecked(true);
        click(screen, R.id.btn_inquiry);
        payFirstBill(screen, "svu", "SV-1201", "45100.00");
        assertPaidInList(screen, 0);
    }

    @Test
    public void higherEducationBillIsFoundBySubscriptionAndIktNumbersAndPaid() {
        HigherEducationBillsFragment screen = openTile(R.id.v_higher_education, HigherEducationBillsFragment.class);
        type(screen, R.id.et_subscription_no, "HE-3030");
        type(screen, R.id.et_ikt_no, "IKT-5566");
        click(screen, R.id.btn_education_inquiry);
        payFirstBill(screen, "mohe", "HE-1301", "30100.00");
        assertPaidInList(screen, 0);
    }

    @Test
    public void housingPersonalNumberIsAtMostEightCharactersAndABillIsPaid() {
        GeneralHousingEstablishmentFragment screen = openTile(R.id.v_general_housing_establishment,
                GeneralHousingEstablishmentFragment.class);
        type(screen, R.id.et_personal_number, "303030301");
        // Nine characters are refused with the length error, and pb_loading stays GONE, so no
        // inquiry started.
        click(screen, R.id.btn_general_housing_establishment_inquiry);
        assertEquals(screen.getString(R.string.error_can_not_be_more_than_8),
                ((TextInputLayout) view(screen, R.id.ti_personal_number)).getError().toString());
        assertEquals(View.GONE, view(screen, R.id.pb_loading).getVisibility());

        // Exactly eight characters pass.
        type(screen, R.id.et_personal_number, "30303030");
        click(screen, R.id.btn_general_housing_establishment_inquiry);
        payFirstBill(screen, "escan", "GH-1401", "75200.00");
        // GH-1402 stays new; only the first bill was paid.
        assertEquals("BillNew", status("escan", "GH-1402"));
        assertPaidInList(screen, 0);
    }
}
