package com.taldatec.wassalny_benha_rider.model;

/**
 * How far a found driver is from the rider: display texts and the road distance in metres.
 */
public class DriverDistanceDetails {
    public final String distance;
    public final String time;
    public final float distanceFloat;

    public DriverDistanceDetails(String distance, String time, float distanceFloat) {
        this.distance = distance;
        this.time = time;
        this.distanceFloat = distanceFloat;
    }
}
