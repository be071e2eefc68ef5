package com.belrazo.binder.core.util;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static JSONObject newObject() {
        return new JSONObject();
    }
}
