package com.taldatec.wassalny_benha_rider.model;

import java.util.List;
import java.util.Map;

/**
 * Answer of an FCM send: counts, and per message either "message_id" or "error".
 */
public class FCMResponse {
    private int success;
    private int failure;
    private List<Map<String, String>> results;

    public int getSuccess() {
        return success;
    }

    public int getFailure() {
        return failure;
    }

    public List<Map<String, String>> getResults() {
        return results;
    }
}
