/*
 * This test opens the exchange rate tab without signing in. It checks the list (a header row, then
 * one row per currency with an arrow drawable after the purchase price) and then refreshes it
 * after a change to the stub data. The pull is simulated with raw touch events. The refresh
 * listener is then called by reflection, and the list is read again until the new rate shows and
 * the spinner stops.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sy.bank.cbs.Ui.row;
import static sy.bank.cbs.Ui.text;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.ExchangeRateFragment;

/** Job 30: the exchange rate tab, and pull to refresh. */
public class ExchangeRateTest extends StubTest {

    @Test
    public void exchangeTabShowsHeaderAndRatesWithArrowsAndPullRefreshes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.exchangeRateFragment).performClick();
        View screen = Ui.screen(home, ExchangeRateFragment.class).getView();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // The method reference returns null until the fragment sets an adapter, so this waits for
        // the first load.
        Ui.waitFor(list::getAdapter);

        // One header row plus three currencies gives 4 items.
        assertEquals(4, list.getAdapter().getItemCount());
        // The header row reuses the label strings and has no arrow, which assertRow reads as 0.
        assertRow(row(list, 0), home.getString(R.string.label_currency),
                home.getString(R.string.label_purchase), home.getString(R.string.label_sell), 0);
        assertRow(row(list, 1), "USD", "13000", "13100", R.drawable.ic_rate_up);
        assertRow(row(list, 2), "EUR", "14100", "14250", R.drawable.ic_rate_down);
        assertRow(row(list, 3), "TRY", "400", "410", R.drawable.ic_rate_equal);

        // The first exchange entry is the one shown in row 1 (USD). Its buy value changes in the
        // live stub data.
        server.data().getAsJsonArray("exchange").get(0).getAsJsonObject().addProperty("buy", "13500");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        pullDown(swipe);
        // The drag passed the trigger distance, because the layout is now refreshing.
        assertTrue(swipe.isRefreshing());
        // Robolectric never draws, so the spinner's animation never ends to call the listener:
        // call the listener the layout holds, as that animation's end does.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Row 1 must show the new buy value, and only after that must refreshing be false.
        Ui.waitFor(() -> "13500".equals(text(row(list, 1), R.id.tv_purchase_price)) ? list : null);
        assertFalse(swipe.isRefreshing());
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View view) {
        // Every event shares this down time; each move is 20 ms after the one before.
        long time = SystemClock.uptimeMillis();
        // The finger goes from y 10 to 600 at a fixed x of 100: a 590-pixel pull down.
        float[] ys = {10, 100, 300, 600};
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20L * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // The finger lifts where the last move ended, 100 ms after the down event.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    private static void assertRow(View row, String currency, String buy, String sell, int arrow) {
        assertEquals(currency, text(row, R.id.tv_currency));
        assertEquals(buy, text(row, R.id.tv_purchase_price));
        assertEquals(sell, text(row, R.id.tv_sell_price));
        // Index 2 of getCompoundDrawables is the right-hand drawable: the order is left, top,
        // right, bottom.
        Drawable end = ((TextView) row.findViewById(R.id.tv_purchase_price)).getCompoundDrawables()[2];
        // A missing drawable is read as 0. Otherwise the shadow gives the resource id the drawable
        // was made from.
        assertEquals(arrow, end == null ? 0 : shadowOf(end).getCreatedFromResId());
    }
}
