package com.taldatec.wassalny_benha_rider.Service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.Home;
import com.taldatec.wassalny_benha_rider.model.Token;
import com.taldatec.wassalny_benha_rider.model.User;

import java.util.Map;

/**
 * Passes a driver's answer to Home through the "sendStatusToHomeActivity" local broadcast, when it
 * belongs to the rider's current request. With no Home listening, Home is started with the answer.
 */
public class MyFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String requestId = data.get("request_id");
        String response = data.get("response");
        if (requestId == null || response == null) {
            return;
        }
        if (Common.getInstantce().isValidRequestID(Long.parseLong(requestId))) {
            Intent intent = new Intent("sendStatusToHomeActivity");
            intent.putExtra(Home.EXTRA_DRIVER_ID, data.get("driver_id"));
            intent.putExtra(Home.EXTRA_DRIVER_RESPONSE, response);
            if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
                startActivity(new Intent(this, Home.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /**
     * The new token is saved only when a rider is signed in; Home saves it again on start.
     */
    @Override
    public void onNewToken(String token) {
        User user = Common.getInstantce().getCurrentUser();
        if (user != null && user.getPhone() != null) {
            FirebaseDatabase.getInstance().getReference(Common.token_tbl).child(user.getPhone())
                    .setValue(new Token(token));
        }
    }
}
