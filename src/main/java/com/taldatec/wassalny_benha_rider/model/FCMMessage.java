package com.taldatec.wassalny_benha_rider.model;

import java.util.Map;

/**
 * Body of an FCM send: a data message to one device token.
 */
public class FCMMessage {
    private String to;
    private Map<String, String> data;

    public FCMMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
