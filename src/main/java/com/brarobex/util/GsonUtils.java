/*
 * Converts between JSON text and model objects through one static Gson. The JSONObject overload
 * goes through its toString, and the Type overload serves generic types such as lists.
 */
package com.brarobex.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * JSON to model and back with one shared Gson; a null input gives null.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T toObject(JSONObject json, Class<T> clazz) {
        return json == null ? null : gson.fromJson(json.toString(), clazz);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return json == null ? null : gson.fromJson(json, clazz);
    }

    public static <T> T toObject(String json, Type type) {
        // The explicit type argument lets T be taken from the caller's assignment.
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
