package sy.bank.cbs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import sy.bank.cbs.stub.BankServer;
import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.activities.LoginActivity;

/**
 * Starts the bank server's replacement (stubs/) on a free port for each test, with fresh data,
 * and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {

    protected static final String USERNAME = "customer";
    protected static final String PASSWORD = "Pass@123";

    protected BankServer server;
    private HttpServer otherServer;

    @Before
    public void startServer() throws Exception {
        // Material's SnackbarManager is one for the process. Robolectric never destroys an earlier
        // test's activities, so a snackbar they left showing would hold back this test's: start
        // each test with a new manager.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);

        server = BankServer.start(0);
        // Every test starts pointed at the stub; answerEveryRequest and some tests point the app
        // elsewhere.
        System.setProperty("cbs.server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Set only when answerEveryRequest ran in this test.
        if (otherServer != null) otherServer.stop(0);
    }

    /**
     * Points the app at another server that gives every request this status and body, as a proxy
     * in the way or a server of another version would.
     */
    protected void answerEveryRequest(int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A second call in one test replaces the first server.
        if (otherServer != null) otherServer.stop(0);
        otherServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        otherServer.createContext("/", exchange -> {
            // For HttpServer, -1 means no body at all, while 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        otherServer.start();
        // The stub keeps running, but the app no longer reaches it.
        System.setProperty("cbs.server.url", "http://127.0.0.1:" + otherServer.getAddress().getPort() + "/");
    }

    /** Signs in through LoginActivity, as a user does, and opens the HomeActivity it starts. */
    protected HomeActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the login reply, which makes LoginActivity start HomeActivity.
        Intent home = Ui.waitFor(() -> shadowOf(login).getNextStartedActivity());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }
}
