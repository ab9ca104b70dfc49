/*
 * Checks where SplashActivity goes after its version check: a connection error when no server
 * answers, the first-run path through the intro and the privacy policy to login, maintenance and
 * force-update handling, and a reply that has no app address. Each SplashActivity is built fully,
 * and the test waits on the main looper for the next started activity or the dialog shown. The
 * version reply is steered by editing the server's version data or by answerEveryRequest, always
 * before an activity is built, since each build sends a new request.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import sy.bank.cbs.ui.activities.IntroActivity;
import sy.bank.cbs.ui.activities.LoginActivity;
import sy.bank.cbs.ui.activities.MaintenanceActivity;
import sy.bank.cbs.ui.activities.PrivacyPolicyActivity;
import sy.bank.cbs.ui.activities.SplashActivity;

public class SplashActivityTest extends StubTest {

    @Test
    public void versionCheckWithNoServerShowsConnectionError() throws Exception {
        // Binding to port 0 gets a port the system reports free. The socket is closed at once, so
        // nothing listens there and the version request is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // This overrides the address that StubTest set, so the running server is never reached.
        System.setProperty("cbs.server.url", "http://127.0.0.1:" + port + "/");

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Without a reply, the splash shows a dialog with the app's connection error text.
        assertEquals(activity.getString(R.string.error_connection), Ui.dialogMessage());
    }

    @Test
    public void firstStartsWalkThroughIntroAndPrivacyThenGoStraightToLogin() {
        // On the test's first start the splash opens the intro, and the intro's next button goes
        // on to login.
        Intent next = nextAfterSplash();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A second start in the same test skips the intro and opens the privacy policy, so the app
        // has kept that the intro was seen.
        next = nextAfterSplash();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        String policy = ((TextView) privacy.findViewById(R.id.tv_privacy_policy)).getText().toString();
        // More than 100 characters and no "<p" mean the policy's HTML was rendered to text, not
        // shown as markup.
        assertTrue(policy.length() > 100);
        assertFalse(policy.contains("<p"));
        privacy.findViewById(R.id.btn_agree).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());

        // After agreeing, a third start goes straight to login.
        assertEquals(LoginActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void maintenanceWinsOverForceUpdateWhoseButtonsBothFinish() {
        JsonObject version = server.data().getAsJsonObject("version");
        // Minimum "1.1" makes the server report force_update "1", since the app's version compares
        // below it. With maintenance "1" as well, the maintenance screen still wins.
        version.addProperty("maintenance", "1");
        version.addProperty("minimum", "1.1");
        assertEquals(MaintenanceActivity.class.getName(), nextAfterSplash().getComponent().getClassName());

        // With maintenance off, only the force update is left, and the splash shows it as a
        // dialog.
        version.addProperty("maintenance", "0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash.getString(R.string.dialog_force_update_message), Ui.dialogMessage());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts a VIEW intent on the data's app_url and finishes the splash.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = Ui.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(version.get("app_url").getAsString(), store.getDataString());
        assertTrue(splash.isFinishing());

        // The new splash shows its own dialog. The wait skips the earlier update dialog, which can
        // still be the latest one until the new reply arrives.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog second = Ui.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != update && latest.isShowing() ? latest : null;
        });
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the click's pending work before the checks: the negative button finishes the
        // splash and starts nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void forceUpdateWithoutAnAppAddressFinishesOnUpdate() throws Exception {
        // This reply asks for a force update but carries no app_url, so the positive button has no
        // address to open.
        answerEveryRequest(200, "{\"status\":true,\"code\":200,\"message\":\"\",\"data\":"
                + "{\"mobile_version_info\":{\"force_update\":\"1\",\"maintenance\":\"0\"}}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(splash.getString(R.string.dialog_force_update_message), Ui.dialogMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After idling, the splash is finishing and no activity, store page or other, was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the app and gives the screen the splash opens once the version reply is in. */
    private Intent nextAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Ui.waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }
}
