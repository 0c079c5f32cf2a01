/*
 * A list of GoodsInfo items paired with a lastId string; the list field is read and replaced
 * through getGoodList and setGoodList.
 */
package com.brarobex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsData implements Serializable {
    private ArrayList<GoodsInfo> list;

    private String lastId;

    public ArrayList<GoodsInfo> getGoodList() {
        return list;
    }

    public String getLastId() {
        return lastId;
    }

    public void setGoodList(ArrayList<GoodsInfo> list) {
        this.list = list;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
