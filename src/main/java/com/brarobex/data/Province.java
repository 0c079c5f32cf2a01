/*
 * A province name with a list of city name strings; unlike ProvinceInfo, it is not Serializable
 * and holds plain strings rather than CityInfo records.
 */
package com.brarobex.data;

import java.util.List;

public class Province {
     private String province;
    private List<String> cities;

    public List<String> getCities() {
        return cities;
    }

    public String getProvince() {
        return province;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
