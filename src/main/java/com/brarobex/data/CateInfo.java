package com.brarobex.data;

import java.io.Serializable;

/**
 * Goods category as the category list answers it: id and display name.
 */
public class CateInfo implements Serializable {
    /**
     * Gson fills these by field name, so renaming a field breaks parsing of the category list.
     */
    private String category;
    private String category_name;

    public CateInfo(String category, String category_name) {
        this.category = category;
        this.category_name = category_name;
    }

    public String getCategory() {
        return category;
    }

    public String getCategory_name() {
        return category_name;
    }
}
