/*
 * A goods entry with a title, description, address, phone, amount, unit, category name, publish
 * time, a cover and a list of image strings. Most members are plain getters and setters. The one
 * derived value is is_collect(), which turns the string is_collect field into a boolean.
 */
package com.brarobex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewGoodInfo implements Serializable {

    private String address;
    private int amount;
    private String desc;
    private String fid;
    /**
     * Kept as text: getIs_collect returns the raw string, while is_collect() gives the boolean
     * view.
     */
    private String is_collect;
    private String phone;
    private int prop;
    /**
     * Stored as a long number; this class does no conversion on it.
     */
    private long pubtime;
    private String title;
    private int ut;
    private String category_name;
    private String unit;
    private String cover;
    /**
     * Held by reference: getImgs and setImgs hand over the same list object, so a caller's changes
     * to that list show up here.
     */
    private ArrayList<String> imgs;
    public String getAddress() {
        return address;
    }

    public int getAmount() {
        return amount;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public String getFid() {
        return fid;
    }

    public ArrayList<String> getImgs() {
        return imgs;
    }

    public String getIs_collect() {
        return is_collect;
    }

    public String getPhone() {
        return phone;
    }

    public int getProp() {
        return prop;
    }

    public long getPubtime() {
        return pubtime;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public int getUt() {
        return ut;
    }

    public boolean is_collect(){
        // Constant-first equals: "1" gives true, while null, "0", "true" or any other text gives
        // false, with no separate null check needed.
        return "1".equals(is_collect);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setImgs(ArrayList<String> imgs) {
        this.imgs = imgs;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProp(int prop) {
        this.prop = prop;
    }

    public void setPubtime(long pubtime) {
        this.pubtime = pubtime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUt(int ut) {
        this.ut = ut;
    }
}
