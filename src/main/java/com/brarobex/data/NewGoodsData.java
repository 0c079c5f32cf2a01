/*
 * A list of NewGoodInfo items paired with a lastId string; it has the same shape as GoodsData, but
 * for the NewGoodInfo type.
 */
package com.brarobex.data;

import java.io.Serializable;
import java.util.ArrayList;

public class NewGoodsData implements Serializable {
    private ArrayList<NewGoodInfo> list;

    private String lastId;

    public ArrayList<NewGoodInfo> getGoodList() {
        return list;
    }

    public String getLastId() {
        return lastId;
    }

    public void setGoodList(ArrayList<NewGoodInfo> list) {
        this.list = list;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }
}
