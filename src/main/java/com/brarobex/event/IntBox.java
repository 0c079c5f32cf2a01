/*
 * Wraps one private int, -1 when built without an argument.
 */
package com.brarobex.event;

public class IntBox {
    private int value = -1;

    public IntBox() {
    }

    public IntBox(int value) {
        this.value = value;
    }
}
