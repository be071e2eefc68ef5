package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the signed-in user's org configuration (its group tags, such as OrgConfig_BrandName).
 */
public class OrgConfigInteractor {
    private JSONObject config;

    public OrgConfigInteractor() {
        String orgId = SessionManager.getInstance().getOrgId();
        String tags = orgId == null ? null : SdkFactory.getClient().getValue(orgId, null, "group_tags");
        try {
            config = TextUtils.isEmpty(tags) ? new JSONObject() : new JSONObject(tags);
        } catch (JSONException e) {
            config = new JSONObject();
        }
    }

    /** The configured value, or defValue when the org sets none. */
    public String getString(String key, String defValue) {
        return config.has(key) ? config.optString(key) : defValue;
    }

    public void cleanup() {
        config = new JSONObject();
    }
}
