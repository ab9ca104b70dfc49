/*
 * Shows a map of the bank's locations. On creation the map centres on a headquarter marker, and
 * the city list is fetched to fill a city spinner and a kind spinner (ATMs or branches). Pressing
 * "all" loads items for the chosen city; pressing "nearest" first checks the location permission,
 * then reads a location fix and loads items near it. GetCitiesHandler, GetAtmHandler and
 * GetBranchesHandler receive the server replies and call back into showData or showMapData, which
 * redraw the spinners or the markers. The fragment keeps shared state in mCities,
 * mLatitude/mLongitude and tvLastSelected, and every request carries TAG so onDetach can cancel
 * what is still pending.
 */
package sy.bank.cbs.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;
import sy.bank.cbs.helpers.DataConstants;
import sy.bank.cbs.helpers.LocationFinder;
import sy.bank.cbs.helpers.Utils;
import sy.bank.cbs.helpers.ViewMode;
import sy.bank.cbs.models.Atm;
import sy.bank.cbs.models.AtmList;
import sy.bank.cbs.models.BranchesList;
import sy.bank.cbs.models.CitiesList;
import sy.bank.cbs.models.City;
import sy.bank.cbs.models.ErrorResponse;
import sy.bank.cbs.network.DataLoader;
import sy.bank.cbs.network.VolleySingleton;
import sy.bank.cbs.network.WebConfiguration;
import sy.bank.cbs.network.WebServiceParams;

/**
 * One click listener serves three views: the "all" and "nearest" buttons and the retry button.
 * onClick tells them apart by view id.
 */
public class MapFragment extends Fragment implements View.OnClickListener {

    /***************************************************/
    private static final String TAG = "MapsFragment_TAG";

    private SharedPreferencesManager mSharedPreference;

    /***************************************************/

    String mLatitude, mLongitude;
    /**
     * The headquarter coordinates are taken from DataConstants and read only by displayHeadQuarter
     * to place the first marker.
     */
    private double mHeadQuarterLatitude = DataConstants.HEAD_QUARTER_LATITUDE;
    private double mHeadQuarterLongitude = DataConstants.HEAD_QUARTER_LONGITUDE;

    /**
     * Stays null until init looks it up in the inflated layout.
     */
    private MapView mVMap = null;
    private TextView mTvAll, mTvNearest;
    private Spinner mSpCity, mSpKind;

    /***************************************************/

    private View mVHeader, mVData, mVErrorHolder;

    /***************************************************/

    private ContentLoadingProgressBar mPbLoading, mPbLoadingMap;
    private TextView mTvError;
    private Button mBtnErrorAction;

    /***************************************************/
    private ArrayList<City> mCities;
    /**
     * These adapters are rebuilt each time a city list arrives. The city adapter's position 0 is a
     * prompt label, not a city.
     */
    private ArrayAdapter<String> mCityAdapter, mKindAdapter;

    /**
     * Holds whichever of mTvAll and mTvNearest was highlighted last, so selectItem can restore its
     * plain style later.
     */
    private TextView tvLastSelected;

    LocationManager locationManager;

    /**
     * This request code is sent with every location permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;

    /***************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The osmdroid configuration is loaded from the default shared preferences here in
        // onCreate. That happens before onCreateView inflates the layout that holds the MapView.
        Context ctx = getActivity().getApplicationContext();
        org.osmdroid.config.Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run first, because displayHeadQuarter and loadCitiesData both use the views it
        // assigns.
        init(view);
        displayHeadQuarter();
        loadCitiesData(true);
    }

    /***************************************************/

