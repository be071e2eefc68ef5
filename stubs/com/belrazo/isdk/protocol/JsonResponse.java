// Stand-in for the maker's SDK response (com.belrazo.isdk.protocol; imported in the first commit
// also as Response, ApiResponse and SdkResponse): a type, the data object, or an error code,
// message and detail.
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponse {
    public enum Type {
        SUCCESS,
        ERROR
    }

    private final Type type;
    private final String requestId;
    private final JSONObject root;

    public JsonResponse(Type type, String requestId, JSONObject root) {
        this.type = type;
        this.requestId = requestId;
        this.root = root != null ? root : new JSONObject();
    }

    public Type getType() {
        return type;
    }

    public boolean isSuccess() {
        return type == Type.SUCCESS;
    }

    /** True when the request was taken for processing, that is, it did not fail. */
    public boolean isQueued() {
        return type != Type.ERROR;
    }

    /** The "data" object; null when the response carries none. */
    public JsonResponseData getData() {
        JSONObject data = root.optJSONObject("data");
        return data != null ? new JsonResponseData(data) : null;
    }

    /** A top-level array of strings, such as the ordered ids under "data"; null when absent. */
    public String[] getStringArray(String key) {
        JSONArray array = root.optJSONArray(key);
        if (array == null) return null;
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) result[i] = array.optString(i);
        return result;
    }

    public int getErrorCode() {
        return root.optInt("code");
    }

    public String getErrorMessage() {
        return root.has("message") ? root.optString("message") : null;
    }

    /** Extra error data (the conflicting account of error 2087); null when absent. */
    public JsonResponseData getDetail() {
        JSONObject detail = root.optJSONObject("detail");
        return detail != null ? new JsonResponseData(detail) : null;
    }

    @Override
    public String toString() {
        return "Response{" + type + ", id=" + requestId + ", " + root + '}';
    }
}
