package sy.bank.cbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;


import java.util.function.Supplier;

/**
 * Volley replies reach the app on the main looper: these helpers idle it until the screen shows
 * what a test waits for.
 */
public final class Ui {

    private Ui() {
    }

    /** Idles the main looper until the supplier gives a non-null value, or fails after 30 s. */
    public static <T> T waitFor(Supplier<T> value) {
        // 30 s leaves room for a slow first request.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            // Idles first, so replies already queued are delivered before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                // The sleep gives Volley's network threads time to get a reply onto the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a dialog with a message to show, and gives that message. */
    public static String dialogMessage() {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return message == null ? null : message.getText().toString();
        });
    }

    /** The screen that HomeActivity's navigation host shows, once it is of the given class. */
    public static <T extends Fragment> T screen(FragmentActivity home, Class<T> type) {
        return waitFor(() -> {
            // The child manager's primary navigation fragment is the destination the host
            // currently shows.
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.host_fragment)
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            // A fragment whose view is still null hasn't been created yet; waiting on it would
            // fail findViewById.
            return type.isInstance(shown) && shown.getView() != null ? type.cast(shown) : null;
        });
    }

    /**
     * Opens HomeActivity's screen by a click on opener and goes back from it at once, before a
     * reply to its request can reach it; then lets replies in for two seconds. Gives the screen.
     */
    public static Fragment openAndLeave(FragmentActivity home, View opener) {
        FragmentManager screens = home.getSupportFragmentManager().findFragmentById(R.id.host_fragment)
                .getChildFragmentManager();
        opener.performClick();
        // Navigation runs now, without idling the looper, so no reply can arrive before the screen
        // is left.
        screens.executePendingTransactions();
        Fragment left = screens.getPrimaryNavigationFragment();
        Navigation.findNavController(home, R.id.host_fragment).popBackStack();
        screens.executePendingTransactions();
        long end = System.currentTimeMillis() + 2000;
        // Keeps the looper running for 2 s so the late reply reaches the screen that was left.
        waitFor(() -> System.currentTimeMillis() > end ? left : null);
        return left;
    }

    /** A list's row, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        return waitFor(() -> {
            // Robolectric doesn't lay views out on its own; measure(0, 0) is UNSPECIFIED and the
            // 1080x1920 layout makes the list bind its rows.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // Null until the row is bound, which keeps waitFor going.
            return list.findViewHolderForAdapterPosition(position);
        }).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
