/*
 * A county record with an id, a name, an int distance, the names of its city and province, and a
 * dcenter string. The province name lives in its own pName field through the overridden accessors,
 * so reading getProvinceName through a BaseCityInfo reference still returns pName.
 */
package com.brarobex.data;

import java.io.Serializable;

public class CountryInfo extends BaseCityInfo implements Serializable {
    private int did;
    private String dname;
    private String cName;
    private String pName;

    public String getDcenter() {
        return dcenter;
    }

    public void setDcenter(String dcenter) {
        this.dcenter = dcenter;
    }

    private String dcenter;

    private int distance;

    /**
     * Builds a new object from only the id, name and distance; cName, pName, dcenter and every
     * inherited field start out null or zero in the copy.
     */
    public static CountryInfo clone(CountryInfo countryInfo) {
        return new CountryInfo(countryInfo.did, countryInfo.dname, countryInfo.distance);
    }

    /**
     * This is the only constructor, so every instance must be given its id, name and distance up
     * front.
     */
    public CountryInfo(int did, String dname, int distance){
        this.did = did;
        this.dname = dname;
        this.distance = distance;
    }
    public String getCityName() {
        return cName;
    }

    public int getCountyId() {
        return did;
    }

    public String getCountyName() {
        return dname;
    }

    public int getDistance() {
        return distance;
    }

    @Override
    public String getProvinceName() {
        return pName;
    }

    public void setCityName(String cName) {
        this.cName = cName;
    }

    public void setCountyId(int did) {
        this.did = did;
    }

    public void setCountyName(String dname) {
        this.dname = dname;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public void setProvinceName(String pName) {
        this.pName = pName;
    }
}
