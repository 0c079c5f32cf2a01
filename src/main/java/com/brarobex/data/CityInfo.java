/*
 * A city record that adds a city id, a city name and a list of CountryInfo entries to the shared
 * region fields. The accessors expose the short fields cid, cname and dlist as getCityId,
 * getCityName and getCountryInfos.
 */
package com.brarobex.data;

import java.io.Serializable;
import java.util.List;

public class CityInfo extends BaseCityInfo implements Serializable {
    private int cid;
    private String cname;
    private List<CountryInfo> dlist;

    public int getCityId() {
        return cid;
    }

    public String getCityName() {
        return cname;
    }

    public List<CountryInfo> getCountryInfos() {
        return dlist;
    }

    public void setCityId(int cid) {
        this.cid = cid;
    }

    public void setCityName(String cname) {
        this.cname = cname;
    }

    public void setCountryInfos(List<CountryInfo> dlist) {
        this.dlist = dlist;
    }
}