    private void init(View view) {

        mSharedPreference = new SharedPreferencesManager(getActivity());

        mVMap = view.findViewById(R.id.map);

        mVHeader = view.findViewById(R.id.v_header);

        // The data, loading and error views are looked up inside the header view, not the fragment
        // root. The map and its progress bar come from the root.
        mVData = mVHeader.findViewById(R.id.data);

        mTvAll = mVHeader.findViewById(R.id.tv_all);
        mTvNearest = mVHeader.findViewById(R.id.tv_nearest);
        mSpCity = mVHeader.findViewById(R.id.sp_city);
        mSpKind = mVHeader.findViewById(R.id.sp_kind);

        mPbLoading = mVHeader.findViewById(R.id.pb_loading);
        mVErrorHolder = mVHeader.findViewById(R.id.error_holder);
        mTvError = mVHeader.findViewById(R.id.tv_error);
        mPbLoadingMap = view.findViewById(R.id.pb_loading_map);
        // SRC_IN replaces the spinner drawable's colour with black while keeping its shape.
        mPbLoadingMap.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        mBtnErrorAction = mVHeader.findViewById(R.id.btn_error_action); // Try again

        // The fragment itself handles these clicks, so onClick needs a case for each of these ids.
        mBtnErrorAction.setOnClickListener(this);
        mTvAll.setOnClickListener(this);
        mTvNearest.setOnClickListener(this);
    }

    /************************  Display on MAP ************************/

    private void displayHeadQuarter() {
        // The zoom floor of 4 stops the user from zooming out past that level. The starting zoom
        // below matches it.
        mVMap.setTileSource(TileSourceFactory.MAPNIK);
        mVMap.setMultiTouchControls(true);
        mVMap.setMinZoomLevel(4.0);

        mVMap.getController().setZoom(4.0);

        GeoPoint latLng = new GeoPoint(mHeadQuarterLatitude, mHeadQuarterLongitude);

        Marker startMarker = new Marker(mVMap);

        startMarker.setPosition(latLng);
        startMarker.setIcon(getResources().getDrawable(R.drawable.ic_pin));
        // An anchor of (0.5, 1.0) places the bottom centre of the pin image on the coordinate, so
        // the pin's tip marks the spot.
        startMarker.setAnchor(0.5f, 1.0f);
        startMarker.setTitle(getResources().getString(R.string.label_headquarter));

        mVMap.getOverlays().add(startMarker);
        // Moves the map to the headquarter at zoom 18. The last argument is the animation
        // duration.
        mVMap.getController().animateTo(latLng, 18.0, 10L);

    }

    /**
     * Fetches the city list with a GET and no parameters, and the reply goes to GetCitiesHandler.
     * With showLoading true the header switches to its progress view until a handler swaps it to
     * data or error.
     */
    private void loadCitiesData(boolean showLoading) {
        if (showLoading) {
            showViews(ViewMode.PROGRESS);
        }

        String url = WebConfiguration.getServer() + "get-cities";
        HashMap<String, String> params = new HashMap<>();

        // TAG lets onDetach cancel this request.
        DataLoader.loadJsonDataPostWithProgress(getActivity(),
                url, new GetCitiesHandler(),
                null, params, Request.Method.GET, TAG);
    }

