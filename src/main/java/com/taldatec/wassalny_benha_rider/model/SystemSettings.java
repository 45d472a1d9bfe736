package com.taldatec.wassalny_benha_rider.model;

/**
 * The SystemSettings node. Times are in seconds and limits in kilometres; the Malaki price
 * fields are read by Home straight from the node as well.
 */
public class SystemSettings {
    private int waitTimeForEveryDriver;
    private int maxFindDrivers;
    private int maxDriversRequests;
    private float findLimit;
    private float findLimitExpanded;
    private float tripPerMeterCost;
    private double driverDistance;
    private float initialTripCost;
    private float commissionPercentage;
    private float addCost;
    private float baseDistance;
    private float outCityDistance;
    private float distancePercentage;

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

    public float getInitialTripCost() {
        return initialTripCost;
    }

    public float getCommissionPercentage() {
        return commissionPercentage;
    }

    public float getAddCost() {
        return addCost;
    }

    public float getBaseDistance() {
        return baseDistance;
    }

    public float getOutCityDistance() {
        return outCityDistance;
    }

    public float getDistancePercentage() {
        return distancePercentage;
    }
}
