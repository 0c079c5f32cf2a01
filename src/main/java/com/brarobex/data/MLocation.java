/*
 * Holds two private String fields, lng and lat, and declares no accessors for them.
 */
package com.brarobex.data;

import java.io.Serializable;

public class MLocation implements Serializable {
    private String lng;
    private String lat;
}
