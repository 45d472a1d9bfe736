/*
 * Plain bean that Firebase maps to and from a rider or driver node. Firebase takes each key from a
 * getter name, so getFirst_Name maps to "first_Name". Only the names, phone and image URL have
 * setters. The rate and car fields have getters only.
 */
package com.taldatec.wassalny_benha_rider.model;

import java.io.Serializable;

/**
 * A rider or driver record (RidersInformation/&lt;phone&gt;, DriversInformation/&lt;phone&gt;). The car fields
 * are only filled for drivers.
 */
public class User implements Serializable {
    private String first_Name;
    private String last_Name;
    private String phone;
    private String image_url;
    private String rates;
    private String car_Color;
    private String car_Model;
    private String car_Number;

    /**
     * Firebase needs this no-argument constructor to build a User from a snapshot.
     */
    public User() {
    }

    public String getFirst_Name() {
        return first_Name;
    }

    public void setFirst_Name(String first_Name) {
        this.first_Name = first_Name;
    }

    public String getLast_Name() {
        return last_Name;
    }

    public void setLast_Name(String last_Name) {
        this.last_Name = last_Name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Sign_up sets this to the same phone it uses as the record's key.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * The average rating as text, e.g. "4.5".
     */
    public String getRates() {
        return rates;
    }

    public String getCar_Color() {
        return car_Color;
    }

    public String getCar_Model() {
        return car_Model;
    }

    public String getCar_Number() {
        return car_Number;
    }
}
