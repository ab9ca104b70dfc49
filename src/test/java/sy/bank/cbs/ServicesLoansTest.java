/*
 * Drives the home screen's services and loans cards against the server that StubTest starts. Each
 * test builds HomeActivity without signing in, clicks a card and waits on the main looper for the
 * list or details screen to fill, then checks what is shown. openList and detailsShown hold the
 * shared waiting, and the field home keeps the activity they open so later steps can find its
 * screens. Error cases change the server's live data, or switch the app to a fixed-reply server
 * with answerEveryRequest, after the list has loaded, so only the details request is affected.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sy.bank.cbs.Ui.row;
import static sy.bank.cbs.Ui.text;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.LoansFragment;
import sy.bank.cbs.ui.fragments.ServiceLoanDetailsFragment;
import sy.bank.cbs.ui.fragments.ServicesFragment;

/** Jobs 28 and 29: the services and loans lists of the home cards, and their details screen. */
public class ServicesLoansTest extends StubTest {

    private HomeActivity home;

    @Test
    public void servicesCardListsServicesAndRowOpensItsDetails() {
        RecyclerView list = openList(R.id.v_services, ServicesFragment.class);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Savings accounts", text(row(list, 1), R.id.tv_title));

        // Clicking a row navigates to the details screen, which requests that entry by id;
        // detailsShown waits until its title has been filled from the reply.
        row(list, 1).performClick();
        View details = detailsShown();
        assertEquals("Savings accounts", text(details, R.id.tv_title));
        // trim drops any surrounding whitespace the description view holds, so only the text
        // itself is compared.
        assertEquals("Savings accounts earn interest paid every three months.",
                text(details, R.id.tv_description).trim());
    }

    @Test
    public void loansCardShowsThreeColumnGridAndRowOpensLoanDetails() {
        RecyclerView list = openList(R.id.v_loans, LoansFragment.class);
        // The loans list is laid out as a grid, and this checks its column count rather than its
        // rows.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Housing loan", text(row(list, 1), R.id.tv_title));

        row(list, 1).performClick();
        assertEquals("Housing loan", text(detailsShown(), R.id.tv_title));
    }

    @Test
    public void detailsErrorShowsServerMessageAndRetryReloads() {
        RecyclerView list = openList(R.id.v_services, ServicesFragment.class);
        // The list is already loaded, so removing the first service from the server's data leaves
        // its row on screen. The server's get-service-info looks the id up in services, then in
        // loans, now finds nothing and refuses with "The service was not found.".
        JsonArray services = server.data().getAsJsonArray("services");
        JsonElement first = services.remove(0);

        row(list, 0).performClick();
        View details = Ui.screen(home, ServiceLoanDetailsFragment.class).getView();
        View error = details.findViewById(R.id.error_holder);
        // The error holder turns visible only once the failed reply has been handled, so the wait
        // idles the looper until then.
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE ? error : null);
        assertEquals("The service was not found.", text(details, R.id.tv_error));

        // Adding the entry back at the end of the array is enough for the retry, because the
        // server finds an entry by id and not by position.
        services.add(first);
        // Retry sends the details request again; the title then comes from the restored first
        // service and the error holder goes back to GONE.
        details.findViewById(R.id.btn_error_action).performClick();
        assertEquals("Current accounts", text(detailsShown(), R.id.tv_title));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void detailsReplyWithNoEntryShowsTheErrorView() throws Exception {
        RecyclerView list = openList(R.id.v_services, ServicesFragment.class);
        // From here every request reaches a server that answers success with an empty service_info
        // array. The list was loaded from the bank server before this switch.
        answerEveryRequest(200, "{\"status\":true,\"code\":200,\"message\":\"\",\"data\":{\"service_info\":[]}}");
        row(list, 0).performClick();
        View details = Ui.screen(home, ServiceLoanDetailsFragment.class).getView();
        View error = details.findViewById(R.id.error_holder);
        Ui.waitFor(() -> error.getVisibility() == View.VISIBLE ? error : null);
        // A reply with no entry is shown with the app's own no-items text, not a server message.
        assertEquals(home.getString(R.string.no_items_found), text(details, R.id.tv_error));
    }

    @Test
    public void leavingServicesBeforeAFailedReplyIsSafe() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Every reply is now HTTP 500 with no body, so the services list request fails.
        answerEveryRequest(500, "");
        // openAndLeave clicks the card, goes back at once and lets the failed reply arrive after
        // the screen is gone; an exception while the reply is handled would fail the test.
        Fragment left = Ui.openAndLeave(home, home.findViewById(R.id.v_services));
        assertTrue(left instanceof ServicesFragment);
        // Being detached shows the screen was really left before its reply came in.
        assertFalse(left.isAdded());
    }

    @Test
    public void emptyLoansListShowsEmptyText() {
        // JsonObject.add replaces the loans array before the activity starts, so get-loans-list
        // returns an empty list.
        server.data().add("loans", new JsonArray());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.v_loans).performClick();
        View loans = Ui.screen(home, LoansFragment.class).getView();
        View empty = loans.findViewById(R.id.tv_empty);
        Ui.waitFor(() -> empty.getVisibility() == View.VISIBLE ? empty : null);
        // With no loans, the list view is hidden while the empty text shows.
        assertEquals(View.GONE, loans.findViewById(R.id.rv_list).getVisibility());
    }

    /** Opens the home screen as a guest, clicks a card and waits for its list to fill. */
    private RecyclerView openList(int card, Class<? extends Fragment> screen) {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(card).performClick();
        RecyclerView list = Ui.screen(home, screen).getView().findViewById(R.id.rv_list);
        // getAdapter gives null until the list has been filled from the reply, so it serves as the
        // wait condition.
        Ui.waitFor(list::getAdapter);
        return list;
    }

    /** The details screen's view, once its title is filled. */
    private View detailsShown() {
        View details = Ui.screen(home, ServiceLoanDetailsFragment.class).getView();
        TextView title = details.findViewById(R.id.tv_title);
        // The title's length stays zero until the details reply has been bound, so an empty title
        // keeps the wait going.
        Ui.waitFor(() -> title.length() > 0 ? title : null);
        return details;
    }
}