    /**
     * Has two modes. With nearest set, it sends the given coordinates and no city. Otherwise it
     * needs a real city picked and sends that city's id with no coordinates. Both modes post to
     * get-atms or get-branches depending on the kind spinner.
     */
    private void loadAtmBranchesData(String latitude, String longitude, Boolean nearest) {

        int cityIndex = mSpCity.getSelectedItemPosition();
        int kindIndex = mSpKind.getSelectedItemPosition();

        if (nearest) {
            mPbLoadingMap.setVisibility(View.VISIBLE);
            selectItem(mTvNearest);
            // The same parameter map is sent to either endpoint. Only the URL and the handler
            // differ between kinds.
            Map<String, String> params = WebServiceParams.getAtmParams(null, latitude, longitude);

            // Kind positions follow the order built in createKindAdapter: 0 is ATMs and 1 is
            // branches. Changing that list order changes which endpoint is called.
            if (kindIndex == 0) {
                String url = WebConfiguration.getServer() + "get-atms";

                DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                        new GetAtmHandler(),
                        null, params, Request.Method.POST, TAG);
            } else if (kindIndex == 1) {
                String url = WebConfiguration.getServer() + "get-branches";

                DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                        new GetBranchesHandler(),
                        null, params, Request.Method.POST, TAG);
            }
        } else {
            // Resets the style of the last highlighted button. If the city check below fails, no
            // button is left highlighted.
            selectItem(null);
            // Position 0 is the "choose a city" prompt that createCityAdapter adds, so it stands
            // for no city.
            if (cityIndex == 0) {
                Utils.showToast(getActivity(), getString(R.string.required_city));
            } else {
                mPbLoadingMap.setVisibility(View.VISIBLE);
                selectItem(mTvAll);
                // Subtracts one to skip the prompt entry. For example, with cities [A, B] the
                // labels are [prompt, A, B], so position 2 reads mCities.get(1), which is B.
                Map<String, String> params = WebServiceParams.getAtmParams(mCities.get(cityIndex - 1).getId(), null, null);

                if (kindIndex == 0) {
                    String url = WebConfiguration.getServer() + "get-atms";

                    DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                            new GetAtmHandler(), null, params, Request.Method.POST, TAG);
                } else if (kindIndex == 1) {

                    String url = WebConfiguration.getServer() + "get-branches";

                    DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                            new GetBranchesHandler(),
                            null, params, Request.Method.POST, TAG);
                }
            }
        }
    }

    /**
     * Shows exactly one of the header's progress, data and error areas. It does nothing until init
     * has assigned all three views, and an unknown mode leaves them as they are.
     */
    private void showViews(int viewMode) {
        if ((mPbLoading != null) && (mVData != null) && (mVErrorHolder != null)) {
            switch (viewMode) {
                case ViewMode.PROGRESS:
                    mPbLoading.setVisibility(View.VISIBLE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.DATA:
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.VISIBLE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.ERROR:
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Puts the prompt label first and then the city names in mCities order. That one-place offset
     * is what loadAtmBranchesData undoes. mCities must be set before this is called.
     */
    private ArrayAdapter<String> createCityAdapter() {

        ArrayList<String> labels = new ArrayList<>();

        labels.add(getString(R.string.sp_city));
        for (int i = 0; i < mCities.size(); i++) {
            labels.add(mCities.get(i).getName());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_white, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Adds ATMs first and branches second. loadAtmBranchesData relies on that order.
     */
    private ArrayAdapter<String> createKindAdapter() {

        ArrayList<String> labels = new ArrayList<>();

        labels.add(getResources().getString(R.string.label_atm));
        labels.add(getResources().getString(R.string.label_branches));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_white, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * Runs after the city list arrives. Both spinners get fresh adapters and are reset to position
     * 0, so earlier picks are lost after a retry.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        mVData.setVisibility(View.VISIBLE);

        mCityAdapter = createCityAdapter();
        mSpCity.setAdapter(mCityAdapter);
        mSpCity.setSelection(0);
        mSpCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the city only removes the highlight from the last pressed button. The
                // markers on the map stay until the next load.
                selectItem(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mKindAdapter = createKindAdapter();
        mSpKind.setAdapter(mKindAdapter);
        mSpKind.setSelection(0);
        mSpKind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the kind clears the highlight the same way the city spinner does.
                selectItem(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Takes the reply from either the ATM or the branch handler. It hides the map spinner and
     * clears every overlay, the headquarter marker included, before drawing anything. A null or
     * empty list shows a snackbar and leaves the map blank.
     */
    private void showMapData(ArrayList<Atm> atms) {

        mPbLoadingMap.setVisibility(View.GONE);
        mVMap.getOverlays().clear();
        mVMap.invalidate();

        if (atms == null || atms.isEmpty()) {
            Snackbar.make(mVData, getString(R.string.no_items_found), Snackbar.LENGTH_SHORT).show();
        } else {

            // Only getLocation sets these, and nothing clears them. After one "nearest" search,
            // later "all" loads also draw the "here" marker at the stored position.
            if ((mLatitude != null) && (mLongitude != null)) {
                GeoPoint startLatLng = new GeoPoint(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude));
                Marker startMarker = new Marker(mVMap);

                startMarker.setPosition(startLatLng);
                startMarker.setIcon(getResources().getDrawable(R.drawable.ic_pin_here));
                startMarker.setAnchor(0.5f, 1.0f);
                startMarker.setTitle(getString(R.string.label_here));

                mVMap.getOverlays().add(startMarker);


            }

            // Collects only the items that have both coordinates. Items missing either one get no
            // marker and are not counted.
            ArrayList<GeoPoint> atmPoints = new ArrayList<>();

            for (int i = 0; i < atms.size(); i++) {

                Atm atm = atms.get(i);
                if ((atm.getLatitude() != null) && (atm.getLongitude() != null)) {
                    // Coordinates arrive as strings. Double.parseDouble throws
                    // NumberFormatException on text that is not a number.
                    GeoPoint atmLatLng = new GeoPoint(Double.parseDouble(atm.getLatitude()), Double.parseDouble(atm.getLongitude()));

                    Marker startMarker = new Marker(mVMap);

                    startMarker.setPosition(atmLatLng);
                    startMarker.setIcon(getResources().getDrawable(R.drawable.ic_pin));
                    startMarker.setAnchor(0.5f, 1.0f);


                    // The marker's title is the item's own title, whether the list holds ATMs or
                    // branches.
                    startMarker.setTitle(atm.getTitle());

                    mVMap.getOverlays().add(startMarker);

                    atmPoints.add(atmLatLng);
                }
            }

            // Runs only if at least one item had coordinates. Each point updates the running
            // latitude and longitude extremes, and the map is zoomed to a box built from them.
            if (!atmPoints.isEmpty()) {

                double minLat = Double.MAX_VALUE;
                double maxLat = Double.MIN_VALUE;
                double minLon = Double.MAX_VALUE;
                double maxLon = Double.MIN_VALUE;

                for (GeoPoint latLng : atmPoints) {
                    if (latLng.getLatitude() < minLat) {
                        minLat = latLng.getLatitude();
                    }
                    if (latLng.getLatitude() > maxLat) {
                        maxLat = latLng.getLatitude();
                    }
                    if (latLng.getLongitude() < minLon) {
                        minLon = latLng.getLongitude();
                    }
                    if (latLng.getLongitude() > maxLon) {
                        maxLon = latLng.getLongitude();
                    }

                    BoundingBox bb = new BoundingBox(maxLat, maxLon, minLat, minLon);

                    mVMap.zoomToBoundingBox(bb, true);
                }
            }
        }
    }

    /**
     * With null, restores the last highlighted button to white and black but keeps the reference.
     * Otherwise it highlights the given button and resets the previous one if it differs. For
     * example, pressing All and then Nearest leaves Nearest highlighted, All plain, and
     * tvLastSelected pointing at Nearest.
     */
    private void selectItem(TextView tvSelected) {
        if (tvSelected == null) {
            if (tvLastSelected != null) {
                tvLastSelected.setBackground(getResources().getDrawable(R.drawable.background_rectangle_white));
                tvLastSelected.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            tvSelected.setBackground(getResources().getDrawable(R.drawable.background_rectangle_primary));
            tvSelected.setTextColor(getResources().getColor(R.color.white));
            if (tvLastSelected != null && tvLastSelected != tvSelected) {
                tvLastSelected.setBackground(getResources().getDrawable(R.drawable.background_rectangle_white));
                tvLastSelected.setTextColor(getResources().getColor(R.color.black));
            }
            tvLastSelected = tvSelected;
        }
    }

    /**
     * Used only when loading cities fails. The header swaps to the error area, and its button
     * reloads the cities through onClick.
     */
    private void showError(String error, String buttonText) {
        mTvError.setText(error);
        mBtnErrorAction.setText(buttonText);
        showViews(ViewMode.ERROR);
    }

    /**
     * For ATM and branch load errors, the spinners stay visible. Only the map spinner is hidden
     * and the message appears in a snackbar.
     */
    private void showErrorGetAtmsBranches(String error, String buttonText) {
        mPbLoadingMap.setVisibility(View.GONE);
        Snackbar.make(mVData, error, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Reads one fix from LocationFinder and stores it as strings before checking it. A fix of
     * exactly 0,0 counts as no location: a toast is shown and no request is sent.
     */
    private void getLocation() {

        LocationFinder locationFinder = new LocationFinder(getActivity());
        // check if GPS enabled
        if (locationFinder.canGetLocation()) {
            double latitude = locationFinder.getLatitude();
            double longitude = locationFinder.getLongitude();
            mLatitude = String.valueOf(latitude);
            mLongitude = String.valueOf(longitude);

            if ((latitude == 0) && (longitude == 0)) {
                Utils.showToast(getActivity(), getString(R.string.message_location_error));
            } else {
                loadAtmBranchesData(mLatitude, mLongitude, true);
            }
        } else {
            // When LocationFinder reports it cannot get a location, its settings alert is shown
            // and nothing is loaded.
            locationFinder.showSettingsAlert();
        }
    }

    /**
     * Below API 23 the permission is granted at install, so it goes straight to getLocation.
     * Otherwise, if the permission is missing and a rationale is needed, a dialog explains it
     * first. The result of any request comes back through onRequestPermissionsResult.
     */
    private void setupPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                    final AlertDialog ad = builder.create();
                    ad.setTitle(R.string.dialog_permission_title);
                    ad.setIcon(R.drawable.ic_pin);
                    ad.setMessage(getResources().getString(R.string.dialog_permission));
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_continue_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fragment.requestPermissions is used so the result goes to this
                            // fragment's onRequestPermissionsResult, not only to the activity.
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                        }
                    });
                    ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // "Later" just closes the dialog, so no request is made until
                            // "nearest" is pressed again.
                            ad.dismiss();
                        }
                    });
                    ad.show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                }

            } else {
                getLocation();
            }
        } else {
            getLocation();
        }
    }


    /**
     * Handles only REQUEST_LOCATION and ignores other codes. A grant continues to getLocation, and
     * a denial shows a toast pointing to settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_DENIED) {

                    getLocation();
                } else {
                    Utils.showToast(getActivity(), getString(R.string.message_permission_setting));
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_all:
                // The "all" search takes its filter from the city spinner, so no coordinates are
                // passed.
                loadAtmBranchesData(null, null, false);
                break;
            case R.id.tv_nearest:
                // The "nearest" search goes through the permission check, which leads to
                // getLocation and then loadAtmBranchesData with nearest set.
                setupPermissions();
                break;
            case R.id.btn_error_action:
                loadCitiesData(true);
                break;
        }
    }

    /*****                               Handlers                             *****/

    private class GetCitiesHandler implements DataLoader.OnJsonDataLoadedListener {
        /**
         * Parses the reply with Gson into CitiesList and stores its rows in mCities before
         * showData runs. The order matters because createCityAdapter reads mCities.
         */
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {

            CitiesList citiesList;
            Gson gson = new GsonBuilder().create();
            citiesList = gson.fromJson(String.valueOf(jsonObject), CitiesList.class);
            mCities = citiesList.getRows();
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // The server's error description goes to the header's error area, and its button
            // retries the city load.
            showError(errorResponse.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            // errorId is used as a string resource id.
            showError(getString(errorId), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String msg) {

        }
    }

    private class GetAtmHandler implements DataLoader.OnJsonDataLoadedListener {
        /**
         * Parses the reply into AtmList and passes its ATMs to showMapData to draw.
         */
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            AtmList atmList;
            Gson gson = new GsonBuilder().create();
            atmList = gson.fromJson(String.valueOf(jsonObject), AtmList.class);
            showMapData(atmList.getAtms());
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // ATM errors appear in a snackbar instead of the header, so the spinners and buttons
            // stay usable for another try.
            showErrorGetAtmsBranches(errorResponse.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            showErrorGetAtmsBranches(getString(errorId), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String msg) {

        }
    }

    private class GetBranchesHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(JsonObject jsonObject, String message) {
            // Branches come back as the same Atm-typed list. showMapData draws them the same way
            // it draws ATMs, with the same pin.
            BranchesList branchesList;
            Gson gson = new GsonBuilder().create();
            branchesList = gson.fromJson(String.valueOf(jsonObject), BranchesList.class);
            showMapData(branchesList.getBranches());
        }

        @Override
        public void onJsonDataLoadedWithError(ErrorResponse errorResponse) {
            // Branch errors appear in a snackbar, just like ATM errors.
            showErrorGetAtmsBranches(errorResponse.getError_description(), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorId) {
            showErrorGetAtmsBranches(getString(errorId), getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadedSuccessfullyLogin(String msg) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every load in this fragment passes TAG. This call asks VolleySingleton to cancel any of
        // those still pending when the fragment detaches.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }
}
