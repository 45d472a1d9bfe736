/*
 * Runs the rider's main map screen. The rider picks a pickup point and a destination, sees an
 * estimated cost, searches for nearby drivers, and then follows the accepted driver through the
 * trip. The current step is kept as a UiState ordinal in mUiState, and toggleUiState changes which
 * cards, buttons and bottom-sheet position are shown. Nearby drivers are drawn from a GeoFire
 * query on "Drivers/<car type>". A booking runs findDriver, which widens its radius step by step,
 * then getDistanceFromDrivers, which ranks candidates by rating and route distance, then
 * sendRequestToDriver. Driver answers arrive as intents or local broadcasts and go through
 * onDriverResponse, which also records the status in the Common singleton. onCreate reads that
 * singleton back to restore a trip already in progress.
 */
package com.taldatec.wassalny_benha_rider;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryDataEventListener;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.maps.android.PolyUtil;
import com.squareup.picasso.Picasso;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.Helper.DriverFinderManager;
import com.taldatec.wassalny_benha_rider.Helper.MapsUtils;
import com.taldatec.wassalny_benha_rider.Remote.IFCMService;
import com.taldatec.wassalny_benha_rider.Remote.IGoogleApi;
import com.taldatec.wassalny_benha_rider.model.DriverDistanceDetails;
import com.taldatec.wassalny_benha_rider.model.Leg;
import com.taldatec.wassalny_benha_rider.model.Token;
import com.taldatec.wassalny_benha_rider.model.User;
import com.taldatec.wassalny_benha_rider.ui.CarTypeView;
import com.taldatec.wassalny_benha_rider.utils.ImageUtil;
import com.taldatec.wassalny_benha_rider.utils.TripStatusMonitor;

import de.hdodenhof.circleimageview.CircleImageView;

import dmax.dialog.SpotsDialog;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import java9.util.concurrent.CompletableFuture;
import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

