/*
 * Small helpers around org.json: a new empty object, and a one-level copy of an object's members
 * into a map whose nested values stay org.json objects and arrays.
 */
package com.belrazo.binder.core.util;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static JSONObject newObject() {
        return new JSONObject();
    }

    /** The members of a JSON object text, or null when the text is not one. */
    public static java.util.Map<String, Object> toMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            java.util.Map<String, Object> map = new java.util.HashMap<>();
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.opt(key));
            }
            return map;
        } catch (org.json.JSONException | NullPointerException e) {
            return null;
        }
    }
}
