// Stand-in: replaces com.google.firebase.messaging.FirebaseMessaging; topic subscriptions are kept in the app's
// SharedPreferences "firebase_messaging".
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return change(topic, false);
    }

    /** Stand-in only: whether this installation is subscribed to the topic. */
    public boolean isSubscribedForStandIn(String topic) {
        return topics().contains(topic);
    }

    private synchronized Task<Void> change(String topic, boolean subscribe) {
        Set<String> topics = topics();
        if (subscribe)
            topics.add(topic);
        else
            topics.remove(topic);
        prefs().edit().putStringSet("topics", topics).commit();
        return Tasks.forResult(null);
    }

    private Set<String> topics() {
        return new HashSet<>(prefs().getStringSet("topics", new HashSet<>()));
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getApplicationContextForStandIns().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }
}
