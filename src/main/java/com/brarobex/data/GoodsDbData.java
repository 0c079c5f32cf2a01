/*
 * Maps a row of the xUtils "goods" table, where the phone column is the primary key and goodsIds
 * holds a list of id strings for that phone. The public no-argument constructor lets the database
 * library create instances when it reads rows.
 */
package com.brarobex.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "goods")
public class GoodsDbData implements Serializable {
    @Column(name = "phone", isId = true)
    private String phone;
    @Column(name = "goodsIds")
    private ArrayList<String> goodsIds;

    public GoodsDbData() {
    }

    public ArrayList<String> getGoodsIds() {
        return goodsIds;
    }

    public String getPhone() {
        return phone;
    }

    public void setGoodsIds(ArrayList<String> goodsIds) {
        this.goodsIds = goodsIds;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
