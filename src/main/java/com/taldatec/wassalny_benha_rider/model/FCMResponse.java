package com.taldatec.wassalny_benha_rider.model;

/**
 * Answer of an FCM send: how many messages were sent.
 */
public class FCMResponse {
    private int success;

    public int getSuccess() {
        return success;
    }
}
