/*
 * Robolectric tests of the map tab, run as a guest against the stub server. Each test first calls
 * openMap, which sets the shared home and map fields that every other helper reads. search starts
 * a lookup from a tab and waits until the loading spinner is gone. markers then reads the map's
 * overlay titles, so results are compared as ordered title lists. The tests cover the city and
 * kind filters, a city with no places, and the nearest-places flow through its permission,
 * location-off and no-fix branches.
 */
package sy.bank.cbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sy.bank.cbs.ui.activities.HomeActivity;
import sy.bank.cbs.ui.fragments.MapFragment;

/** Job 31: the map tab, with cities, ATMs and branches by city, and the nearest ones. */
public class MapTest extends StubTest {

    /**
     * Set by openMap; both fields are null until it runs, so every helper below depends on it
     * being called first.
     */
    private HomeActivity home;
    private View map;

    @Test
    public void mapShowsHeadOfficeThenAtmsOrBranchesOfTheChosenCity() {
        openMap();
        // Before any search, the map holds just one marker, titled with the head-office label.
        assertEquals(List.of(home.getString(R.string.label_headquarter)), markers());
        Spinner city = map.findViewById(R.id.sp_city);
        // Position 0 is the prompt text and the stub's cities follow it, so three entries means
        // two cities and index 1 is the first city.
        assertEquals(3, city.getCount());
        assertEquals(home.getString(R.string.sp_city), city.getItemAtPosition(0));
        assertEquals("Damascus", city.getItemAtPosition(1));

        // The kind spinner is still at position 0, which gives ATMs.
        city.setSelection(1);
        search(R.id.tv_all);
        assertEquals(List.of("ATM - Mazzeh", "ATM - Bab Touma"), markers());

        ((Spinner) map.findViewById(R.id.sp_kind)).setSelection(1);
        // The same tab with kind position 1 gives branches, and the two earlier ATM markers are
        // replaced rather than added to.
        search(R.id.tv_all);
        assertEquals(List.of("Damascus - Main", "Damascus - Mazzeh"), markers());
    }

    @Test
    public void allNeedsACityAndACityWithoutPlacesSaysNoItems() {
        // Added to the stub data before openMap so the city list loads it; with the prompt in
        // front it lands at spinner position 3 and has no ATMs or branches.
        JsonObject homs = new JsonObject();
        homs.addProperty("id", "3");
        homs.addProperty("name", "Homs");
        server.data().getAsJsonArray("cities").add(homs);
        openMap();

        // The prompt is still selected, so the search is refused with a toast and loading never
        // starts.
        map.findViewById(R.id.tv_all).performClick();
        assertEquals(home.getString(R.string.required_city), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, map.findViewById(R.id.pb_loading_map).getVisibility());

        ((Spinner) map.findViewById(R.id.sp_city)).setSelection(3);
        search(R.id.tv_all);
        // Even the head-office marker is cleared by a search that finds nothing.
        assertEquals(List.of(), markers());
        // The snackbar is attached to the window rather than to the fragment's view, so its text
        // is found through the decor view by Material's own id.
        TextView snackbar = Ui.waitFor(() ->
                home.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text));
        assertEquals(home.getString(R.string.no_items_found), snackbar.getText().toString());
    }

    @Test
    public void nearestAsksForLocationPermissionThenShowsNearestAtmsAroundHere() {
        openMap();
        // A fixed position. The expected list below pins the marker order: the user's own position
        // first, then the ATMs in the order the screen adds them.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.2260);
        here.setLongitude(37.1190);
        // The provider must be enabled and hold a last-known fix. The next test shows that an
        // enabled provider with no fix gives an error toast instead.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        map.findViewById(R.id.tv_nearest).performClick();
        // The click only asks for the permission; the search runs once the granted result is
        // delivered.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // Unlike search, there is no check that the spinner was visible first, because loading
        // starts inside the permission callback.
        Ui.waitFor(() -> map.findViewById(R.id.pb_loading_map).getVisibility() == View.GONE ? map : null);
        assertEquals(List.of(home.getString(R.string.label_here), "ATM - Shahba", "ATM - Aziziyeh",
                "ATM - Bab Touma", "ATM - Mazzeh"), markers());
    }

    @Test
    public void nearestExplainsRefusedPermissionNoFixAndLocationOff() {
        openMap();
        map.findViewById(R.id.tv_nearest).performClick();
        // A refusal gives a toast pointing to the settings, and no search runs.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(home.getString(R.string.message_permission_setting), ShadowToast.getTextOfLatestToast());

        // Granted directly this time, so the next click skips the request and reaches the location
        // check. GPS is on but has no fix, which gives the location error.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.findViewById(R.id.tv_nearest).performClick();
        assertEquals(home.getString(R.string.message_location_error), ShadowToast.getTextOfLatestToast());

        // With both the GPS and network providers off, a dialog offers the location settings and
        // the map keeps only the head-office marker.
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        map.findViewById(R.id.tv_nearest).performClick();
        assertEquals(home.getString(R.string.dialog_location_settings_message), Ui.dialogMessage());
        assertEquals(List.of(home.getString(R.string.label_headquarter)), markers());
    }

    /** Opens the map tab as a guest and waits for the cities. */
    private void openMap() {
        // No sign-in happens, so the tab is opened as a guest.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mapFragment).performClick();
        map = Ui.screen(home, MapFragment.class).getView();
        Spinner city = map.findViewById(R.id.sp_city);
        // The city list loads asynchronously; the spinner has no adapter until it arrives, so
        // waiting on the adapter means the cities are there.
        Ui.waitFor(city::getAdapter);
    }

    /** Clicks a search tab and waits for the map's loading spinner to go. */
    private void search(int tab) {
        map.findViewById(tab).performClick();
        // Checked right after the click, this proves a load started. It also keeps the next wait
        // from passing on the state from before the click.
        assertEquals(View.VISIBLE, map.findViewById(R.id.pb_loading_map).getVisibility());
        Ui.waitFor(() -> map.findViewById(R.id.pb_loading_map).getVisibility() == View.GONE ? map : null);
    }

    /** The user's answer to the location permission the screen asked for. */
    private void answerPermission(int result) {
        // The screen must have asked for fine location alone; the request's own code is sent back
        // so the activity matches it.
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted on the application before the result is delivered, so any permission check
            // the screen makes afterwards sees the grant.
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private ShadowLocationManager locations() {
        // The shadow of the system location manager lets tests switch providers and set last-known
        // fixes.
        return shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
    }

    private List<String> markers() {
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : ((MapView) map.findViewById(R.id.map)).getOverlays()) {
            // Every overlay is cast to Marker, so any other overlay type on the map would make
            // this throw.
            titles.add(((Marker) overlay).getTitle());
        }
        return titles;
    }
}
