package com.taldatec.wassalny_benha_rider.model;

/**
 * The SystemSettings node. Times are in seconds and limits in kilometres; Home reads the Malaki
 * price fields straight from the node.
 */
public class SystemSettings {
    private int waitTimeForEveryDriver;
    private int maxFindDrivers;
    private int maxDriversRequests;
    private float findLimit;
    private float findLimitExpanded;
    private float tripPerMeterCost;
    private double driverDistance;

    public SystemSettings() {
    }

    /**
     * Seconds each driver gets to answer a request.
     */
    public int getWaitTimeForEveryDriver() {
        return waitTimeForEveryDriver;
    }

    public int getMaxFindDrivers() {
        return maxFindDrivers;
    }

    public int getMaxDriversRequests() {
        return maxDriversRequests;
    }

    public float getFindLimit() {
        return findLimit;
    }

    public float getFindLimitExpanded() {
        return findLimitExpanded;
    }

    public float getTripPerMeterCost() {
        return tripPerMeterCost;
    }

    /**
     * Radius in kilometres for the nearby-drivers markers.
     */
    public double getDriverDistance() {
        return driverDistance;
    }
}
