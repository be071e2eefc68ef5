package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SsoOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads identity providers kept as JSON (a list of {idp_name, idp_id, idp_roles}) into an
 * SsoOption: the first provider for employees (ROLE_TYPE_NORMAL) and the first for clients
 * (ROLE_TYPE_LOCAL). Empty or unreadable text gives an option with neither.
 */
public class SsoOptionUtils {

    public static SsoOption parse(String json) {
        String normalName = null, normalId = null, localName = null, localId = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray idps = new JSONArray(json);
                for (int i = 0; i < idps.length(); i++) {
                    JSONObject idp = idps.getJSONObject(i);
                    String roles = String.valueOf(idp.optJSONArray("idp_roles"));
                    if (normalId == null && roles.contains("ROLE_TYPE_NORMAL")) {
                        normalName = idp.optString("idp_name");
                        normalId = idp.optString("idp_id");
                    }
                    if (localId == null && roles.contains("ROLE_TYPE_LOCAL")) {
                        localName = idp.optString("idp_name");
                        localId = idp.optString("idp_id");
                    }
                }
            } catch (JSONException e) {
                return new SsoOption();
            }
        }
        return new SsoOption(normalName, normalId, localName, localId);
    }
}
