package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * A handle on an object kept by the backend (a binder, org, user or account: mObjectId) or on an
 * item inside one (mId). Properties are read from the backend when asked for.
 */
public class Entity {

    /**
     * Receives the outcome of a transfer or property write of an entity.
     */
    public interface CompletionCallback {
        void onCompleted(String entityId, String result);

        void onError(String entityId, int errorCode, String errorMessage);

        void onProgress(String entityId, long current, long total);
    }

    protected SdkClient mSdk;
    protected String mId;
    protected String mObjectId;

    public Entity() {
        this(SdkFactory.getClient(), null, null);
    }

    public Entity(String objectId) {
        this(SdkFactory.getClient(), objectId, null);
    }

    public Entity(String itemId, String objectId) {
        this(SdkFactory.getClient(), objectId, itemId);
    }

    public Entity(SdkClient sdk, String objectId, String itemId) {
        this.mSdk = sdk;
        this.mObjectId = objectId;
        this.mId = itemId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /** The id of the item, inside its object, that this handle stands for. */
    public void setItemId(String itemId) {
        this.mId = itemId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public String getBinderId() {
        return mObjectId;
    }

    public void setBinderId(String binderId) {
        this.mObjectId = binderId;
    }

    public void setSession(SdkClient sdk) {
        this.mSdk = sdk;
    }

    public String getString(String key) {
        return mSdk.getValue(mObjectId, mId, key);
    }

    public long getLong(String key) {
        String value = getString(key);
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** A list property, such as the ids of a member's teams; empty when unset. */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        String value = getString(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
            } catch (JSONException e) {
                list.add(value);
            }
        }
        return list;
    }

    /** Writes a property of this object or item; the callback hears how it went. */
    public void setString(String key, String value, PropertyRequestCallback callback) {
        JsonRequest req = new JsonRequest("SET_PROPERTY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("key", key);
        req.addDataItem("value", value);
        mSdk.sendRequest(req, callback);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        Entity that = (Entity) obj;
        return Objects.equals(mId, that.mId) && Objects.equals(mObjectId, that.mObjectId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mId, mObjectId);
    }

    /** The name that the object or item holds. */
    public String getName() {
        return getString("name");
    }
}
