package com.taldatec.wassalny_benha_rider.model;

/**
 * The log tag shared by the app's helpers.
 */
public class TAG {
    public static String getTag() {
        return "RiderApp";
    }
}
