/*
 * A province record with its id, its name and a list of CityInfo entries. It overrides the base
 * province id and name accessors to use its own pid and pname fields, so the inherited provinceId
 * and provinceName fields are bypassed.
 */
package com.brarobex.data;

import java.io.Serializable;
import java.util.List;

public class ProvinceInfo extends BaseCityInfo implements Serializable {

    private int pid;
    private String pname;
    private List<CityInfo> clist ;


    public List<CityInfo> getCities() {
        return clist;
    }

    public int getProvinceId() {
        return pid;
    }

    public String getProvinceName() {
        return pname;
    }

    public void setCities(List<CityInfo> clist) {
        this.clist = clist;
    }

    public void setProvinceId(int pid) {
        this.pid = pid;
    }

    public void setProvinceName(String pname) {
        this.pname = pname;
    }
}
