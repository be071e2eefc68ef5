// Stand-in for the maker's com.belrazo.core.UserBindersManager (not obtainable): the signed-in
// user's binders, read from the backend for a new listener, whom the BoardManager then tells of
// changes.
package com.belrazo.core;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserBindersManager {
    public void registerListener(EntitiesListener<UserBinder> listener) {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        List<UserBinder> binders = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "userboards");
        JsonResponse response = client.sendRequest(req, null);
        if (response.isSuccess() && response.getData() != null) {
            for (JsonResponseData item : response.getData().getList("userboards")) {
                binders.add(new UserBinder(item.getString("id"), userId));
            }
        }
        BelrazoCore.getInstance().getBoardManager().addListener(listener);
        listener.onInit(binders);
    }

    public void unregisterListener(EntitiesListener<UserBinder> listener) {
        BelrazoCore.getInstance().getBoardManager().removeListener(listener);
    }
}
