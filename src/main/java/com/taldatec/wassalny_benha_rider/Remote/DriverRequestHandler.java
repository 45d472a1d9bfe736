/*
 * Each public method builds a string map through newData, which stamps the title, the rider's
 * phone and Common's request id. The method then adds its own fields and hands the map to send.
 * send wraps the map with the driver token in an FCMMessage and posts it through the injected
 * IFCMService without waiting. The constructor fixes the driver and rider. The request id is not
 * stored, so a message sent after the id changes carries the new id.
 */
package com.taldatec.wassalny_benha_rider.Remote;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.FCMMessage;
import com.taldatec.wassalny_benha_rider.model.FCMResponse;
import com.taldatec.wassalny_benha_rider.model.TAG;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the rider's messages about one request to one driver's device. Every message carries
 * the rider's phone and the current request id; failures are only logged.
 */
public class DriverRequestHandler {
    private final String mDriverToken;
    private final String mRiderPhone;
    private final IFCMService mService;

    public DriverRequestHandler(String driverToken, String riderPhone, IFCMService service) {
        mDriverToken = driverToken;
        mRiderPhone = riderPhone;
        mService = service;
    }

    public String getmDriverToken() {
        return mDriverToken;
    }

    /**
     * Asks the driver to take the trip. Without a destination its coordinates are sent empty.
     */
    public void onSendingRequest(LatLng location, LatLng destination, String otherRiderPhone, float newCost) {
        Map<String, String> data = newData("request");
        // String.valueOf prints the double with a '.' decimal in every locale, e.g. "30.4667".
        data.put("lat", String.valueOf(location.latitude));
        data.put("lng", String.valueOf(location.longitude));
        data.put("dest_lat", destination == null ? "" : String.valueOf(destination.latitude));
        data.put("dest_lng", destination == null ? "" : String.valueOf(destination.longitude));
        // A null phone becomes "", so the key is present in every request message.
        data.put("other_rider_phone", otherRiderPhone == null ? "" : otherRiderPhone);
        // Sent as float text, e.g. 25.5f becomes "25.5".
        data.put("new_cost", String.valueOf(newCost));
        send(data);
    }

    public void onRequestTimeOut() {
        send(newData("timeout"));
    }

    public void onRequestCanceled() {
        send(newData("canceled"));
    }

    public void onTripTerminated() {
        send(newData("terminated"));
    }

    /**
     * Each message gets a fresh map, so fields from one send never carry into the next.
     */
    private Map<String, String> newData(String title) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("rider_phone", mRiderPhone);
        data.put("request_id", String.valueOf(Common.getInstantce().getRequestID()));
        return data;
    }

    private void send(Map<String, String> data) {
        mService.sendMessage(new FCMMessage(mDriverToken, data)).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(@NonNull Call<FCMResponse> call, @NonNull Response<FCMResponse> response) {
                FCMResponse body = response.body();
                // An HTTP success can still mean the message failed. A missing body or a success
                // count other than 1 is logged with the HTTP code.
                if (body == null || body.getSuccess() != 1) {
                    Log.e(TAG.getTag(), "message '" + data.get("title") + "' not delivered: " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<FCMResponse> call, @NonNull Throwable t) {
                // Network and conversion errors end here and are not retried.
                Log.e(TAG.getTag(), "message '" + data.get("title") + "' failed", t);
            }
        });
    }
}
