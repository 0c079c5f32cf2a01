package com.brarobex.data;

import java.io.Serializable;

/**
 * Address component of the reverse geocoder's reply: province and city names.
 */
public class PositionInfo implements Serializable {
    /**
     * Set only by JSON parsing by field name; there are no setters.
     */
    private String province;
    private String city;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
