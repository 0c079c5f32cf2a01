/*
 * Pairs an address breakdown (PositionInfo) with a coordinate (MLocation); both are plain
 * references that start out null until set.
 */
package com.brarobex.data;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    private PositionInfo addressComponent;

    public PositionInfo getAddressComponent() {
        return addressComponent;
    }

    public MLocation getLocation() {
        return location;
    }

    public void setAddressComponent(PositionInfo addressComponent) {
        this.addressComponent = addressComponent;
    }

    public void setLocation(MLocation location) {
        this.location = location;
    }

    private MLocation location;
}
