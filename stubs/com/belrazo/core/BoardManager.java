// Stand-in for the maker's core class com.belrazo.core.BoardManager (not obtainable): the signed-in
// user's binders as the core follows them.
package com.belrazo.core;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The user's binders: the live-chat (ACD) ones, and the listeners told of binder changes. */
public class BoardManager {
    private final List<UserBinderListener<UserBinder>> listeners = new ArrayList<>();

    public void addListener(UserBinderListener<UserBinder> listener) {
        listeners.add(listener);
    }

    public void removeListener(UserBinderListener<UserBinder> listener) {
        listeners.remove(listener);
    }

    public List<UserBinder> getAcdBinders() {
        List<UserBinder> binders = new ArrayList<>();
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        if (userId == null) return binders;
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "userboards");
        JsonResponse response = client.sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return binders;
        for (JsonResponseData item : response.getData().getList("userboards")) {
            UserBinder binder = new UserBinder(item.getString("id"), userId);
            if (binder.isLiveChat()) binders.add(binder);
        }
        return binders;
    }
}
