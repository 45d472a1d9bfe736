package com.taldatec.wassalny_benha_rider.model;

import java.util.List;

/**
 * One leg of a Directions route (parsed by Gson). The driver key is not part of the response;
 * MapsUtils sets it when the leg is the way from a driver to the rider.
 */
public class Leg {
    private TextValue distance;
    private TextValue duration;
    private String start_address;
    private String end_address;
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

    public String getStart_address() {
        return start_address;
    }

    public String getEnd_address() {
        return end_address;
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
     * A value with its display text, e.g. 2500 and "2.5 km".
     */
    public static class TextValue {
        private String text;
        private int value;

        public String getText() {
            return text;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Step {
        private TextValue distance;
        private TextValue duration;
        private EncodedPolyline polyline;

        public TextValue getDistance() {
            return distance;
        }

        public TextValue getDuration() {
            return duration;
        }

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
