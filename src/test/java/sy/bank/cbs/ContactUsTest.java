/*
 * These tests drive the contact-us form as a guest: HomeActivity is built directly, with no
 * sign-in, and More leads to the form. openContactUs must run first in each test, because it sets
 * home and form, which send, error and assertOpens all read. The cases cover a valid send (the
 * toast, the return to More, and the entry added to the stub's feedback array), field-by-field
 * validation, and the intents the phone and web rows start.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.ContactUsFragment;
import sy.bank.cbs.ui.fragments.MoreFragment;

/** Job 32: More, contact us: the feedback form and the call and web links. */
public class ContactUsTest extends StubTest {

    /**
     * Both fields are set by openContactUs and are only valid after it.
     */
    private HomeActivity home;
    private View form;

    @Test
    public void guestSendsFeedbackSeesServerMessageAndGoesBack() {
        openContactUs();
        send("Sami", "sami.k@mail.example.com", "Cards", "How do I order a card?");

        // Ui.screen waits for MoreFragment, which shows that a valid send leaves the form.
        Ui.screen(home, MoreFragment.class);
        assertEquals("Thank you, your message was received.", ShadowToast.getTextOfLatestToast());
        JsonArray feedback = server.data().getAsJsonArray("feedback");
        // The feedback array's last element is the entry this send just added.
        JsonObject sent = feedback.get(feedback.size() - 1).getAsJsonObject();
        assertEquals("sami.k@mail.example.com", sent.get("email").getAsString());
        assertEquals("How do I order a card?", sent.get("message").getAsString());
    }

    @Test
    public void formRequiresEachFieldInTurnThenAValidEmail() {
        openContactUs();
        String required = home.getString(R.string.error_required);
        // A name of only spaces counts as empty. Only that first error shows, even though "bad" is
        // not a valid email.
        send(" ", "bad", "", "");
        assertErrors(required, null, null, null);
        send("Sami", "", "", "");
        // Fixing the name clears its error. Only the next failing field carries one.
        assertErrors(null, required, null, null);
        send("Sami", "sami@example.com", "", "");
        assertErrors(null, null, required, null);
        send("Sami", "sami@example.com", "Cards", "  ");
        assertErrors(null, null, null, required);
        // With every field filled, an address whose domain has no dot is refused with
        // invalid_mail.
        send("Sami", "sami@example", "Cards", "Hello");
        assertErrors(null, home.getString(R.string.invalid_mail), null, null);
    }

    @Test
    public void phoneAndWebRowsOpenDialerAndBrowser() {
        openContactUs();
        // Phone rows dial a tel: URI built from the string resources. The web rows view the
        // resource URL as given.
        assertOpens(R.id.tv_phone, Intent.ACTION_DIAL, "tel:" + home.getString(R.string.phone));
        assertOpens(R.id.tv_second_phone, Intent.ACTION_DIAL, "tel:" + home.getString(R.string.second_phone));
        assertOpens(R.id.tv_website, Intent.ACTION_VIEW, home.getString(R.string.website));
        assertOpens(R.id.tv_youtube, Intent.ACTION_VIEW, home.getString(R.string.youtube));
    }

    /** Opens More as a guest, then its contact us row. */
    private void openContactUs() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.moreFragment).performClick();
        // getView is used here. The fragment was just found by Ui.screen, so its view already
        // exists.
        Ui.screen(home, MoreFragment.class).getView().findViewById(R.id.btn_contact_us).performClick();
        form = Ui.screen(home, ContactUsFragment.class).getView();
    }

    /** Types the four fields and presses send. */
    private void send(String name, String email, String subject, String message) {
        ((TextView) form.findViewById(R.id.et_name)).setText(name);
        ((TextView) form.findViewById(R.id.et_email)).setText(email);
        ((TextView) form.findViewById(R.id.et_subject)).setText(subject);
        ((TextView) form.findViewById(R.id.et_message)).setText(message);
        form.findViewById(R.id.btn_send).performClick();
    }

    private void assertErrors(String name, String email, String subject, String message) {
        assertEquals(name, error(R.id.ti_name));
        assertEquals(email, error(R.id.ti_email));
        assertEquals(subject, error(R.id.ti_subject));
        assertEquals(message, error(R.id.ti_message));
    }

    /**
     * A missing error comes back as null, so assertErrors can expect null for every field that
     * passed.
     */
    private String error(int id) {
        CharSequence error = ((TextInputLayout) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private void assertOpens(int row, String action, String uri) {
        form.findViewById(row).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertOpens reads only the
        // intent its own click started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // Uri objects are compared rather than strings.
        assertEquals(Uri.parse(uri), intent.getData());
    }
}
