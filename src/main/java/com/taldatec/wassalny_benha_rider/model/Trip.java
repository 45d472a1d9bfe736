package com.taldatec.wassalny_benha_rider.model;

import java.io.Serializable;

/**
 * A finished trip (TripsHistory/&lt;riderPhone&gt;/&lt;tripId&gt;), written by the driver's app when the trip
 * ends. Distances are in metres, the wait time in seconds and the amounts in pounds.
 */
public class Trip implements Serializable {
    private String date;
    private int traveledDistance;
    private float totalPaymentValue;
    private String from;
    private String to;
    private long waitTime;
    /**
     * The driver's phone, which is also the driver's key.
     */
    private String driver;
    private float walletBalanceBefore;
    private float walletBalanceAfter;
    private float cashPaymentValue;
    private float walletPaymentValue;
    private float newCost;

    public Trip() {
    }

    public String getDate() {
        return date;
    }

    public int getTraveledDistance() {
        return traveledDistance;
    }

    public float getTotalPaymentValue() {
        return totalPaymentValue;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public String getDriver() {
        return driver;
    }

    public float getWalletBalanceBefore() {
        return walletBalanceBefore;
    }

    public float getWalletBalanceAfter() {
        return walletBalanceAfter;
    }

    public float getCashPaymentValue() {
        return cashPaymentValue;
    }

    public float getWalletPaymentValue() {
        return walletPaymentValue;
    }

    public float getNewCost() {
        return newCost;
    }
}