import kotlin.Unit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class Home extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, MyBottomSheetDialog.ICancelTripCallback {

    /**
     * Intent extra keys read by onDriverResponse(Intent). The same keys apply to the launch
     * intent, to onNewIntent and to the local broadcast forwarded by mMessageReceiver.
     */
    public static final String EXTRA_DRIVER_ID = "extra_driver_id";
    public static final String EXTRA_DRIVER_RESPONSE = "extra_driver_resposne";

    /**
     * Null until onMapReady runs. setFromMarker, setDestMarker and toggleUiState use it without a
     * check, so they need the map to be ready first.
     */
    private GoogleMap mMap;
    /**
     * Built by creatLocationRequest. It has to exist before startLocationUpdates runs from
     * onConnected.
     */
    private LocationRequest mlocationRequest;
    /**
     * Replaced by both initGoogleAPIClient and buildGoogleApiClient, and the last one built is the
     * one later location calls use. Of the two, only buildGoogleApiClient registers this activity
     * for callbacks, so onConnected fires only for that client.
     */
    private GoogleApiClient mgoogleApiClient;

    /**
     * Request codes that tell apart the permission, Play services and location-settings results.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 7000;
    private static final int PLAY_SERVICE_RES_REQUEST = 7001;
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Location update timing in milliseconds: one update about every 5 s, and no faster than one
     * every 3 s.
     */
    private static int UPDATE_INTERVAL = 5000;
    private static int FATEST_INTERVAL = 3000;
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
    @BindView(R.id.btn_from_mark)
    ImageView btnFromMark;
    @BindView(R.id.btn_dest_mark)
    ImageView btnDestMark;
    @BindView(R.id.btn_current_location)
    ImageView btnCurrentLocation;
    @BindView(R.id.btn_skip)
    Button btnSkip;
    /**
     * Smallest movement in meters that triggers a location update. It is passed to
     * setSmallestDisplacement.
     */
    private static int DISPLACEMENT = 10;
    LocationManager locationManager;


    /**
     * Used both as the first GeoFire search radius and as the amount added on each retry. GeoFire
     * radii are in kilometres, so searches go 0.5, 1.0, 1.5 km and so on up to the find limit.
     */
    private static final float STARTING_RADIUS = 0.5f;

    /**
     * Device position, set by displayLocation and onLocationChanged. It stays null until the first
     * fix, and several callers check for that before building a LatLng.
     */
    private Location mLastlocation;

    String TAG = "Home";

    boolean calledOnce;

    private User currentUser;

    /**
     * The pickup marker, created on first use by setFromMarker and moved after that. findDriver
     * and getDistanceFromDrivers read its position as the search center.
     */
    Marker mRiderMarker;
    /**
     * Destination marker. When it is null, the trip has no destination: the rider skipped it, or a
     * state reset cleared it.
     */
    Marker mDestMarker;

    /**
     * Nearby-driver markers keyed by the driver's GeoFire key. Cleared when the car type changes,
     * in onPause and when tracking of an accepted driver begins.
     */
    private Map<String, Marker> mDriversMarkers = new HashMap<>();

    /**
     * Distance and time text for each driver id, filled by getDistanceFromDrivers during a search.
     * setDriverInfoInBottomSheet reads the accepted driver's entry from it.
     */
    private Map<String, DriverDistanceDetails> driversDistance;

    int driverDistance = 200000;

    /**
     * The availability query feeds the map markers. geoQuery is the separate, widening search that
     * runs during a booking.
     */
    GeoFire availableDriversGeoFire;
    DatabaseReference drivers;
    /**
     * The current booking search query. Each call to findDriver replaces it, and onCancelTrip
     * detaches its listeners.
     */
    GeoQuery geoQuery;
    /**
     * The query behind the nearby-driver markers. When it is non-null, onResume knows to run the
     * query again after onPause detached it.
     */
    GeoQuery availableDriversGeoQuery;
    SupportMapFragment mapFragment;
    /**
     * Autocomplete fragments for pickup and destination. The map's camera-idle geocoding also
     * writes text into them.
     */
    SupportPlaceAutocompleteFragment place_location, place_destintion;


    TextView txtName;

    FirebaseStorage storage;
    StorageReference storageReference;
    AutocompleteFilter typeFilter;

    @BindView(R.id.estimated_arrrival)
    TextView estimated_time;

    @BindView(R.id.estimated_cost)
    TextView estimated_cost;

    @BindView(R.id.row_from_location)
    CardView rowFromLocation;

    @BindView(R.id.row_to_location)
    CardView rowToLocation;
    @BindView(R.id.btn_action)
    Button btnAction;
    @BindView(R.id.capacity)
    TextView capacity;

    @BindView(R.id.card_driver_info)
    CardView cardDriverInfo;
    @BindView(R.id.card_trip_info)
    CardView cardTripInfo;

    @BindView(R.id.card_status)
    CardView cardStatus;

    private BottomSheetBehavior fullBottomSheet;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.imgPin)
    ImageView imgPin;
    @BindView(R.id.car_type_selectz)
    CarTypeView carTypeView;
    @BindView(R.id.layout_bottomsheet)
    LinearLayout layoutBottomsheet;
    /**
     * Route line drawn by getEstimatedTripInfo. It is removed when the UI returns to Initial or to
     * destination selection.
     */
    private Polyline direction;
    /**
     * Route leg from pickup to destination. It stays null when the destination is skipped, and
     * initCarInfoCard then prices a distance of 0.
     */
    private Leg tripLeg;
    /**
     * Place texts, duration text and cost text shown on the trip card. They are filled by
     * autocomplete, reverse geocoding and initCarInfoCard.
     */
    private String mPlaceLocation, mPlaceDestination, mDuration, mCost;
    /**
     * Holds a UiState ordinal, not the enum. onActionsButtonClicked and onBackPressed move it with
     * ++ and --, so the enum order defines the step sequence.
     */
    private int mUiState;


    IFCMService mService;
    IGoogleApi mGoogleApi;


    /**
     * Follows the accepted driver's GeoFire node during a trip. The first usable location creates
     * a flat marker with an icon chosen by car type, and later updates only move that marker.
     */
    ValueEventListener driverTrackingDuringTripListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // A null result means the snapshot holds no usable location, for example after the
            // node was removed. The existing marker is then left as it is.
            GeoLocation driverLocationValue = GeoFire.getLocationValue(dataSnapshot);

            if (driverLocationValue == null) {
                return;
            }
            if (acceptedDriverMarker == null) {
                MarkerOptions markerOptions =
                        new MarkerOptions().position(new LatLng(driverLocationValue.latitude, driverLocationValue.longitude))
                                .flat(true);
                // A car type not listed here leaves the marker with the map's default icon.
                switch (carTypeView.getSelectedCarType()){
                    case "TokTok":
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.off_economic_car));
                        break;
                    case "Malaki":
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.off_middle_car));
                        break;
                    case "SevenPassengers":
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.off_seven_car));
                        break;
                }
                acceptedDriverMarker = mMap.addMarker(markerOptions);
            } else {
                acceptedDriverMarker.setPosition(new LatLng(driverLocationValue.latitude, driverLocationValue.longitude));
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
        }
    };

    /**
     * Sets up the screen in a fixed order: bind views, handle a driver response in the launch
     * intent, prepare the bottom sheet, restore or reset the UI state, and wire autocomplete. It
     * then starts location, the map, token upload and car-type handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calledOnce = false;
        // expandLimit is static, so it would otherwise carry a widened search over from an earlier
        // instance of this activity.
        expandLimit = false;
        driversDistance = new HashMap<>();
        setContentView(R.layout.activity_home);
        // ButterKnife fills the @BindView fields here. Every view access below depends on this
        // call coming after setContentView.
        ButterKnife.bind(this);
        Log.e("DailogHunt", "onCreate");

        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // At this point driverFinderManager is still null, so accept, Cancel or update_required in
        // the launch intent only record the trip status in Common.
        onDriverResponse(getIntent());

        place_destintion = (SupportPlaceAutocompleteFragment) getSupportFragmentManager().findFragmentById(R.id.plac_destination);
        place_location = (SupportPlaceAutocompleteFragment) getSupportFragmentManager().findFragmentById(R.id.plac_location);

        // The sheet has to exist before toggleUiState runs, because each state sets its position
        // and the peek height.
        prepareNewBottomSheet();
        // Restores a trip that is still running from the status kept in Common. "accept" maps to
        // DriverOnTheWay and "trip_started" maps to TripStarted. Any other in-progress status
        // leaves the UI untouched but still starts tracking the driver.
        if(Common.getInstantce().isTripInProgress()) {
            String status = Common.getInstantce().getTripStatus();
            if (status.equals("accept")) {
                toggleUiState(UiState.DriverOnTheWay.ordinal());
                setDriverInfoInBottomSheet();
            } else if (status.equals("trip_started")) {
                toggleUiState(UiState.TripStarted.ordinal());
                setDriverInfoInBottomSheet();
            }
            trackAcceptedDriver();
        }else {
            toggleUiState(UiState.Initial.ordinal());
        }

        typeFilter = new AutocompleteFilter.Builder().setTypeFilter(2).setTypeFilter(3).build();

        place_location.setHint(getString(R.string.pickup_location));
        // Choosing a pickup suggestion stores its address for pricing and moves the pickup marker
        // with a camera animation.
        place_location.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                mPlaceLocation = place.getAddress().toString();
                setFromMarker(place.getLatLng(),true);
            }

            @Override
            public void onError(Status status) {

            }
        });

        place_destintion.setHint(getString(R.string.where_to));
        // Choosing a destination stores its address and places or moves the destination marker.
        place_destintion.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                mPlaceDestination = place.getAddress().toString();
                setDestMarker(place.getLatLng());
            }
            @Override
            public void onError(Status status) {

            }
        });

        // This first client has no connection callbacks. setUpLocation may replace it with one
        // built by buildGoogleApiClient.
        initGoogleAPIClient();

        mService = Common.getInstantce().getFCMService();
        mGoogleApi=Common.getInstantce().getGoogleService();

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar
                , R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header holds the rider's name and photo. updateUserInfo needs txtName and
        // currentUser, so both are assigned before it runs.
        View header = navigationView.getHeaderView(0);
        currentUser = Common.getInstantce().getCurrentUser();
        txtName = header.findViewById(R.id.txtRiedrName);
        updateUserInfo();
        Rider_image = header.findViewById(R.id.Rider_image);
        updateUserImage();

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady. Until then mMap is null.
        mapFragment.getMapAsync(this);

        // Either asks for location permission or, when it is already granted, starts the Play
        // services location flow.
        setUpLocation();
        UpdateFirebaseToken();


        // When the car type changes, the markers of the old type are removed and drivers of the
        // new type are queried at the last position. The card price is recomputed with the new
        // type. Unit.INSTANCE is returned because the listener is a Kotlin function type.
        carTypeView.setOnSelectListener(carType -> {
            StreamSupport.stream(mDriversMarkers.values()).forEach(Marker::remove);
            mDriversMarkers.clear();
            if (mLastlocation != null) loadAllAvailableDrivers(new LatLng(mLastlocation.getLatitude(), mLastlocation.getLongitude()));
            initCarInfoCard(tripLeg, carTypeView.getSelectedCarType(), mPlaceLocation, mPlaceDestination);
            return Unit.INSTANCE;
        });

        // Broadcasts with this action are passed to onNewIntent, so they carry the same
        // driver-response extras. onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("sendStatusToHomeActivity"));


    }

    /**
     * The bottom sheet behaviour is taken from the sheet layout and the peek height is set before
     * hiding it. The block is skipped when the layout has no sheet view.
     */
    private void prepareNewBottomSheet(){
        if(layoutBottomsheet != null) {
            fullBottomSheet = BottomSheetBehavior.from(layoutBottomsheet);
            setBottomSheetPeakHeight();
            fullBottomSheet.setHideable(false);
            fullBottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * The peek height is the status card's measured height plus its bottom margin plus the sheet's
     * bottom padding. For example, 120 + 16 + 8 gives a peek of 144 px, so a collapsed sheet shows
     * just the status card.
     */
    private void setBottomSheetPeakHeight(){
        cardStatus.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardStatus.getLayoutParams();
        int height = cardStatus.getMeasuredHeight() + params.bottomMargin + layoutBottomsheet.getPaddingBottom();
        fullBottomSheet.setPeekHeight(height);
    }


    /**
     * System settings are reloaded first, then the listener that onPause detached is reattached.
     * That is driver tracking during a trip, or the nearby-driver query if one existed. A first
     * query still comes from displayLocation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // reload the system settings, then resume tracking drivers
        Common.getInstantce().loadSystemSettings(systemSettings -> {
            if (Common.getInstantce().isTripInProgress()) {
                if (acceptedDriverDatabaseRef != null) {
                    trackAcceptedDriver();
                }
            } else if (availableDriversGeoQuery != null) {
                loadAllAvailableDrivers(new LatLng(mLastlocation.getLatitude(), mLastlocation.getLongitude()));
            }
        });
    }

    /**
     * Detaches all live database listeners and removes their markers, so no callbacks reach the
     * map while the screen is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (availableDriversGeoQuery != null) {
            try {
                // GeoFire throws when asked to remove a listener that is not attached. The catch
                // tolerates that, and removeAllListeners then clears whatever is left.
                availableDriversGeoQuery.removeGeoQueryEventListener(loadAllAvailableDriversListener);
            } catch (Exception ex) {
            }
            availableDriversGeoQuery.removeAllListeners();
            StreamSupport.stream(mDriversMarkers.values()).forEach(Marker::remove);
            mDriversMarkers.clear();
        }

        // The accepted-driver marker is removed and nulled so the tracking listener draws a fresh
        // one after resume. The catch also covers a marker that was never created.
        if (acceptedDriverDatabaseRef != null) {
            try {
                acceptedDriverDatabaseRef.removeEventListener(driverTrackingDuringTripListener);
                acceptedDriverMarker.remove();
                acceptedDriverMarker = null;
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Unregisters the receiver and detaches queries, stops location updates and stops the trip
     * monitor. Location updates are removed only from a connected client.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        if (availableDriversGeoQuery != null) {
            try {
                availableDriversGeoQuery.removeGeoQueryEventListener(loadAllAvailableDriversListener);
            } catch (Exception ex) {
            }
            availableDriversGeoQuery.removeAllListeners();
        }
        if (mgoogleApiClient != null && mgoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mgoogleApiClient, this);
            mgoogleApiClient.disconnect();
        }
        super.onDestroy();
        driverFinderManager = null;
        if (tripStatusMonitor != null){
            tripStatusMonitor.stop();
            tripStatusMonitor = null;
        }
    }

    /**
     * Receives both a relaunch of this activity and intents forwarded by mMessageReceiver. Both
     * are handled the same way.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: called");
        onDriverResponse(intent);
    }




    /**
     * Forwards each local broadcast to onNewIntent, so a broadcast is handled exactly like a new
     * intent.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            onNewIntent(intent);
        }
    };

    /**
     * Records every non-null status in Common before branching, so even values with no case here
     * are stored. A null response does nothing.
     */
    private void onDriverResponse(String res,String driverId){
        if(res==null){
            return;
        }
        Common.getInstantce().setTripStatus(res);
        // accept, Cancel and update_required go to an active DriverFinderManager and are dropped
        // when there is none. trip_started switches the UI. DropOff and ended end the trip.
        switch (res) {
            case "accept":
            case "Cancel":
            case "update_required":
                if (driverFinderManager != null) {
                    driverFinderManager.onResponseReceived(driverId, res);
                }
                break;
            case "trip_started":
                toggleUiState(UiState.TripStarted.ordinal());
                break;
            // Ending a trip stops the status monitor, clears the stored trip, resets the UI and
            // drops driver tracking. The nearby-driver query then starts again if a location is
            // known.
            case "DropOff":
            case "ended":
                Common.isDriverFound = false;
                if (tripStatusMonitor != null) {
                    tripStatusMonitor.stop();
                    tripStatusMonitor = null;
                }
                Common.getInstantce().clearFromDB();
                toggleUiState(UiState.Initial.ordinal());
                if (acceptedDriverDatabaseRef != null) {
                    acceptedDriverDatabaseRef.removeEventListener(driverTrackingDuringTripListener);
                    acceptedDriverDatabaseRef = null;
                }
                if (acceptedDriverMarker != null) {
                    acceptedDriverMarker.remove();
                    acceptedDriverMarker = null;
                }
                if (mLastlocation != null) loadAllAvailableDrivers(new LatLng(mLastlocation.getLatitude(), mLastlocation.getLongitude()));
                break;

        }
    }

    /**
     * Missing extras give null, which the overload above ignores.
     */
    private void onDriverResponse(Intent intent) {
        String res = intent.getStringExtra(EXTRA_DRIVER_RESPONSE);
        String did = intent.getStringExtra(EXTRA_DRIVER_ID);
        onDriverResponse(res, did);
    }

    /**
     * A non-null message marks a failed or cancelled request: it shows a toast and resets to
     * Initial. Acceptance passes null so the UI is not reset. The dialog is dismissed in both
     * cases if it exists.
     */
    private void dismissCountDownDialog(final String cancelMessage) {
        if (cancelMessage != null) {
            Toast.makeText(this, cancelMessage, Toast.LENGTH_LONG).show();
            toggleUiState(UiState.Initial.ordinal());
        }

        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
    }



    /**
     * Reads the accepted driver's profile once and fills the driver card.
     */
    private void setDriverInfoInBottomSheet(){

        FirebaseDatabase.getInstance().getReference("DriversInformation")
                .child(Common.getInstantce().getDriverId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The read can finish after the activity is gone. Views are touched only
                        // while it is still alive.
                        if (!isDestroyed()) {
                            Log.e("DailogHunt", "setDriverInfoInBottomSheet");

                            User user = dataSnapshot.getValue(User.class);
                            DriverInfoViewHolder infoViewHolder = new DriverInfoViewHolder();

                            infoViewHolder.setTvTitle(user.getFirst_Name());

                            infoViewHolder.setCarColor(user.getCar_Color());
                            infoViewHolder.setCarModel(user.getCar_Model());
                            infoViewHolder.setCarNumber(user.getCar_Number());

                            // After a restore from Common there may be no entry for this driver.
                            // setDistanceDetails then hides the time view.
                            infoViewHolder.setDistanceDetails(driversDistance.get(Common.getInstantce().getDriverId()));

                            // A missing rates value counts as 5, so "4.5" shows 4.5 stars and null
                            // shows 5.
                            String rates = user.getRates();
                            float rating = Float.parseFloat(rates == null ? "5" : rates);
                            infoViewHolder.setRatingBar(rating);

                            infoViewHolder.setIvAvatar(user.getImage_url());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Saves the current messaging token under Tokens/<rider phone>, overwriting any earlier token
     * for that phone.
     */
    private void UpdateFirebaseToken() {
        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference("Tokens");
        Token token = new Token(FirebaseInstanceId.getInstance().getToken());
        tokens.child(currentUser.getPhone()).setValue(token);

    }

    /**
     * Builds and connects a location-only client with no callbacks.
     */
    private void initGoogleAPIClient() {
        mgoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        mgoogleApiClient.connect();
    }

    /**
     * On KitKat exactly, the layout is drawn under translucent status and navigation bars. On
     * Lollipop and later, the status bar is made transparent and the navigation bar black, with
     * the layout extended behind them.
     */
    private void settingStatusBarTransparent() {
        // draw the layout behind a transparent status bar
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * Checks whether the device's location settings satisfy a high-accuracy request. The 30 s and
     * 5 s intervals are used only for this check.
     */
    private void showSettingDialog() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        //noinspection deprecation
        builder.setAlwaysShow(true);

        // Uses whichever client mgoogleApiClient holds at this moment. In setUpLocation that is
        // still the one from initGoogleAPIClient.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mgoogleApiClient,
                builder.build());

        result.setResultCallback(result1 -> {
            Status status = result1.getStatus();
            LocationSettingsStates locationSettingsStates = result1.getLocationSettingsStates();
            switch (status.getStatusCode()) {
                // RESOLUTION_REQUIRED is the only status handled. It opens the system dialog,
                // whose result comes back with REQUEST_CHECK_SETTINGS. Any other status is
                // ignored.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(Home.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {

                        e.printStackTrace();
                    }
                    break;
            }
        });

    }

    /**
     * Non-null while a request to the ranked drivers is in progress. onActionsButtonClicked will
     * not start a new search while it is set, and it is cleared after any callback response, on
     * cancel and in onDestroy.
     */
    private DriverFinderManager driverFinderManager;

    /**
     * Hands the ranked legs to a new DriverFinderManager with the pickup, the destination (or
     * null), the other rider's phone and the surcharge from Common. The countdown dialog is then
     * shown.
     */
    private void sendRequestToDriver(List<Object> legWaitings) {
        driverFinderManager = new DriverFinderManager(legWaitings, mRiderMarker.getPosition(),
                mDestMarker == null ? null : mDestMarker.getPosition(),
                Common.getInstantce().getOtherRiderPhone(),
                Common.getInstantce().getNewCost(),
                response -> {
                    // On "driverAccepted" the dialog closes without a reset and the UI moves to
                    // DriverOnTheWay. Cancellation and "noDrivers" close the dialog with a message
                    // and reset the UI. Any other response only clears the manager.
                    if(response.equals("driverAccepted")){
                        dismissCountDownDialog(null);
                        setDriverInfoInBottomSheet();
                        toggleUiState(UiState.DriverOnTheWay.ordinal());
                        trackAcceptedDriver();
                    }else if(response.equals("userCanceled")){
                        dismissCountDownDialog(getString(R.string.request_cancelled));
                    }else if (response.equals("noDrivers")) {
                        dismissCountDownDialog(getString(R.string.no_answer));
                    }
                    driverFinderManager = null;
                    return Unit.INSTANCE;
                });
        showCountDownDialog();
    }

    /**
     * Opens the Search_Drivers screen.
     */
    private void showAnimation() {
        Intent intent = new Intent(this, Search_Drivers.class);
        startActivity(intent);
    }

    AlertDialog countdownDialog;

    /**
     * The dialog cannot be dismissed by back or by tapping outside. Its cancel button either stops
     * the active driver search or, when none is running, clears the stored trip and resets the UI
     * directly.
     */
    private void showCountDownDialog() {
        View view = getLayoutInflater().inflate(R.layout.dailog_wait_for_driver, null);
        countdownDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle(R.string.waiting_message)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.waiting_cancel, (dialogInterface, i) -> {
                    if (driverFinderManager != null) {
                        driverFinderManager.cancelFindingDrivers();
                        driverFinderManager = null;
                    } else {
                        Common.isDriverFound = false;
                        Common.getInstantce().clearFromDB();
                        dismissCountDownDialog(getString(R.string.request_cancelled));
                    }
                })
                .show();
    }

    /**
     * Stores the rider's device position under PickupRequest/<userID> through GeoFire. It clears
     * the results of any earlier search and then starts findDriver at the first radius.
     */
    private void requestPickupHere(String userID){
        DatabaseReference PickUpRequest = FirebaseDatabase.getInstance().getReference("PickupRequest");
        GeoFire geoFire = new GeoFire(PickUpRequest);
        // Uses the device location, while findDriver centers its search on the pickup marker.
        geoFire.setLocation(userID, new GeoLocation(mLastlocation.getLatitude(), mLastlocation.getLongitude()));
        // reset maps
        driversDistance.clear();
        Common.getInstantce().getDriversRequestsIds().clear();

        // Starts the widening search at 0.5 km.
        findDriver(STARTING_RADIUS);
    }

    /**
     * Queries drivers of the selected car type within the radius, then checks each found key for
     * is_available and collects coordinates. The search either stops and ranks candidates or calls
     * itself with a larger radius. Every call builds a new query with new counters, so drivers
     * inside the smaller circle are found again.
     */
    private void findDriver(float radius){

        DatabaseReference driverLocation;
        driverLocation = FirebaseDatabase.getInstance().getReference("Drivers/" + carTypeView.getSelectedCarType());
        // The inner read callbacks use this field to look up driver details, so it has to point at
        // the current car type's node.
        drivers = driverLocation;
        GeoFire geoFire = new GeoFire(driverLocation);

        // we will find drivers by radius
        geoQuery = geoFire.queryAtLocation(new GeoLocation(mRiderMarker.getPosition().latitude
                , mRiderMarker.getPosition().longitude), radius);
        geoQuery.removeAllListeners();

        geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            // State for one radius only. foundDrivers counts driver reads still in flight, and
            // pendingDrivers holds available drivers by id with their coordinates.
            private boolean isQueryFinished;
            private int foundDrivers;
            private Map<String, GeoLocation> pendingDrivers = new HashMap<>();

            @Override
            public void onKeyEntered(final String key, final GeoLocation location) {

                // we will find drivers by key
                foundDrivers++;
                // Each key that enters raises foundDrivers, and its completed read lowers it. A
                // value of 0 therefore means every detail read has returned.
                drivers.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        foundDrivers--;
                        // A missing is_available counts as not available, so that driver is not
                        // collected.
                        Boolean state = dataSnapshot.child("is_available").getValue(Boolean.class);
                        if (state != null && state) {
                            String did = dataSnapshot.getKey();
                            GenericTypeIndicator<List<Double>> genericTypeIndicator = new GenericTypeIndicator<List<Double>>() {
                            };
                            @SuppressWarnings("UnusedDeclaration")
                            List<Double> liDouble = dataSnapshot.child("l").getValue(genericTypeIndicator);
                            if (liDouble != null && did != null) {
                                GeoLocation geoLocation = new GeoLocation(liDouble.get(0), liDouble.get(1));

                                Log.d(TAG, "onDataChange: " + did + " " + key + " : " + geoLocation.latitude + " " + geoLocation.longitude + " : " + location.latitude + " " + location.longitude);
                                pendingDrivers.put(did, geoLocation);
                            }
                        }
                        // The search decides once the query has finished and no reads are pending,
                        // or as soon as maxFindDrivers candidates are collected, whichever comes
                        // first.
                        if ((isQueryFinished && foundDrivers == 0)
                                || pendingDrivers.size() >= Common.getInstantce().getSystemSettings().getMaxFindDrivers()) {
                            // Any candidate stops the query and moves on to ranking. With none
                            // found in an expanded search, a final dialog is shown and the trip is
                            // cancelled. Otherwise checkIfFinished may widen the radius.
                            if (pendingDrivers.size() > 0) {
                                geoQuery.removeAllListeners();
                                getDistanceFromDrivers(pendingDrivers, driversDistance);
                            } else if (expandLimit) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Home.this);
                                builder.setTitle(getString(R.string.no_available_drivers));
                                builder.setMessage("جميع الكباتن فى رحلات الآن أو ربما وصلني غير متاحة فى منطقتك");
                                builder.setCancelable(false);
                                builder.setNegativeButton(R.string.ok_dialog, (dialogInterface, i) -> {
                                    dialogInterface.cancel();
                                });
                                android.app.AlertDialog alertDialog = builder.create();
                                if (!isFinishing())
                                    alertDialog.show();
                                onCancelTrip();
                            } else {
                                checkIfFinished();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onKeyExited(String key) {
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
                checkIfFinished();
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
            }

            // Returns early, marking the query finished, when the request-id count equals
            // maxDriversRequests, enough candidates are collected, or reads are pending. In that
            // case the last read callback decides. For example, with two reads pending when the
            // query becomes ready, the second read to return triggers the check above.
            public void checkIfFinished() {
                if (Common.getInstantce().getDriversRequestsIds().size() == Common.getInstantce().getSystemSettings().getMaxDriversRequests()
                        || pendingDrivers.size() >= Common.getInstantce().getSystemSettings().getMaxFindDrivers()
                        || foundDrivers > 0) {
                    isQueryFinished = true;
                    return;
                }
                // Stops any further searching once a driver has accepted.
                if (Common.isDriverFound) {
                    return;
                }
                // Chooses the expanded or the normal limit in km. Example: with a limit of 3 and a
                // step of 0.5, the radii tried are 0.5, 1.0, 1.5, 2.0, 2.5 and 3.0. The search
                // stops growing when 3.0 is not below 3.
                float limit = (expandLimit ? Common.getInstantce().getSystemSettings().getFindLimitExpanded() : Common.getInstantce().getSystemSettings().getFindLimit());
                if (radius < limit) {
                    geoQuery.removeAllListeners();
                    findDriver(radius + STARTING_RADIUS);
                } else if (foundDrivers == 0 && pendingDrivers.size() > 0) {
                    geoQuery.removeAllListeners();
                    getDistanceFromDrivers(pendingDrivers, driversDistance);
                } else if (foundDrivers == 0 && !expandLimit) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Home.this);
                    builder.setTitle("لا يوجد كباتن متاحين قريبين منك");
                    builder.setMessage("هل تريد تكثيف البحث على نطاق أوسع ؟");
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.cancel_request, (dialogInterface, i) -> {
                        onCancelTrip();
                        dialogInterface.cancel();
                    });
                    // Accepting sets expandLimit and starts again at 0.5 km, which makes
                    // checkIfFinished and checkDriverDistance use the larger limit.
                    builder.setPositiveButton(R.string.complete_request, (dialogInterface, i) -> {
                        expandLimit = true;
                        geoQuery.removeAllListeners();
                        findDriver(STARTING_RADIUS);
                    });
                    android.app.AlertDialog alertDialog = builder.create();
                    if (!isFinishing())
                        alertDialog.show();
                } else if (foundDrivers == 0 && expandLimit) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Home.this);
                    builder.setTitle(getString(R.string.no_available_drivers));
                    builder.setMessage("جميع الكباتن فى رحلات الآن أو ربما وصلني غير متاحة فى منطقتك");
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.ok_dialog, (dialogInterface, i) -> {
                        dialogInterface.cancel();
                    });
                    android.app.AlertDialog alertDialog = builder.create();
                    if (!isFinishing())
                        alertDialog.show();
                    onCancelTrip();
                } else {
                    isQueryFinished = true;
                }
            }
        });
    }

    /**
     * A missing rates value, or a failed read, counts as 5. The future is completed from the
     * database callback with the driver id and rate.
     */
    private CompletableFuture<Pair<String,Float>> getDriverRate(String driverId){
        CompletableFuture<Pair<String,Float>> completableFuture = new CompletableFuture<>();
        FirebaseDatabase.getInstance()
                .getReference("DriversInformation")
                .child(driverId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        User driver = dataSnapshot.getValue(User.class);
                        // Javadoc above describes the fallbacks. This read uses the
                        // DriversInformation node, not the GeoFire location node.
                        Float rate = Float.valueOf(driver.getRates() == null ? "5" : driver.getRates());
                        completableFuture.complete(Pair.create(driverId,rate));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        completableFuture.complete(Pair.create(driverId, 5f));
                    }
                });

        return completableFuture;

    }

        /**
         * Two asynchronous stages. First every candidate's rating is fetched. Then each of the
         * maxDriversRequests candidates that come first by rating gets a route request. The
         * results are filtered by route distance and sorted by it, then passed to
         * sendRequestToDriver or to the no-driver dialogs.
         */
        private void getDistanceFromDrivers(Map<String, GeoLocation> pendingDrivers, Map<String, DriverDistanceDetails> driversDistance){

            List<CompletableFuture<Pair<String,Float>>> getDriversRate = StreamSupport.stream(pendingDrivers.keySet())
                    .map(this::getDriverRate)
                    .collect(Collectors.toList());

            // Captured before the async stages so every route request starts from the same pickup
            // point.
            final LatLng from = mRiderMarker.getPosition();

            CompletableFuture.allOf(getDriversRate.toArray(new CompletableFuture[0])).thenRun(()->{

                // allOf has already completed, so join returns at once. The rating sort is
                // ascending, with lower rates first, before the count is capped at
                // maxDriversRequests.
                List<CompletableFuture<Leg>> legWaitings = StreamSupport.parallelStream(getDriversRate).map(x->x.join())
                        .sorted((a,b)-> Float.compare(a.second,b.second))
                        .limit(Common.getInstantce().getSystemSettings().getMaxDriversRequests())
                        .map(entry -> {
                            // Route direction is from pickup to the driver's stored position, and
                            // the driver id is passed along so each Leg carries its driver key.
                            LatLng to = new LatLng(pendingDrivers.get(entry.first).latitude, pendingDrivers.get(entry.first).longitude);
                            MapsUtils mapsUtils = new MapsUtils();
                            return mapsUtils.getDirectionInfo(entry.first,Home.this, from, to);
                        })
                        .collect(Collectors.toList());

                CompletableFuture.allOf(legWaitings.toArray(new CompletableFuture[0])).thenRun(()->{

                    // Failed routes come back as null and are dropped, as are drivers whose route
                    // distance is over the current limit. The rest are sorted by route distance,
                    // nearest first, and capped again.
                    List<Leg> legs = StreamSupport.parallelStream(legWaitings).map(x->x.join())
                            .filter(leg -> {
                                if (leg == null) {
                                    return false;
                                }
                                return checkDriverDistance(leg.getDistance().getValue());
                            }).sorted((a,b)-> Integer.compare(a.getDistanceValue(),b.getDistanceValue()))
                            .limit(Common.getInstantce().getSystemSettings().getMaxDriversRequests())
                            .collect(Collectors.toList());

                    // No driver passed. The first failure offers an expanded search; a failure
                    // after expansion cancels the trip with a message.
                    if(legs.size() == 0){
                        if(expandLimit){
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Home.this);
                            builder.setTitle(getString(R.string.no_available_drivers));
                            builder.setMessage("جميع الكباتن فى رحلات الآن أو ربما وصلني غير متاحة فى منطقتك");
                            builder.setCancelable(false);
                            builder.setNegativeButton(R.string.ok_dialog, (dialogInterface, i) -> {
                                dialogInterface.cancel();
                            });
                            android.app.AlertDialog alertDialog = builder.create();
                            if (!isFinishing())
                                alertDialog.show();
                            onCancelTrip();
                        }else{
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Home.this);
                            builder.setTitle("لا يوجد كباتن متاحين قريبين منك");
                            builder.setMessage("هل تريد تكثيف البحث على نطاق أوسع ؟");
                            builder.setCancelable(true);
                            builder.setNegativeButton(R.string.cancel_request, (dialogInterface, i) -> {
                                dialogInterface.cancel();
                                onCancelTrip();
                            });
                            builder.setPositiveButton(R.string.complete_request, (dialogInterface, i) -> {
                                expandLimit = true;
                                findDriver(STARTING_RADIUS);
                            });
                            android.app.AlertDialog alertDialog = builder.create();
                            if (!isFinishing())
                                alertDialog.show();
                        }

                    }else {
                        // Example: a 2350 m, 450 s leg shows round(2.35) = 2 km and round(7.5) = 8
                        // minutes, because Math.round rounds halves up. The raw metres are kept
                        // for the surcharge.
                        StreamSupport.stream(legs).forEach(leg -> {

                            int tripDistance = leg.getDistance().getValue(); // meters
                            int tripDuration = leg.getDuration().getValue(); // seconds

                            String distanceMeasure = (Math.round(tripDistance * 1f / 1000)) + getString(R.string.kilo_meter);
                            String timeEstimated = (Math.round(tripDuration * 1f / 60)) + getString(R.string.minutes);

                            driversDistance.put(leg.getDriverKey(), new DriverDistanceDetails(distanceMeasure,timeEstimated,tripDistance * 1f));
                            // Adds the driver id to Common's request map, unless a driver was
                            // already found.
                            connectToDriver(leg.getDriverKey());
                        });

                        // In an expanded search the surcharge comes from the nearest driver's
                        // route distance beyond the normal limit, rounded up. Example: a 3 km
                        // limit, 4200 m and 0.002 per metre give ceil(1200 × 0.002) = 3. Any
                        // distance within 3000 m gives 0.
                        if(expandLimit){
                            Leg selectedDriver = legs.get(0);
                            float  distance = driversDistance.get(selectedDriver.getDriverKey()).distanceFloat;
                            float dis = distance > Common.getInstantce().getSystemSettings().getFindLimit() * 1000 ? distance : Common.getInstantce().getSystemSettings().getFindLimit()*1000;
                            float newCost = (float) Math.ceil((dis - Common.getInstantce().getSystemSettings().getFindLimit() * 1000) * Common.getInstantce().getSystemSettings().getTripPerMeterCost());
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Home.this);
                            builder.setTitle("تكلفة إضافية");
                            builder.setMessage("سيتم إضافة مبلغ "+ newCost+" على التكلفة الأساسية للرحلة , هل تريد الإستكمال ؟");
                            builder.setCancelable(false);
                            builder.setNegativeButton(R.string.cancel_request, (dialogInterface, i) -> {
                                dialogInterface.cancel();
                                onCancelTrip();
                            });
                            builder.setPositiveButton(R.string.complete_request, (dialogInterface, i) -> {
                                Common.getInstantce().setNewCost(newCost);
                                Log.d(TAG, "newcost: " + newCost);
                                // The raw List cast lets the legs go through the List<Object>
                                // parameter.
                                sendRequestToDriver((List) legs);
                            });
                            android.app.AlertDialog alertDialog = builder.create();
                            if (!isFinishing())
                                alertDialog.show();
                        }else{
                            // A normal search has no surcharge, so the cost stored in Common is
                            // reset to 0 before requesting.
                            Common.getInstantce().setNewCost(0);
                            sendRequestToDriver((List) legs);
                        }
                    }
                });
            });


    }

    /**
     * Converts the limit from km to whole metres and compares. Example: a limit of 2.5 gives 2500,
     * so a 2500 m route passes and a 2501 m route fails.
     */
    private boolean checkDriverDistance(int distanceByMeters){
        float limit= (expandLimit ? Common.getInstantce().getSystemSettings().getFindLimitExpanded() : Common.getInstantce().getSystemSettings().getFindLimit());
        float meterLimit = limit * 1000;
        return distanceByMeters <= (int)meterLimit;
    }

    /**
     * Marks the driver as requested with a null value. The size of this map limits checkIfFinished
     * and blocks a new request in onActionsButtonClicked.
     */
    private void connectToDriver(String did) {
        if (Common.isDriverFound) {
            return;
        }
        Common.getInstantce().getDriversRequestsIds().put(did, null);
    }

    /**
     * Handles the location permission request only. The first result matches the first permission
     * asked for, coarse location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (checkPlayService()) {
                        // The client is built before showSettingDialog because the settings check
                        // uses mgoogleApiClient. onConnected calls displayLocation again once the
                        // new client connects.
                        buildGoogleApiClient();
                        showSettingDialog();
                        creatLocationRequest();
                        displayLocation();
                    } else {
                        showSettingDialog();
                    }
                } else {
                    // On denial the location flow stops, and the later steps keep the null
                    // location checks.
                    Toast.makeText(this, "Location Permission denied.", Toast.LENGTH_SHORT).show();
                    return;
                }

        }
    }

    /**
     * Permission is requested only when both coarse and fine are missing, so holding either one
     * counts as granted here.
     */
    private void setUpLocation() {

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_REQUEST_CODE);
        } else {
            if (checkPlayService()) {
                showSettingDialog();
                buildGoogleApiClient();
                creatLocationRequest();
                displayLocation();
            } else {
                // Without Play services only the settings check runs. checkPlayService has already
                // shown an error dialog or ended the activity.
                showSettingDialog();
            }
        }
    }

    /**
     * A recoverable problem shows Play services' own error dialog. Any other problem shows a toast
     * and ends the activity. Both paths return false.
     */
    private boolean checkPlayService() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICE_RES_REQUEST).show();
            } else {
                Toast.makeText(this, getString(R.string.not_supported), Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers this activity for connection callbacks. onConnected then reads the location and
     * starts updates.
     */
    private void buildGoogleApiClient() {
        mgoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mgoogleApiClient.connect();
    }

    /**
     * High accuracy, about every 5 s and at most every 3 s, only after 10 m of movement. It must
     * exist before startLocationUpdates runs from onConnected.
     */
    private void creatLocationRequest() {
        mlocationRequest = new LocationRequest();
        mlocationRequest.setInterval(UPDATE_INTERVAL);
        mlocationRequest.setFastestInterval(FATEST_INTERVAL);
        mlocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mlocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Reads the last known position and biases both autocomplete fields toward it. After settings
     * load, it shows the nearby drivers. The permission test matches setUpLocation: either
     * permission is enough.
     */
    private void displayLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mLastlocation = LocationServices.FusedLocationApi.getLastLocation(mgoogleApiClient);
        if (mLastlocation != null) {

            final LatLng center = new LatLng(mLastlocation.getLatitude(), mLastlocation.getLongitude());
            // A zero-size box at the current position, used as the autocomplete bias.
            LatLngBounds bounds = new LatLngBounds(center, center);

            place_location.setBoundsBias(bounds);
            place_location.setFilter(typeFilter);

            place_destintion.setBoundsBias(bounds);
            place_destintion.setFilter(typeFilter);

            // Settings are loaded first because the query radius, getDriverDistance, comes from
            // them.
            Common.getInstantce().loadSystemSettings(systemSettings ->
                    loadAllAvailableDrivers(new LatLng(mLastlocation.getLatitude(), mLastlocation.getLongitude())));

        } else {
            Log.d("ERROR", "Cannot get your location");
        }

    }

    /**
     * Each call replaces the previous nearby-driver query. The old listener is detached first so
     * markers are not updated twice. The GeoFire instance follows the selected car type.
     */
    private void loadAllAvailableDrivers(final LatLng center) {
        // The first query also places the pickup marker at the query center. This needs mMap to be
        // ready.
        if (mRiderMarker == null) {
            setFromMarker(center, true);
        }
        DatabaseReference driverLocation;
        driverLocation = FirebaseDatabase.getInstance().getReference("Drivers/" + carTypeView.getSelectedCarType());
        availableDriversGeoFire = new GeoFire(driverLocation);

        if (availableDriversGeoQuery != null) {
            try {
                availableDriversGeoQuery.removeGeoQueryEventListener(loadAllAvailableDriversListener);
            } catch (Exception ex) {
            }
            availableDriversGeoQuery.removeAllListeners();
        }

        // GeoFire takes this radius in kilometres around the given center.
        availableDriversGeoQuery =
                availableDriversGeoFire.queryAtLocation(new GeoLocation(center.latitude, center.longitude), Common.getInstantce().getSystemSettings().getDriverDistance());
        availableDriversGeoQuery.addGeoQueryDataEventListener(loadAllAvailableDriversListener);
    }

    /**
     * Redraws one marker for each driver key the query reports. Every event replaces the marker
     * instead of moving it, so its icon follows changes in availability.
     */
    private final GeoQueryDataEventListener loadAllAvailableDriversListener = new GeoQueryDataEventListener() {

        // A missing is_available counts as unavailable. An unlisted car type keeps the
        // on_middle_car icon whatever the availability.
        private int getDriverIcon(DataSnapshot dataSnapshot) {
            Boolean isAvailable = dataSnapshot.child("is_available").getValue(Boolean.class);
            isAvailable = (isAvailable == null ? false : isAvailable);
            int icon = R.drawable.on_middle_car;
            if (isAvailable) {
                switch (carTypeView.getSelectedCarType()) {
                    case "Malaki":
                        icon = R.drawable.on_middle_car;
                        break;
                    case "TokTok":
                        icon = R.drawable.on_economic_car;
                        break;
                    case "SevenPassengers":
                        icon = R.drawable.on_seven_car;
                        break;
                }
            } else {
                switch (carTypeView.getSelectedCarType()) {
                    case "Malaki":
                        icon = R.drawable.off_middle_car;
                        break;
                    case "TokTok":
                        icon = R.drawable.off_economic_car;
                        break;
                    case "SevenPassengers":
                        icon = R.drawable.off_seven_car;
                        break;
                }
            }
            return icon;
        }

        // Any old marker for the key is removed before a new one is added, so the map never holds
        // two markers for one driver. The marker tag stores the availability Boolean.
        private void updateDriverMarker(DataSnapshot dataSnapshot, GeoLocation location) {
            String key = dataSnapshot.getKey();
            Boolean isAvailable = dataSnapshot.child("is_available").getValue(Boolean.class);
            isAvailable = (isAvailable == null ? false : isAvailable);

            Marker marker = mDriversMarkers.get(key);
            if (marker != null) {
                marker.remove();
                mDriversMarkers.remove(key);
            }

            MarkerOptions markerOptions =
                    new MarkerOptions().position(new LatLng(location.latitude, location.longitude))
                            .icon(BitmapDescriptorFactory.fromResource(getDriverIcon(dataSnapshot)))
                            .flat(true);

            Marker newMarker = mMap.addMarker(markerOptions);
            newMarker.setTag(isAvailable);
            mDriversMarkers.put(key, newMarker);
        }

        @Override
        public void onDataEntered(DataSnapshot dataSnapshot, GeoLocation location) {
            updateDriverMarker(dataSnapshot, location);
        }

        // Drops the marker when the driver leaves the query area. An unknown key is ignored.
        @Override
        public void onDataExited(DataSnapshot dataSnapshot) {
            String key = dataSnapshot.getKey();
            Marker marker = mDriversMarkers.remove(key);
            if (marker != null) {
                marker.remove();
            }
        }

        @Override
        public void onDataMoved(DataSnapshot dataSnapshot, GeoLocation location) {
            updateDriverMarker(dataSnapshot, location);
        }

        @Override
        public void onDataChanged(DataSnapshot dataSnapshot, GeoLocation location) {
            updateDriverMarker(dataSnapshot, location);
        }

        @Override
        public void onGeoQueryReady() {
        }

        @Override
        public void onGeoQueryError(DatabaseError error) {
        }
    };

    /**
     * Fields for tracking an accepted driver. A non-null acceptedDriverDatabaseRef means tracking
     * is active, and onResume, onPause and onDriverResponse test it.
     */
    Marker acceptedDriverMarker;
    DatabaseReference acceptedDriverDatabaseRef;
    /**
     * Created when the UI enters DriverOnTheWay or TripStarted. It is stopped on DropOff, ended or
     * destroy.
     */
    private TripStatusMonitor tripStatusMonitor;

    /**
     * Stops the nearby-driver display so the map shows only the accepted driver, then listens to
     * that driver's GeoFire node.
     */
    private void trackAcceptedDriver() {
        if (availableDriversGeoQuery != null) {
            try {
                availableDriversGeoQuery.removeGeoQueryEventListener(loadAllAvailableDriversListener);
            } catch (Exception ex) {
            }
            availableDriversGeoQuery.removeAllListeners();
        }

        if (mDriversMarkers.size() > 0) {
            StreamSupport.stream(mDriversMarkers.values()).forEach(Marker::remove);
            mDriversMarkers.clear();
        }

        // The path combines the selected car type and the driver id from Common. It is built once
        // a trip and reused on later calls; the trip's end drops it.
        if (acceptedDriverDatabaseRef == null) {
            acceptedDriverDatabaseRef = FirebaseDatabase.getInstance().getReference("Drivers/" + carTypeView.getSelectedCarType() + "/" + Common.getInstantce().getDriverId());
        }

        // The listener is removed before it is added, so repeated calls from onCreate, onResume
        // and acceptance leave exactly one listener attached.
        try {
            acceptedDriverDatabaseRef.removeEventListener(driverTrackingDuringTripListener);
        } catch (Exception ex) {
        }
        acceptedDriverDatabaseRef.addValueEventListener(driverTrackingDuringTripListener);
    }

    /**
     * Updates go to onLocationChanged, which only stores the newest position.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mgoogleApiClient, mlocationRequest, this);
    }

    /**
     * Back is handled in a fixed order: close the drawer, collapse an expanded sheet, confirm
     * leaving during a trip, step back one booking step, or reset and leave.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (fullBottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED ) {
            fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else if(Common.getInstantce().isTripInProgress()){
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.take_care);
            builder.setMessage(R.string.miss_infprmation);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.complete_trip, (dialogInterface, i) -> dialogInterface.cancel());
            builder.setPositiveButton(R.string.cancel_trip, (dialogInterface, i) -> {
                // Confirming cancels the trip, closes every activity in the task and ends the
                // process.
                onCancelTrip();
                finishAffinity();
                System.exit(0);
                finish();
            });
            android.app.AlertDialog alertDialog = builder.create();
            if(!isFinishing())
                alertDialog.show();
        } else if (mUiState < UiState.CallingDrivers.ordinal() && mUiState > UiState.FromSelecting.ordinal()) {
            // Applies to states strictly between FromSelecting and CallingDrivers. Example:
            // DestSelected (3) goes back to FromSelectedDestSelecting (2), which goes back to
            // FromSelecting (1).
            toggleUiState(--mUiState);
        } else {
            // From FromSelecting or any later state not caught above, the search results and
            // stored trip are cleared before the default back action.
            driversDistance.clear();
            Common.isDriverFound = false;
            Common.getInstantce().clearFromDB();
            toggleUiState(UiState.FromSelecting.ordinal());
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Signing out starts the sign-in screen as a new task and clears the old task, so back
        // does not return here.
        if (id == R.id.nav_signout) {
            FirebaseAuth.getInstance().signOut();
            Intent signIn = new Intent(Home.this, MainActivity.class);
            signIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(signIn);
            finish();
        } else if (id == R.id.nav_update) {
            showUpdateInformationDialoge();
        } else if (id == R.id.nav_history) {
            Intent intent = new Intent(Home.this, TripsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_wallet) {
            Intent intent = new Intent(Home.this, WalletActivity.class);
            startActivity(intent);
        } else if(id == R.id.nav_about_us) {
            Intent intent = new Intent(Home.this, about_us.class);
            startActivity(intent);
        } else if (id == R.id.nav_notification) {
            showNotificationSetting();
        } else if (id == R.id.nav_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://share.example/rider");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            // Share returns early, so the drawer stays open while the chooser is shown.
            return true;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows a checkbox for the "offers" messaging topic. Its state is saved with Paper under
     * "sub_new".
     */
    private void showNotificationSetting(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notifi_text));

        LayoutInflater inflater=LayoutInflater.from(this);
        View layout_notifi=inflater.inflate(R.layout.setting_layout,null);

        final CheckBox chk_subscribe=layout_notifi.findViewById(R.id.chk_new);

        Paper.init(this);
        // A missing value reads as "true", so riders start as subscribed. An empty or "false"
        // value unchecks the box.
        String isSubscribe=Paper.book().read("sub_new","true");
        if (isSubscribe==null || TextUtils.isEmpty(isSubscribe) || isSubscribe.equals("false"))
            chk_subscribe.setChecked(false);
        else
            chk_subscribe.setChecked(true);
        builder.setView(layout_notifi);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // The topic subscription and the saved flag change together, only when OK is
                // pressed.
                if (chk_subscribe.isChecked())
                {
                    FirebaseMessaging.getInstance().subscribeToTopic("offers");
                    Paper.book().write("sub_new","true");
                }
                else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("offers");
                    Paper.book().write("sub_new","false");
                }
            }
        });

        builder.show();
    }


    /**
     * Edits the rider's first and last name. The photo icon opens the image picker, and that
     * upload is handled separately in onActivityResult.
     */
    private void showUpdateInformationDialoge() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.update_info_dialog));
        builder.setMessage(getString(R.string.please_fill_info));

        LayoutInflater inflater = getLayoutInflater();
        View layout_infromation = inflater.inflate(R.layout.layout_update_information, null);

        final EditText FirstName = layout_infromation.findViewById(R.id.FirstName);
        FirstName.setText(currentUser.getFirst_Name());
        final EditText LastName = layout_infromation.findViewById(R.id.LastName);
        LastName.setText(currentUser.getLast_Name());

        final ImageView image_profile = layout_infromation.findViewById(R.id.image_upload);

        builder.setView(layout_infromation);

        image_profile.setOnClickListener(view -> chooseImage());

        builder.setView(layout_infromation);

        builder.setPositiveButton(getString(R.string.update_profile_dialog), (dialogInterface, i) -> {
            dialogInterface.dismiss();

            SpotsDialog alertDialog = new SpotsDialog(this);
            alertDialog.show();

            String NewFirstName = FirstName.getText().toString();
            String NewLastName = LastName.getText().toString();

            // Both names must contain more than spaces, or nothing is written and a toast asks for
            // the data. The checks after this one are already satisfied by this test.
            if (!FirstName.getText().toString().trim().isEmpty() && !LastName.getText().toString().trim().isEmpty()) {
                Map<String, Object> updateName = new HashMap<>();
                if (!TextUtils.isEmpty(NewFirstName))
                    updateName.put("first_Name", NewFirstName);
                if (!TextUtils.isEmpty(NewLastName))
                    updateName.put("last_Name", NewLastName);


                // Writes first_Name and last_Name under RidersInformation/<phone>. Only on success
                // does it update Common's user and the drawer header.
                DatabaseReference riderInformation = FirebaseDatabase.getInstance().getReference("RidersInformation");
                riderInformation.child(currentUser.getPhone()).updateChildren(updateName).addOnCompleteListener(task -> {
                    alertDialog.dismiss();
                    if (task.isSuccessful()) {
                        Toast.makeText(Home.this, getString(R.string.profile_updated), Toast.LENGTH_LONG).show();
                        Common.getInstantce().getCurrentUser().setFirst_Name(NewFirstName);
                        Common.getInstantce().getCurrentUser().setLast_Name(NewLastName);
                        updateUserInfo();
                    } else
                        Toast.makeText(Home.this, getString(R.string.profile_not_updated), Toast.LENGTH_LONG).show();

                });
            } else {
                alertDialog.dismiss();
                Toast.makeText(Home.this, getString(R.string.please_fill_data), Toast.LENGTH_LONG).show();
            }

        });
        builder.setNegativeButton(getString(R.string.profile_cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * The chosen image comes back in onActivityResult under Common.PICKUP_IMAGE_REQUEST.
     */
    private void chooseImage() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), Common.PICKUP_IMAGE_REQUEST);
    }

    /**
     * Joins first and last name with one space for the drawer header.
     */
    private void updateUserInfo() {
            String fullName=currentUser.getFirst_Name()+" "+currentUser.getLast_Name();
            txtName.setText(fullName);
    }

    CircleImageView Rider_image;

    /**
     * An empty or missing URL falls back to the placeholder, which is also shown while a real
     * photo loads.
     */
    private void updateUserImage() {
        if (Common.getInstantce().getCurrentUser().getImage_url() != null && !TextUtils.isEmpty(currentUser.getImage_url())) {
            Picasso.with(this).load(currentUser.getImage_url()).placeholder(R.drawable.placeholder)
                    .into(Rider_image);
        } else {
            Picasso.with(this).load(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(Rider_image);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code matches chooseImage.
        if (requestCode == Common.PICKUP_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            Uri saveUri = data.getData();

            if (saveUri != null) {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.uploading_photo));
                dialog.setCancelable(false);
                dialog.show();

                // A random UUID name keeps each upload from overwriting an earlier one under
                // images/.
                String imageName = UUID.randomUUID().toString();
                StorageReference imageFolder = storageReference.child("images/" + imageName);

                imageFolder.putFile(saveUri)
                        .addOnSuccessListener(taskSnapshot -> {
                            // The progress dialog closes when the file upload finishes, before the
                            // download URL is fetched and the profile is written.
                            dialog.dismiss();

                            imageFolder.getDownloadUrl().addOnSuccessListener(uri -> {
                                Map<String, Object> updatePhoto = new HashMap<>();
                                updatePhoto.put("image_url", uri.toString());

                                DatabaseReference riderInformation = FirebaseDatabase.getInstance().getReference("RidersInformation");
                                // Stores the download URL as image_url. Only after that write
                                // succeeds are Common's user and the header photo updated.
                                riderInformation.child(currentUser.getPhone()).updateChildren(updatePhoto)
                                        .addOnCompleteListener(task -> {
                                            if (task.isSuccessful()) {
                                                Common.getInstantce().getCurrentUser().setImage_url(uri.toString());
                                                updateUserImage();
                                                Toast.makeText(Home.this, getString(R.string.image_upladed), Toast.LENGTH_LONG).show();
                                            } else
                                                Toast.makeText(Home.this, getString(R.string.image_not_uploaded), Toast.LENGTH_LONG).show();
                                        })
                                        .addOnFailureListener(e -> Toast.makeText(Home.this, e.getMessage(), Toast.LENGTH_LONG).show());
                            });
                        })
                        .addOnProgressListener(taskSnapshot -> {
                            // Percent uses long integer division before the conversion to double.
                            // Example: 512 of 2048 bytes gives 25, shown as 25.0%.
                            double progress = taskSnapshot.getBytesTransferred() * 100L / taskSnapshot.getTotalByteCount();
                            dialog.setMessage(getString(R.string.uploading_photo) + progress + "%");
                        })
                        .addOnFailureListener(e -> {
                            dialog.dismiss();
                            Toast.makeText(Home.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        });
            }

        }

    }



    /**
     * Applies the raw map style, where a failure is only logged. It then stores the map and wires
     * camera-idle geocoding for the two selection states.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.uber_style_map));

            if (!success) {
                Log.e("error", "mapstyle");
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(true);

        // When the camera stops in a selection state, the map center is reverse-geocoded and the
        // matching autocomplete field is filled. Camera moves in other states are ignored.
        mMap.setOnCameraIdleListener(() -> {
            LatLng center = mMap.getCameraPosition().target;
            MapsUtils mapsUtils = new MapsUtils();
            if (mUiState == UiState.FromSelecting.ordinal()) {

                // Geocoding runs off the UI thread. The field text is set back on the UI thread.
                AsyncTask.execute(() -> {
                    mPlaceLocation = mapsUtils.geocodeToAddress(Home.this, center);
                    Home.this.runOnUiThread(() -> place_location.setText(mPlaceLocation));
                });

            } else if (mUiState == UiState.FromSelectedDestSelecting.ordinal()) {

                AsyncTask.execute(() -> {
                    mPlaceDestination = mapsUtils.geocodeToAddress(Home.this, center);
                    Home.this.runOnUiThread(() -> place_destintion.setText(mPlaceDestination));
                });
            }
        });
    }

    /**
     * Asks whom the ride is for before pricing. builder1 collects another rider's phone number and
     * is shown from either branch below.
     */
    private void checkIfRideForSomeoneElse(LatLng pickupLocation) {
        MapsUtils maputil = new MapsUtils();

        // this edit text is reference used inside dialog , so we need to access it via anonymous class
        final EditText edtPhoneNumber = new EditText(this);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.far_pickup_title_two))
                .setIcon(R.drawable.request_another_person)
                .setMessage(getString(R.string.far_pickup_message_two))
                .setView(edtPhoneNumber)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    String toastMessage;
                    // Accepts entries longer than 10 characters, so 11 characters pass and 10 are
                    // rejected. A valid number is stored in Common and pricing continues. The
                    // field is cleared in both cases.
                    if (edtPhoneNumber.length() > 10) {
                        Common.getInstantce().setOtherRiderPhone(edtPhoneNumber.getText().toString());
                        toastMessage = getString(R.string.phone_will_be_sent);
                        getEstimatedTripInfo();
                    } else {
                        toastMessage = getString(R.string.invalid_phone);
                    }
                    Toast.makeText(Home.this, toastMessage, Toast.LENGTH_LONG).show();
                    edtPhoneNumber.getText().clear();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        // A pickup farther than MAX_PICKUP_MARKER_DISTANCE from the device is taken as a ride for
        // someone else and asked about first.
        if (maputil.calculateDestinesBetween(mLastlocation, pickupLocation) > Common.MAX_PICKUP_MARKER_DISTANCE) {
            // pickup point is far, so lets ask first if ride for someone else
            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this)
                    .setIcon(R.drawable.ic_location_alert)
                    .setTitle(R.string.far_pickup_title)
                    .setMessage(getString(R.string.far_pickup_message))
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        builder1.show();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                        // Declining the far pickup also removes the destination, so the rider
                        // starts destination selection from a clean state.
                        dialogInterface.dismiss();
                        if (mDestMarker != null) {
                            mDestMarker.remove();
                            mDestMarker = null;
                        }
                    });

            builder.show();
        } else {
            // For a nearby pickup, "myself" goes straight to pricing and "someone else" asks for a
            // phone number first.
            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this)
                    .setIcon(R.drawable.ic_location_alert)
                    .setTitle(getString(R.string.ride_request_dialog_title))
                    .setMessage(getString(R.string.ride_requst_dialog_message))
                    .setPositiveButton(getString(R.string.ride_request_dialog_myself_button), (dialogInterface, i) -> getEstimatedTripInfo())
                    .setNegativeButton(getString(R.string.ride_request_dialog_someone_else_button), (dialogInterface, i) -> builder1.show());
            builder.show();
        }
    }

    /**
     * Places the pickup marker and clears the pickup button highlight. It then reverse-geocodes
     * the point and moves the UI to destination selection on the UI thread.
     */
    private void setRiderMarker(LatLng location) {
        setFromMarker(location, true);

        btnFromMark.setBackgroundResource(0);

        final LatLng center = mRiderMarker.getPosition();
        AsyncTask.execute(() -> {
            String address = new MapsUtils().geocodeToAddress(this, center);


            mPlaceLocation = address;
            runOnUiThread(() -> {
                place_location.setText(address);
                toggleUiState(UiState.FromSelectedDestSelecting.ordinal());
            });
        });

    }

    /**
     * Runs for the client from buildGoogleApiClient: it reads the last location, then subscribes
     * to updates.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation();
        startLocationUpdates();
    }

    /**
     * Reconnects right away after a suspension. onConnected then restarts location handling.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mgoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastlocation = location;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Cancels from any source, including the bottom-sheet callback interface this activity
     * implements. It notifies the request handler if present, clears the stored trip, stops the
     * booking search and resets the UI.
     */
    @Override
    public void onCancelTrip() {
        if(Common.getInstantce().getRequestHandler() != null){
            Common.getInstantce().getRequestHandler().onTripTerminated();
        }
        Common.isDriverFound = false;
        Common.getInstantce().clearFromDB();
        if (geoQuery != null) {
            geoQuery.removeAllListeners();
        }
        toggleUiState(UiState.Initial.ordinal());
        Toast.makeText(Home.this, getString(R.string.trip_cancelled), Toast.LENGTH_LONG).show();
    }

    /**
     * Creates the pickup marker once and moves it after that. Animation zooms to level 15 on the
     * point.
     */
    private void setFromMarker(LatLng latLng, boolean animateCamera){
        if (mRiderMarker == null) {
            mRiderMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.wasalni_marker))
                    .title(getString(R.string.your_location)));
        } else {
            mRiderMarker.setPosition(latLng);
        }
        if(animateCamera)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
    }

    /**
     * Reuses the existing destination marker by making it visible and moving it. The camera always
     * animates to the new point.
     */
    private void setDestMarker(LatLng latLng){
        if(mDestMarker == null){
            mDestMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_marker_wasalni))
                    .title(getString(R.string.your_destination)));
        }else {
            mDestMarker.setVisible(true);
            mDestMarker.setPosition(latLng);
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
    }


    /**
     * The order of the values matters: ordinals are stored in mUiState, stepped with ++ and --,
     * and compared in onBackPressed. ShowCost and GetDrivers have no case in toggleUiState.
     */
    private enum UiState {
        Initial,
        FromSelecting,
        FromSelectedDestSelecting,
        DestSelected,
        ShowCost,
        GetDrivers,
        CallingDrivers,
        DriverOnTheWay,
        TripStarted
    }

    /**
     * Stores the state, then applies its views, markers and sheet position. A state without a case
     * only updates mUiState and the peek height.
     */
    private void toggleUiState(int state) {
        mUiState = state;
        switch (UiState.values()[state]) {
            case Initial:

                // Initial guards against nulls because it can run from onCreate before every view
                // and fragment is ready.
                if(rowFromLocation != null) rowFromLocation.setVisibility(View.INVISIBLE);
                if (rowToLocation != null) rowToLocation.setVisibility(View.INVISIBLE);
                if(place_location != null) place_location.setText("");
                if(place_destintion != null) place_destintion.setText("");
                if(direction != null) direction.remove();

                // Clears the other rider's phone and the surcharge so a new booking starts from
                // defaults.
                Common.getInstantce().setOtherRiderPhone("");
                Common.getInstantce().setNewCost(0);

                if (mDestMarker != null) {
                    mDestMarker.remove();
                }

                if (mRiderMarker != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mRiderMarker.getPosition(), 15.0f));
                }

                if(fullBottomSheet != null) {
                    fullBottomSheet.setHideable(false);
                    fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                if(cardTripInfo != null) cardTripInfo.setVisibility(View.GONE);
                if(cardDriverInfo != null) cardDriverInfo.setVisibility(View.GONE);


                if(btnAction != null) btnAction.setVisibility(View.VISIBLE);
                if(btnSkip != null) btnSkip.setVisibility(View.GONE);
                if(tvStatus != null) tvStatus.setVisibility(View.INVISIBLE);
                if(imgPin != null) imgPin.setVisibility(View.GONE);

                // Initial never stays current: it resets the screen and then moves straight on to
                // pickup selection.
                toggleUiState(UiState.FromSelecting.ordinal());
                break;

            case FromSelecting:

                // Pickup selection shows the center pin with the pickup icon and hides both info
                // cards.
                rowFromLocation.setVisibility(View.VISIBLE);
                rowToLocation.setVisibility(View.INVISIBLE);

                if (mRiderMarker != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mRiderMarker.getPosition(), 15.0f));
                }
                if(fullBottomSheet != null) {
                    fullBottomSheet.setHideable(false);
                    fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                cardTripInfo.setVisibility(View.GONE);
                cardDriverInfo.setVisibility(View.GONE);

                btnAction.setText(R.string.confirm_pickup);
                btnAction.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.GONE);
                tvStatus.setVisibility(View.INVISIBLE);
                tvStatus.setText("");
                if(imgPin != null){
                    imgPin.setVisibility(View.VISIBLE);
                    imgPin.setImageResource(R.drawable.wasalni_marker);
                }
                break;
            case FromSelectedDestSelecting:


                rowFromLocation.setVisibility(View.INVISIBLE);
                rowToLocation.setVisibility(View.VISIBLE);

                Common.getInstantce().setOtherRiderPhone("");
                Common.getInstantce().setNewCost(0);



                // Nudges the camera 0.002 degrees south, about 220 m. If a destination already
                // exists, the camera goes there and the marker is removed so it can be chosen
                // again with the pin.
                LatLng cam = new LatLng(mMap.getCameraPosition().target.latitude-.002,
                        mMap.getCameraPosition().target.longitude);

                mMap.animateCamera(CameraUpdateFactory.newLatLng(cam));
                if(direction != null) direction.remove();

                if (mDestMarker != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mDestMarker.getPosition(), 15.0f));
                    mDestMarker.remove();
                    mDestMarker = null;
                }
                if(fullBottomSheet != null) {
                    fullBottomSheet.setHideable(false);
                    fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                cardTripInfo.setVisibility(View.GONE);
                cardDriverInfo.setVisibility(View.GONE);

                btnAction.setText(R.string.confirm_destination);
                btnAction.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.INVISIBLE);
                tvStatus.setText("");
                if(imgPin != null){
                    imgPin.setVisibility(View.VISIBLE);
                    imgPin.setImageResource(R.drawable.destination_marker_wasalni);
                }
                break;
            // The destination is chosen: the camera goes back to pickup and the sheet expands with
            // the trip card and the call button.
            case DestSelected:


                rowFromLocation.setVisibility(View.INVISIBLE);
                rowToLocation.setVisibility(View.INVISIBLE);

                if (mRiderMarker != null) {
                    setFromMarker(mRiderMarker.getPosition(),true);
                }

                cardTripInfo.setVisibility(View.VISIBLE);
                cardDriverInfo.setVisibility(View.GONE);

                if(fullBottomSheet != null) {
                    fullBottomSheet.setHideable(false);
                    fullBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                btnAction.setText(R.string.call_a_driver);
                tvStatus.setVisibility(View.INVISIBLE);
                btnSkip.setVisibility(View.GONE);
                tvStatus.setText("");
                if(imgPin != null){
                    imgPin.setVisibility(View.GONE);
                }
                break;
            // While drivers are being called, the action button is hidden and the status line
            // reports the search.
            case CallingDrivers:

                rowToLocation.setVisibility(View.INVISIBLE);
                rowFromLocation.setVisibility(View.INVISIBLE);


                if (mRiderMarker != null) {
                    setFromMarker(mRiderMarker.getPosition(),true);
                }

                cardTripInfo.setVisibility(View.VISIBLE);
                cardDriverInfo.setVisibility(View.INVISIBLE);
                if(fullBottomSheet != null) {
                    fullBottomSheet.setHideable(false);
                    fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                btnAction.setVisibility(View.INVISIBLE);
                btnSkip.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.calling_a_driver);
                if(imgPin != null){
                    imgPin.setVisibility(View.GONE);
                }
                break;
            // Shows the driver card and collapses the sheet. It then starts the trip monitor once.
            case DriverOnTheWay:

                rowFromLocation.setVisibility(View.INVISIBLE);
                rowToLocation.setVisibility(View.INVISIBLE);

                if (mRiderMarker != null) {
                    setFromMarker(mRiderMarker.getPosition(),true);
                }

                cardDriverInfo.setVisibility(View.VISIBLE);
                cardTripInfo.setVisibility(View.GONE);

                if(fullBottomSheet != null) {
                        fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        fullBottomSheet.setHideable(false);
                        // Expansion is posted 300 ms later, so it runs after the collapse and
                        // after the peek-height update at the end of this method.
                        new Handler().postDelayed(() -> fullBottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED), 300);
                }
                btnAction.setVisibility(View.INVISIBLE);
                btnSkip.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.driver_onway);
                if(imgPin != null){
                    imgPin.setVisibility(View.GONE);
                }
                if(tripStatusMonitor == null) {
                    tripStatusMonitor = new TripStatusMonitor();
                    // When the monitor reports the finished trip, the rating screen opens with the
                    // trip and its id. The same DropOff teardown then runs as for a driver
                    // message.
                    tripStatusMonitor.start((trip, tripId) -> {
                        Intent intent = new Intent(Home.this, RatingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tripObj", trip);
                        intent.putExtra("tripId", tripId);
                        startActivity(intent);
                        onDriverResponse("DropOff", null);
                        return null;
                    });
                }
                break;
            case TripStarted:
                // A fresh holder is built only to reach the captain time view and hide it.
                DriverInfoViewHolder infoViewHolder = new DriverInfoViewHolder();

                rowFromLocation.setVisibility(View.INVISIBLE);
                rowToLocation.setVisibility(View.INVISIBLE);

                if (mRiderMarker != null) {
                    setFromMarker(mRiderMarker.getPosition(),true);
                }

                if (fullBottomSheet != null){
                    cardDriverInfo.setVisibility(View.VISIBLE);
                    // Only a hidden sheet is brought back to collapsed. An expanded or collapsed
                    // sheet keeps the position the rider chose.
                    if(fullBottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                        fullBottomSheet.setHideable(false);
                        fullBottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

                btnAction.setVisibility(View.INVISIBLE);
                btnSkip.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText(R.string.trip_started);
                infoViewHolder.tvTime.setVisibility(View.GONE);
                if(imgPin != null){
                    imgPin.setVisibility(View.GONE);
                }

                if(tripStatusMonitor == null) {
                    tripStatusMonitor = new TripStatusMonitor();
                    tripStatusMonitor.start((trip, tripId) -> {
                        Intent intent = new Intent(Home.this, RatingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tripObj",trip);
                        intent.putExtra("tripId",tripId);
                        startActivity(intent);
                        onDriverResponse("DropOff", null);
                        return null;
                    });
                }
                break;

        }
        // Cards shown or hidden above change the status card's size, so the peek height is
        // measured again.
        if (fullBottomSheet != null) setBottomSheetPeakHeight();
    }


    /**
     * The location button recenters the map on the device position when one is known. The two
     * marker buttons only highlight and show a hint; the state does not change.
     */
    @OnClick({R.id.btn_current_location, R.id.btn_from_mark, R.id.btn_dest_mark})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_current_location:

                if (mLastlocation != null) {
                    LatLng cent = new LatLng(mLastlocation.getLatitude(), mLastlocation.getLongitude());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cent, 15.0f));
                }
                break;

            case R.id.btn_from_mark:


                view.setBackgroundResource(R.color.wasalnicolor);
                Toast.makeText(this, R.string.pickup_on_map, Toast.LENGTH_LONG).show();

                break;

            case R.id.btn_dest_mark:

                view.setBackgroundResource(R.color.wasalnicolor);
                Toast.makeText(this, R.string.dest_on_map, Toast.LENGTH_LONG).show();

                break;
        }
    }

    /**
     * Prices the trip for a car type and sets the seats and duration text. Null place names become
     * empty, and a missing leg counts as 0 m.
     */
    private void initCarInfoCard(Leg tripLeg, String CarType, String startPlace, String destPlace) {
        if (startPlace == null) startPlace = "";
        if (destPlace == null) destPlace = "";
        int tripDistance = 0;
        if (tripLeg != null)
            tripDistance = tripLeg.getDistance().getValue();

        int seatsNo;
        switch (CarType) {
            case "SevenPassengers":
                seatsNo = 7;
                // When either place text contains a particular area name, in English or Arabic, a
                // separate pricing function is used for that car type.
                if (startPlace.contains("Bayad Al Arab") || startPlace.contains("بياض العرب") || destPlace.contains("Bayad Al Arab") || destPlace.contains("بياض العرب")) {
                    mCost = String.format(Locale.ENGLISH, "%.2f " + getString(R.string.currency), Common.getInstantce().calculateTripTotalPaymentByadForSeven(tripDistance));
                } else {
                    mCost = String.format(Locale.ENGLISH, "%.2f " + getString(R.string.currency), Common.getInstantce().calculateTripTotalPaymentForSevenPassengers(tripDistance));
                }
                break;
            // Malaki is priced from live SystemSettings only when a destination exists, and the
            // result arrives later. Until then the card shows whatever mCost held before.
            case "Malaki":
                seatsNo = 4;
                if (mDestMarker != null) {
                    int finalTripDistance = tripDistance;
                    FirebaseDatabase.getInstance().getReference("SystemSettings").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            float initialTripCost = dataSnapshot.child("initialTripCost").getValue(Float.class);
                            float tripPerMeterCost = dataSnapshot.child("tripPerMeterCost").getValue(Float.class);
                            float commissionPercentage = dataSnapshot.child("commissionPercentage").getValue(Float.class);
                            float addCost = dataSnapshot.child("addCost").getValue(Float.class);
                            float baseDistance = dataSnapshot.child("baseDistance").getValue(Float.class);
                            float outCityDistance = dataSnapshot.child("outCityDistance").getValue(Float.class);
                            float distancePercentage = dataSnapshot.child("distancePercentage").getValue(Float.class);

                            // Shows a range from price to price plus addCost. Example: a price of
                            // 37.4 and addCost 10 give "37-47" followed by the currency, since
                            // %.0f rounds.
                            float price = Common.getInstantce().calculateTripTotalForTonsyMan(initialTripCost, tripPerMeterCost, baseDistance, outCityDistance, distancePercentage, finalTripDistance);
                            String priceTxt = String.format(Locale.ENGLISH, "%.0f", price);
                            String priceTxt2 = String.format(Locale.ENGLISH, "%.0f" + getString(R.string.currency), addCost + price);
                            estimated_cost.setText(priceTxt + "-" + priceTxt2);
                            mCost = priceTxt + "-" + priceTxt2;
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                } else
                    mCost = getString(R.string.unknown);
                break;
            case "TokTok":
                seatsNo = 4;
                if (startPlace.contains("Bayad Al Arab") || startPlace.contains("بياض العرب") || destPlace.contains("Bayad Al Arab") || destPlace.contains("بياض العرب"))
                    mCost = String.format(Locale.ENGLISH, "%.2f " + getString(R.string.currency), Common.getInstantce().calculateTripTotalPaymentByadForEconomic(tripDistance));
                else
                    mCost = String.format(Locale.ENGLISH, "%.2f " + getString(R.string.currency), Common.getInstantce().calculateTripTotalPaymentForEconomic(tripDistance));
                break;
            // An unknown car type shows 0 seats and leaves mCost unchanged.
            default:
                seatsNo = 0;
        }

        estimated_cost.setText(mCost);
        // Without a destination there is no route, so the time shows as unknown.
        if (mDestMarker == null)
            estimated_time.setText(R.string.unknown);
        else
            estimated_time.setText(mDuration);
        capacity.setText(getString(R.string.seats_number, seatsNo));
    }

    /**
     * Without a destination it prices from the current tripLeg and moves on. With one, it fetches
     * the route, draws it, fills the card and then shows the trip card.
     */
    private void getEstimatedTripInfo() {

        if (mDestMarker == null) {
            initCarInfoCard(tripLeg,carTypeView.getSelectedCarType(),this.mPlaceLocation,this.mPlaceDestination);
            toggleUiState(UiState.DestSelected.ordinal());
        } else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();

            if (mRiderMarker != null && mDestMarker != null) {
                final LatLng from = mRiderMarker.getPosition();
                final LatLng to = mDestMarker.getPosition();


                MapsUtils mapsUtils = new MapsUtils();
                mapsUtils.getDirectionInfo(this,from, to, leg -> {
                    // A failed route keeps the current state and shows a snackbar.
                    if (leg == null) {
                        progressDialog.dismiss();
                        Snackbar.make(btnAction, getString(R.string.unable_route_info), Snackbar.LENGTH_LONG).show();
                        return;
                    }

                    tripLeg = leg;

                    int tripDuration = tripLeg.getDuration().getValue(); // seconds
                    int tripDistance = tripLeg.getDistance().getValue(); // meters

                    // Place names not set by autocomplete or camera geocoding are found now from
                    // the marker positions.
                    if (mPlaceLocation == null || mPlaceLocation.isEmpty()) {
                        mPlaceLocation = mapsUtils.geocodeToAddress(Home.this, mRiderMarker.getPosition());
                    }
                    if (mPlaceDestination == null || mPlaceDestination.isEmpty()) {
                        mPlaceDestination = mapsUtils.geocodeToAddress(Home.this, mDestMarker.getPosition());
                    }

                    // Integer division drops the seconds. Example: 754 s gives 12 minutes.
                    mDuration = (tripDuration/60)+getString(R.string.minutes);
                    PolylineOptions options = new PolylineOptions();

                    // Decodes each step's encoded polyline and joins the points in order into one
                    // line.
                    options.addAll(StreamSupport.stream(tripLeg.getSteps())
                            .map(step -> step.getPolyline().getPoints()).map(PolyUtil::decode).flatMap(StreamSupport::stream)
                            .collect(Collectors.toList()));

                    options.width(10);
                    options.color(Color.BLACK);
                    options.geodesic(true);
                    direction = mMap.addPolyline(options);

                    initCarInfoCard(tripLeg,carTypeView.getSelectedCarType(),this.mPlaceLocation,this.mPlaceDestination);

                    progressDialog.dismiss();
                    toggleUiState(UiState.DestSelected.ordinal());
                });

            }
        }
    }

    /**
     * The action button advances the booking. Pickup selection pins the camera center. Destination
     * selection pins the destination and asks whom the ride is for. DestSelected starts the driver
     * search, and any other state steps forward.
     */
    @OnClick(R.id.btn_action)
    public void onActionsButtonClicked(View view) {

        if (mUiState == UiState.FromSelecting.ordinal()) {
            // No camera animation here, because the camera is already at this point.
            setFromMarker(mMap.getCameraPosition().target,false);
            toggleUiState(++mUiState);

        }
        else if (mUiState == UiState.FromSelectedDestSelecting.ordinal()) {
            setDestMarker(mMap.getCameraPosition().target);
            checkIfRideForSomeoneElse(mRiderMarker.getPosition());
        } else if (mUiState == UiState.DestSelected.ordinal()) {
            // Each new request starts with the normal search limit.
            expandLimit = false;
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean network_enable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Without the network location provider or a known position, the location setup runs
            // again instead of searching.
            if(!network_enable || mLastlocation==null){
                setUpLocation();
                return;
            }
            // Starts a search only when no driver is found, no requests are registered and no
            // request is in progress. Repeated taps while searching do nothing.
            if(!Common.isDriverFound && Common.getInstantce().getDriversRequestsIds().size() == 0 && driverFinderManager == null) {
                toggleUiState(UiState.CallingDrivers.ordinal());
                requestPickupHere(currentUser.getPhone());
            }

        } else {
            // For the remaining states the button moves one step along the UiState order.
            toggleUiState(++mUiState);
        }
    }
    /**
     * True during an expanded search. It makes checkIfFinished and checkDriverDistance use the
     * larger limit and causes the surcharge prompt. It is static, so every instance shares it.
     */
    private static Boolean expandLimit = false;

    /**
     * Skipping the destination removes any destination marker, so pricing continues with no route.
     */
    @OnClick(R.id.btn_skip)
    public void onSkipButtonClicked(View view) {
        if (mUiState == UiState.FromSelectedDestSelecting.ordinal()) {
            if(mDestMarker != null){
                mDestMarker.remove();
                mDestMarker = null;
            }
            checkIfRideForSomeoneElse(mRiderMarker.getPosition());
        }
    }

    /**
     * Wraps the driver-card views found in the activity layout. Each new holder attaches its own
     * click handling to the close and call buttons.
     */
    private class DriverInfoViewHolder implements View.OnClickListener {

        private TextView tvSubTitle;
        private ImageView ivAvatar;
        private TextView tvTitle;
        private MaterialRatingBar ratingBar;
        private Button ivClose;
        private Button makeCall;
        private TextView carColor;
        private TextView carModel;
        private TextView carNumber;
        private TextView tvTime;
        private MyBottomSheetDialog.ICancelTripCallback callback;

        public DriverInfoViewHolder() {
            ivAvatar = findViewById(R.id.ivAvatar);
            ivClose = findViewById(R.id.ivClose);
            tvTitle = findViewById(R.id.tvTitle);
            carColor = findViewById(R.id.carcolor);
            carModel = findViewById(R.id.carmodel);
            carNumber = findViewById(R.id.carnumber);
            ratingBar = findViewById(R.id.ratingBarSheet);
            makeCall = findViewById(R.id.callBtn);
            tvTime = findViewById(R.id.captain_time);

            ivClose.setOnClickListener(this);
            makeCall.setOnClickListener(this);
        }

        public void setIvAvatar(String imageUrl) {
            ImageUtil.loadImageFromUrl(Home.this, imageUrl, ivAvatar);
        }

        public void setTvTitle(String firstName) {
            tvTitle.setText(firstName);
        }

        public void setRatingBar(float rates) {
            ratingBar.setRating(rates);
        }

        public void setTvSubTitle(String plates) {
            tvSubTitle.setText(plates);
        }

        public void setCarColor(String carColor) {
            this.carColor.setText(carColor);
        }

        public void setCarModel(String carModel) {
            this.carModel.setText(carModel);
        }

        public void setCarNumber(String carNumber) {
            this.carNumber.setText(carNumber);
        }

        /**
         * Null details hide the captain time view. Otherwise the estimated time text is shown.
         */
        public void setDistanceDetails(DriverDistanceDetails details){
            if(details == null){
                tvTime.setVisibility(View.GONE);
            }else
                tvTime.setText(details.time);
        }

        private final static int REQUEST_CALL = 1;

        /**
         * Reads the accepted driver's phone, then calls it. When CALL_PHONE is missing it only
         * requests the permission. onRequestPermissionsResult has no case for REQUEST_CALL, so the
         * call starts on a later tap.
         */
        private void makePhoneCall() {

            FirebaseDatabase.getInstance().getReference("DriversInformation")
                    .child(Common.getInstantce().getDriverId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            User user = dataSnapshot.getValue(User.class);
                            String number = user.getPhone();

                            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                            phoneIntent.setData(Uri.parse("tel:" + number));

                            if (ContextCompat.checkSelfPermission(Home.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(Home.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                            } else {
                                startActivity(phoneIntent);

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
        /**
         * The call button dials the driver. The close button asks for confirmation and then
         * cancels the trip through onCancelTrip.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.callBtn:
                    makePhoneCall();
                    break;
                case R.id.ivClose:
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Home.this);
                    builder.setTitle(R.string.trip_dialog_cancel);
                    builder.setMessage(R.string.are_you_sure_);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.no, (dialogInterface, i) -> dialogInterface.cancel());
                    builder.setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                            onCancelTrip();
                    });
                    android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    break;
            }
        }
    }



}
