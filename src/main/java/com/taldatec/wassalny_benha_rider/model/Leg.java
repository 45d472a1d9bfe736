package com.taldatec.wassalny_benha_rider.model;

import java.util.List;

/**
 * One leg of a Directions route (parsed by Gson). The driver key is not part of the response;
 * MapsUtils sets it when the leg is the way from a driver to the rider.
 */
public class Leg {
    private TextValue distance;
    private TextValue duration;
    private List<Step> steps;
    private transient String driverKey;

    /**
     * Metres.
     */
    public TextValue getDistance() {
        return distance;
    }

    /**
     * Seconds.
     */
    public TextValue getDuration() {
        return duration;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public int getDistanceValue() {
        return distance == null ? 0 : distance.getValue();
    }

    public String getDriverKey() {
        return driverKey;
    }

    public void setDriverKey(String driverKey) {
        this.driverKey = driverKey;
    }

    /**
     * A value in its unit, e.g. 2500 metres.
     */
    public static class TextValue {
        private int value;

        public int getValue() {
            return value;
        }
    }

    public static class Step {
        private EncodedPolyline polyline;

        public EncodedPolyline getPolyline() {
            return polyline;
        }
    }

    public static class EncodedPolyline {
        private String points;

        /**
         * The points in the encoded polyline format (PolyUtil.decode reads it).
         */
        public String getPoints() {
            return points;
        }
    }
}
