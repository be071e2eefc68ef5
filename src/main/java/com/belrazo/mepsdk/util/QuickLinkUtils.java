/*
 * Reads the current org's quick links with a RETRIEVE_LIST request. It then keeps those whose
 * pin_type matches, building each entry from the client's stored values for that item id.
 */
package com.belrazo.mepsdk.util;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.dashboard.QuickLinkData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The org's quick links ("quick_links" of the org).
 */
public class QuickLinkUtils {
    /** The quick links of the org whose "pin_type" is pinType. */
    public static List<QuickLinkData> getQuickLinks(int pinType) {
        List<QuickLinkData> links = new ArrayList<>();
        String orgId = SessionManager.getInstance().getOrgId();
        // Without a current org no request is sent and the result is empty.
        if (orgId == null) {
            return links;
        }
        SdkClient client = SdkFactory.getClient();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("property", "quick_links");
        JsonResponse response = client.sendRequest(req, null);
        // A failed response or missing data leaves items null, which skips the loop and returns an
        // empty list.
        List<JsonResponseData> items = response.isSuccess() && response.getData() != null
                ? response.getData().getList("quick_links") : null;
        for (int i = 0; items != null && i < items.size(); i++) {
            String id = items.get(i).getString("id");
            // The pin type is matched as text, so pinType 2 matches "2" but not "02". Each field
            // is looked up by org id and item id, and any of them may be null.
            if (String.valueOf(pinType).equals(client.getValue(orgId, id, "pin_type"))) {
                links.add(new QuickLinkData(client.getValue(orgId, id, "name"),
                        client.getValue(orgId, id, "icon_url"), client.getValue(orgId, id, "url")));
            }
        }
        return links;
    }
}
