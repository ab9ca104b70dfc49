package sy.bank.cbs.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import sy.bank.cbs.R;

/**
 * Reads the device position once, when created, from the last location known to the GPS or the
 * network provider. It asks for no new fix, and the caller must hold the location permission
 * beforehand.
 */
public class LocationFinder {

    private final Activity mActivity;
    private boolean mCanGetLocation;
    private double mLatitude;
    private double mLongitude;

    public LocationFinder(Activity activity) {
        mActivity = activity;
        // The position is read only here; a new LocationFinder is needed to read it again.
        findLocation();
    }

    /**
     * The GPS fix is preferred; the network one is used when GPS is off or knows no position.
     */
    private void findLocation() {
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service, canGetLocation stays false and the coordinates stay 0, 0.
        if (locationManager == null) {
            return;
        }

        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Set before any position is read, so it stays true when both providers know nothing or
        // the permission is missing.
        mCanGetLocation = gpsEnabled || networkEnabled;

        Location location = null;
        try {
            if (gpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is asked only when GPS is off or returned no position.
            if (location == null && networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the permission no position can be read.
            location = null;
        }

        // With no position, the fields keep their default 0, which callers cannot tell from a real
        // 0, 0.
        if (location != null) {
            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
        }
    }

    /**
     * True when the GPS or the network provider is switched on. A provider that is on but knows no
     * position yet still counts; the coordinates are then 0, 0.
     */
    public boolean canGetLocation() {
        return mCanGetLocation;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Asks the user to switch location on; the positive button opens the location settings screen.
     */
    public void showSettingsAlert() {
        // Needs an activity that can still show a dialog; the position is not read again after the
        // user returns from settings.
        new MaterialAlertDialogBuilder(mActivity)
                .setTitle(R.string.dialog_location_settings_title)
                .setMessage(R.string.dialog_location_settings_message)
                .setPositiveButton(R.string.btn_settings, (dialog, which) -> {
                    try {
                        mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        // A device without that settings screen only closes the dialog.
                    }
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
