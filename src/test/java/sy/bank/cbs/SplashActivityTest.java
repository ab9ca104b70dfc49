package sy.bank.cbs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import sy.bank.cbs.ui.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void versionCheckWithNoServerShowsConnectionError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("cbs.server.url", "http://127.0.0.1:" + port + "/");

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = Ui.waitFor(ShadowDialog::getLatestDialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_connection), message.getText().toString());
    }
}
