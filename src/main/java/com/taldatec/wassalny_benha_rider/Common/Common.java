/*
 * Holds the rider's trip state as one process-wide instance and mirrors each change into a Paper
 * book, so a trip in progress survives a restart. Every setter updates the field at once and
 * persists it on a new thread, and the constructor starts a background restore that refills the
 * fields from the book. The class also has fare calculators that charge a flat price up to a free
 * distance and a per-metre rate beyond it, scaled by a band factor. It exposes FCM and Maps
 * service clients and caches SystemSettings loaded once from Firebase.
 */
package com.taldatec.wassalny_benha_rider.Common;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wassalny_benha_rider.Remote.DriverRequestHandler;
import com.taldatec.wassalny_benha_rider.Remote.FCMClient;
import com.taldatec.wassalny_benha_rider.Remote.GoogleMapApi;
import com.taldatec.wassalny_benha_rider.Remote.IFCMService;
import com.taldatec.wassalny_benha_rider.Remote.IGoogleApi;
import com.taldatec.wassalny_benha_rider.model.SystemSettings;
import com.taldatec.wassalny_benha_rider.model.User;
import com.taldatec.wassalny_benha_rider.utils.MathUtilKt;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Common {


    public static final String driver_tbl = "Drivers";
    public static final String user_rider_tbl = "RidersInformation";
    public static final String usr_driver_tbl = "DriversInformation";
    public static final String trip_detail_tbl = "TripsHistory";
    public static final String rate_detail_tbl = "RateDetails";
    public static final String pickup_request_tbl = "PickupRequest";
    public static final String prepaid_commission_tbl = "PrepaidCommissionCards";
    public static final String token_tbl = "Tokens";
    public static final Float MAX_PICKUP_MARKER_DISTANCE = 500f;
    public static final String topicName = "offers";

    public static final double base_fare = 2.5;
    public static final double time_rate = 0.05;
    public static final double distance_rate = 1.65;
    // The settings "googleapi.url" and "fcm.url" point these at another server
    public static final String googleapiurl = System.getProperty("googleapi.url", "https://maps.googleapis.com");
    public static final String fcmURL = System.getProperty("fcm.url", "https://fcm.googleapis.com/");
    /**
     * Keys of the Paper book entries; renaming a key leaves values stored under the old name
     * unread.
     */
    public static final String DRIVER_ID_KEY = "driver_id";
    public static final String DRIVER_TOKEN_KEY = "driver_HANDLER";
    public static final String PWD_KEY = "password";
    public static final String DRIVERS_REQUESTS_ID_KEY = "drivers_requests_id";
    public static final String CURRENT_USER_KEY = "cuurent_user_key";
    public static final String IS_IN_PROGG_KEY = "is_in_progg";
    public static final String REQUEST_ID_KEY = "req_id";
    public static final String USER_KEY = "user";
    public static final String TRIP_STATUS_KEY = "trip_status_key";
    public static final String OTHER_RIDER_PHONE = "other_rider_phone";
    public static final String DRIVER_AVAILABLE = "driver_available";
    public static final String DRIVER_NOT_AVAILABLE = "driver_not_available";
    public static final String IS_DRIVER_AVAILABLE_KEY = "is_available";
    public static final String NEW_COST = "new_cost";

    public static final int PICKUP_IMAGE_REQUEST = 9999;

    private static Common commonSingleton;


    /**
     * Static flag that the restore sets to true when a persisted trip is still in progress.
     */
    public static boolean isDriverFound = false;


    private User currentUser;
    private boolean isTripInProgress;
    private String driverId = "";
    private String tripStatus;
    /**
     * -1 means there is no active request, and isValidRequestID never accepts it.
     */
    private long requestID = -1;
    private DriverRequestHandler requestHandler;
    private String otherRiderPhone = "";
    private float newcost = 0;
    /**
     * Kept only in memory here; clearFromDB empties it.
     */
    private Map<String, DriverRequestHandler> driversRequestsIds;

    private Random rnd;
    private Book book;

    private SystemSettings systemSettings;

    // singleton pattern
    private Common() {
        // These fields must exist before restoreFromDB starts, because its thread uses book and
        // clearFromDB uses the map.
        driversRequestsIds = new HashMap<>();
        rnd = new Random();
        book = Paper.book();

        restoreFromDB();
    }

    /**
     * uses singleton pattern
     */
    public static Common getInstantce() {
        // The first call creates the instance and with it starts the asynchronous restore, so
        // fields read right after that call may still hold their defaults.
        if (commonSingleton == null)
            commonSingleton = new Common();
        return commonSingleton;
    }


    /**
     * The first 3500 m cost a flat 8.5; above that, each extra metre costs 0.002 times a factor
     * set by the whole excess (1.0 below 1250, 2.3 from 1250 to 5500, 1.6 above). Example: 6000 m
     * leaves 2500, and 2500 × 0.002 × 2.3 = 11.5 plus 8.5 gives 20. Only the charged branch is
     * rounded to a whole number.
     */
    public double calculateTripTotalPaymentForEconomic(int distanceInMeter) {
        int basePayment = 3500;
        int basePayment2 = 5500;
        double basePrice = 8.5F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {

            double payment = distance * 0.002;
            double costPercent = 1.0;
            if (distance >= 1250 && distance <= basePayment2) {
                costPercent = 2.3;
            }
            if (distance > basePayment2) {
                costPercent = 1.6;
            }
            payment = payment * costPercent;
            return Math.round((basePrice + payment));
        }
    }
    /**
     * 7000 m cost a flat 17; the excess costs 0.002 per metre, raised by 1.6 once it exceeds 2000.
     * Example: 10000 m leaves 3000, and 3000 × 0.002 × 1.6 = 9.6 plus 17 rounds to 27.
     */
    public double calculateTripTotalPaymentByadForEconomic(int distanceInMeter) {
        int basePayment = 7000;
        int basePayment2 = 2000;
        double basePrice = 17F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {

            double payment = distance * 0.002;
            double costPercent = 1;
            if (distance > basePayment2) {
                costPercent = 1.6;
            }
            payment = payment * costPercent;
            return Math.round(basePrice + payment);
        }

    }

    /**
     * Same tiers as the method above with a base of 25; 8000 m leaves 1000, and 1000 × 0.002 = 2
     * gives 27.
     */
    public double calculateTripTotalPaymentByadForEconomicBack(int distanceInMeter) {
        int basePayment = 7000;
        int basePayment2 = 2000;
        double basePrice = 25F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {

            double payment = distance * 0.002;
            double costPercent = 1.0;
            if (distance > basePayment2) {
                costPercent = 1.6;
            }
            payment = payment * costPercent;
            return Math.round(basePrice + payment);
        }

    }

    /**
     * basePayment is a free allowance in waitTime's units; each unit over costs costPerMinute,
     * scaled by costPercent once the excess passes basePayment2. Example: base 5, rate 0.5,
     * allowance 10, threshold 20, factor 1.5 and wait 40 leave an excess of 30, so 15 × 1.5 = 22.5
     * and 27.5 goes to roundToHalf. A wait equal to the allowance still takes the rounded branch.
     */
    public float calculateTripTotalForTonsyMan(float basePrice, float costPerMinute, float basePayment, float basePayment2, float costPercent,
                                 long waitTime) {

        float cost = waitTime - basePayment;
        if (cost < 0) {
            return basePrice;
        } else {
            float payment = cost * costPerMinute;
            if (cost > basePayment2) {
                payment = payment * costPercent;

            }
            return MathUtilKt.roundToHalf((basePrice + payment));
        }

    }

    /**
     * 1500 m cost a flat 10; the excess is charged at 0.002 per metre times 2.5 between 1250 and
     * 5500 and 2 above 5500. Example: 4000 m leaves 2500, and 5 × 2.5 = 12.5 gives 22.5, which
     * Math.round turns into 23.
     */
    public double calculateTripTotalPaymentMiddle(int distanceInMeter) {
        int basePayment = 1500;
        int basePayment2 = 5500;

        double basePrice = 10F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {
            double payment = distance * 0.002;
            double costPercent = 1.0;
            if (distance >= 1250 && distance <= basePayment2) {
                costPercent = 2.5;
            }
            if (distance > basePayment2) {
                costPercent = 2;
            }
            payment = payment * costPercent;
            return Math.round(basePrice + payment);
        }
    }

    /**
     * No band factor here: 3500 m leaves 2000, and 2000 × 0.002 = 4 plus 10 gives 14.
     */
    public double calculateTripTotalPaymentByadForMiddle(int distanceInMeter) {
        int basePayment = 1500;

        double basePrice = 10F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {
            double payment = distance * 0.002;
            return Math.round(basePrice + payment);
        }
    }
    /**
     * Base of 30 for the first 7000 m; an excess above 2000 m is multiplied by 1.8.
     */
    public double calculateTripTotalPaymentByadForMiddleBack(int distanceInMeter) {
        int basePayment = 7000;
        int basePayment2 = 2000;
        double basePrice = 30F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {

            double payment = distance * 0.002;
            double costPercent = 1.0;
            if (distance > basePayment2) {
                costPercent = 1.8;
            }
            payment = payment * costPercent;
            return Math.round(basePrice + payment);
        }

    }

    /**
     * 3500 m cost a flat 15; the factor is 2.7 for an excess from 1250 to 5500 and 1.9 above 5500.
     */
    public double calculateTripTotalPaymentForSevenPassengers(int distanceInMeter) {
        int basePayment = 3500;
        int basePayment2 = 5500;
        double basePrice = 15F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {
            double payment = distance * 0.002;
            double costPercent = 1.0;
            if (distance >= 1250 && distance <= basePayment2) {
                costPercent = 2.7;
            }
            if (distance > basePayment2) {
                costPercent = 1.9;
            }
            payment = payment * costPercent;
            return Math.round(basePrice + payment);
        }
    }
    /**
     * Base of 30 for the first 7000 m, with the 1.8 factor once the excess passes 2000.
     */
    public double calculateTripTotalPaymentByadForSeven(int distanceInMeter) {
        int basePayment = 7000;
        int basePayment2 = 2000;

        double basePrice = 30F;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {

            double payment = distance * 0.002;
            double costPercent = 1.0;
            if (distance > basePayment2) {
                costPercent = 1.8;
            }
            payment = payment * costPercent;
            return Math.round(basePrice + payment);
        }
    }

    /**
     * The same as the method above with a base of 35.
     */
    public double calculateTripTotalPaymentByadForSevenBack(int distanceInMeter) {
        int basePayment = 7000;
        int basePayment2 = 2000;

        double basePrice = 35f;
        int distance = distanceInMeter - basePayment;
        if (distance < 0) {
            return basePrice;
        } else {

            double payment = distance * 0.002;
            double costPercent = 1.0;
            if (distance > basePayment2) {
                costPercent = 1.8;
            }
            payment = payment * costPercent;
            return Math.round(basePrice + payment);
        }
    }

    public IFCMService getFCMService() {
        // Builds a new service proxy on every call, pointed at fcmURL.
        return FCMClient.getClient(fcmURL).create(IFCMService.class);
    }

    public IGoogleApi getGoogleService() {
        return GoogleMapApi.getClient(googleapiurl).create(IGoogleApi.class);
    }

    public Map<String, DriverRequestHandler> getDriversRequestsIds() {
        return driversRequestsIds;
    }

    public void setDriversRequestsIds(Map<String, DriverRequestHandler> driversRequestsIds) {
        this.driversRequestsIds = driversRequestsIds;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
        writeToDB(DRIVER_ID_KEY, driverId);
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
        writeToDB(TRIP_STATUS_KEY, tripStatus);
    }

    public DriverRequestHandler getRequestHandler() {
        return requestHandler;
    }

    public void setRequestHandler(DriverRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
        // requestHandler must not be null here. Only its driver token is persisted, and
        // restoreFromDB rebuilds the handler from that token.
        writeToDB(DRIVER_TOKEN_KEY, requestHandler.getmDriverToken());
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        writeToDB(CURRENT_USER_KEY, currentUser);
    }

    public boolean isTripInProgress() {
        return isTripInProgress;
    }

    public void setTripInProgress(boolean tripInProgress) {
        isTripInProgress = tripInProgress;
        writeToDB(IS_IN_PROGG_KEY, tripInProgress);
    }

    public long generateRequestID() {
        // Persists the new ID so a restored trip can still match replies to it.
        requestID = rnd.nextLong();
        writeToDB(REQUEST_ID_KEY, requestID);
        return requestID;
    }

    public long getRequestID() {
        return requestID;
    }

    public boolean isValidRequestID(long requestID) {
        // Matches only the most recent generated or restored ID, and never the -1 default.
        return this.requestID != -1 && this.requestID == requestID;
    }

    private void writeToDB(String key, Object value) {
        // Each write gets its own thread, so two quick writes to one key can land in either order;
        // a null value is skipped and leaves the older stored value in place.
        new Thread(() -> {
            if (value != null) {
                book.write(key, value);
            }
        }).start();
    }

    private void restoreFromDB() {
        new Thread(() -> {
            try {
                currentUser = (User) book.read(CURRENT_USER_KEY);
                otherRiderPhone = (String) book.read(OTHER_RIDER_PHONE);
                // These three values are restored even when no trip is in progress.
                newcost = book.read(NEW_COST, newcost);

                // Without a stored progress flag there is nothing more to restore.
                if (!book.contains(IS_IN_PROGG_KEY))
                    return;

                isTripInProgress = book.read(IS_IN_PROGG_KEY);

                if (isTripInProgress) {

                    isDriverFound = true;
                    String tripStatus = book.read(TRIP_STATUS_KEY);

                    if (tripStatus != null)
                        this.tripStatus = tripStatus;

                    // A missing entry unboxes from null and throws, which the catch turns into a
                    // full clear; a stored 0 keeps the -1 default.
                    long requestID = book.read(REQUEST_ID_KEY);
                    if (requestID != 0)
                        this.requestID = requestID;

                    String driverId = book.read(DRIVER_ID_KEY);
                    if (driverId != null)
                        this.driverId = driverId;

                    String requestHandlerToken = book.read(DRIVER_TOKEN_KEY);
                    // currentUser must have been restored; if it is null, getPhone throws and the
                    // catch clears the trip state.
                    if (requestHandlerToken != null)
                        this.requestHandler = new DriverRequestHandler(
                                requestHandlerToken,
                                currentUser.getPhone(),
                                getFCMService());
                }
            } catch (Exception e) {
                // Any failure while reading, such as a bad cast or a missing value, resets the
                // trip rather than leaving half of it restored.
                clearFromDB();
            }
        }).start();
    }

    public void clearFromDB() {
        // The in-memory state is reset at once, while the stored entries are removed on a
        // background thread.
        this.isTripInProgress = false;
        this.requestID = -1;
        this.driversRequestsIds.clear();
        this.driverId = "";
        this.tripStatus = "";
        this.requestHandler = null;
        new Thread(() -> {
            book.delete(DRIVERS_REQUESTS_ID_KEY);
            book.delete(DRIVER_ID_KEY);
            book.delete(DRIVER_TOKEN_KEY);
            book.delete(TRIP_STATUS_KEY);
            book.delete(REQUEST_ID_KEY);
            // A stored false makes the next restore stop right after reading the flag; the user,
            // other phone and new cost entries are kept.
            book.write(IS_IN_PROGG_KEY, false);
        }).start();
    }

    public String getOtherRiderPhone() {
        return otherRiderPhone;
    }

    public void setOtherRiderPhone(String otherRiderPhone) {
        this.otherRiderPhone = otherRiderPhone;
        writeToDB(OTHER_RIDER_PHONE, otherRiderPhone);
    }


    public float getNewCost() {
        return newcost;
    }

    public void setNewCost(float newcost) {
        this.newcost = newcost;
        writeToDB(NEW_COST, newcost);
    }

    public SystemSettings getSystemSettings() {
        return this.systemSettings;
    }

    public void setSystemSettings(SystemSettings systemSettings) {
        this.systemSettings = systemSettings;
    }

    public void loadSystemSettings(Consumer<SystemSettings> callback) {
        // Loads from Firebase only while nothing is cached, and afterwards answers from the cache.
        if (this.systemSettings == null) {
            FirebaseDatabase.getInstance().getReference("SystemSettings")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            SystemSettings settings = snapshot.getValue(SystemSettings.class);
                            // If the node is empty the value is null, so the cache stays empty and
                            // the next call queries again.
                            Common.this.systemSettings = settings;
                            callback.accept(settings);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A cancelled read reports null and caches nothing, so a later call
                            // retries.
                            callback.accept(null);
                        }
                    });
        } else {
            callback.accept(this.systemSettings);
        }
    }
}
