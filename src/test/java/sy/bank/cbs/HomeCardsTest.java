/*
 * The test signs in and taps three home-screen cards in turn, waiting for My accounts, Services
 * and Loans to appear.
 */
package sy.bank.cbs;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.HomeFragment;
import sy.bank.cbs.ui.fragments.LoansFragment;
import sy.bank.cbs.ui.fragments.MyAccountsFragment;
import sy.bank.cbs.ui.fragments.ServicesFragment;

public class HomeCardsTest extends StubTest {

    @Test
    public void cardsOpenMyAccountsServicesAndLoans() {
        HomeActivity home = signIn();
        open(home, R.id.v_e_services, MyAccountsFragment.class);
        open(home, R.id.v_services, ServicesFragment.class);
        open(home, R.id.v_loans, LoansFragment.class);
    }

    /** Taps a card of the home screen, waits for its screen, and goes back home. */
    private static void open(HomeActivity home, int card, Class<? extends Fragment> screen) {
        Ui.screen(home, HomeFragment.class).requireView().findViewById(card).performClick();
        Ui.screen(home, screen);
        // Going back here returns to HomeFragment, where the next open looks up its card.
        home.onBackPressed();
    }
}
