// Stand-in: replaces com.google.firebase.messaging.FirebaseMessagingService. Messages come in through the stand-in-only
// deliver(Context, Map) hook instead of the Google Play services messaging channel.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stand-in only: on the main looper, finds the app's services for com.google.firebase.MESSAGING_EVENT, makes each
     * one with the app context attached and hands it the data message.
     */
    public static void deliver(Context context, Map<String, String> data) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
                try {
                    FirebaseMessagingService service = (FirebaseMessagingService) app.getClassLoader()
                            .loadClass(info.serviceInfo.name).getDeclaredConstructor().newInstance();
                    service.attachBaseContext(app);
                    service.onMessageReceived(new RemoteMessage(data));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
