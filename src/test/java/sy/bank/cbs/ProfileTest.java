/*
 * Tests of the profile screen reached from More. A guest's More tab hides the profile row. A
 * signed-in user's row opens a profile filled with that user's name, mobile and e-mail from the
 * stub data. The second test leaves the profile while every request fails, and expects the screen
 * to end up detached.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sy.bank.cbs.Ui.text;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.MoreFragment;
import sy.bank.cbs.ui.fragments.ProfileFragment;

/** Job 33: More, profile: only for a signed-in user, who sees their own name, mobile and e-mail. */
public class ProfileTest extends StubTest {

    @Test
    public void signedInUserSeesOwnProfileAndGuestHasNoProfileRow() {
        // Home is built without signing in, so this checks the guest case.
        assertEquals(View.GONE, profileRow(Robolectric.buildActivity(HomeActivity.class).setup().get())
                .getVisibility());

        HomeActivity home = signIn();
        View row = profileRow(home);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();

        View profile = Ui.screen(home, ProfileFragment.class).getView();
        TextView name = profile.findViewById(R.id.tv_username);
        // The name is filled asynchronously; the supplier gives null until it has text.
        Ui.waitFor(() -> name.length() > 0 ? name : null);
        // The first stub user must be the one signed in, which the next line checks before the
        // fields are compared.
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals(USERNAME, user.get("username").getAsString());
        assertEquals(user.get("name").getAsString(), name.getText().toString());
        assertEquals(user.get("mobile").getAsString(), text(profile, R.id.tv_mobile));
        assertEquals(user.get("email").getAsString(), text(profile, R.id.tv_email));
    }

    @Test
    public void leavingProfileBeforeAFailedReplyIsSafe() throws Exception {
        HomeActivity home = signIn();
        View row = profileRow(home);
        // Every request from here on gets HTTP 500 with an empty body.
        answerEveryRequest(500, "");
        // The screen opened from the row must be a ProfileFragment that is no longer added to the
        // activity.
        Fragment left = Ui.openAndLeave(home, row);
        assertTrue(left instanceof ProfileFragment);
        assertFalse(left.isAdded());
    }

    /** Opens the More tab and gives its profile row. */
    private static View profileRow(HomeActivity home) {
        home.findViewById(R.id.moreFragment).performClick();
        return Ui.screen(home, MoreFragment.class).getView().findViewById(R.id.btn_profile);
    }
}
