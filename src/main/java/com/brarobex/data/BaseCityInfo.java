/*
 * Holds region fields shared by the province, city and county records: an adcode, a province id
 * and name, and the strings anthorName and centerC, each with a getter and setter. ProvinceInfo
 * overrides both province accessors and CountryInfo overrides the province name accessors with
 * their own fields, so for those objects the matching fields here are bypassed.
 */
package com.brarobex.data;

import java.io.Serializable;

public class BaseCityInfo implements Serializable{

    private int adcode;
    private String anthorName;
    private String centerC;
    private int provinceId;
    private String provinceName;

    public int getAdcode() {
        return adcode;
    }

    public String getAnthorName() {
        return anthorName;
    }

    public String getCenterC() {
        return centerC;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setAdcode(int adcode) {
        this.adcode = adcode;
    }

    public void setAnthorName(String anthorName) {
        this.anthorName = anthorName;
    }

    public void setCenterC(String centerC) {
        this.centerC = centerC;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
