// Stand-in for the maker's SDK JSON node (com.belrazo.isdk.protocol; imported in the first commit
// also as JsonObject, ResponseData, DataNode, SdkJson, ResponseContent and ApiData): a read view
// over one org.json object of a response.
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonResponseData {
    private final JSONObject json;

    public JsonResponseData(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public boolean has(String key) {
        return json.has(key) && !json.isNull(key);
    }

    /** null when the key is missing. */
    public String getString(String key) {
        return has(key) ? json.optString(key) : null;
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public double getNumber(String key) {
        return json.optDouble(key, 0);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    /** null when the key holds no object. */
    public JsonResponseData getObject(String key) {
        JSONObject o = json.optJSONObject(key);
        return o != null ? new JsonResponseData(o) : null;
    }

    /** The objects of an array; empty when the key holds no array. */
    public List<JsonResponseData> getList(String key) {
        List<JsonResponseData> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) list.add(new JsonResponseData(o));
            }
        }
        return list;
    }

    /** The strings of an array; empty when the key holds no array. */
    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        }
        return list;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
