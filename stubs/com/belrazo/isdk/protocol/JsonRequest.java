// Stand-in for the maker's SDK request (com.belrazo.isdk.protocol; imported in the first commit
// also as Request, ApiRequest and SdkRequest): an operation name, a request id, a target
// (object and item), data items and parameters.
package com.belrazo.isdk.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
    private final String operation;
    private String requestId;
    private String objectId;
    private String itemId;
    private boolean subscribe;
    private boolean boardLoaded;
    private final JSONObject data = new JSONObject();
    private final JSONObject params = new JSONObject();

    public JsonRequest(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    /** The binder, org, user or account object that the request works on. */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId() {
        return objectId;
    }

    /** An item inside the object (a to-do, a comment, a user board ...). */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setBoardLoaded(boolean boardLoaded) {
        this.boardLoaded = boardLoaded;
    }

    public boolean isBoardLoaded() {
        return boardLoaded;
    }

    public void addDataItem(String key, Object value) {
        put(data, key, value);
    }

    public void addParam(String key, Object value) {
        put(params, key, value);
    }

    private static void put(JSONObject target, String key, Object value) {
        try {
            Object wrapped = JSONObject.wrap(value);
            target.put(key, wrapped != null ? wrapped : JSONObject.NULL);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getDataItems() {
        return data;
    }

    public JSONObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "Request{" + operation + ", id=" + requestId + ", object=" + objectId + ", item=" + itemId
                + ", data=" + data + ", params=" + params + (subscribe ? ", subscribe" : "") + '}';
    }
}
