// Stand-in for the maker's com.belrazo.core.UserBindersManager (not obtainable): the signed-in
// user's binders, read from the backend for a new listener, who is then told of the binders added,
// changed and removed (the backend's pushes to the listing's subscription). Meets are not among
// them: the SDK lists a user's meets apart (the user's "meets"), as MeetListPresenter reads them.
package com.belrazo.core;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserBindersManager {
    private final Map<EntitiesListener<UserBinder>, String> subscriptions = new HashMap<>();

    public void registerListener(EntitiesListener<UserBinder> listener) {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        List<UserBinder> binders = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setSubscribe(true);
        subscriptions.put(listener, req.getRequestId());
        client.addSubscription(req.getRequestId(), new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }

            @Override
            public void onUpdate(JsonResponse push, String requestId) {
                for (JsonResponseData item : push.getData().getList("userboards")) {
                    List<UserBinder> changed = Collections.singletonList(new UserBinder(item.getString("id"), userId));
                    String operation = item.getString("operation");
                    if (!"DELETE".equals(operation) && changed.get(0).isMeet()) continue;
                    if ("ADD".equals(operation)) listener.onCreated(changed);
                    else if ("DELETE".equals(operation)) listener.onDeleted(changed);
                    else listener.onUpdated(changed);
                }
            }
        });
        req.setObjectId(userId);
        req.addDataItem("property", "userboards");
        JsonResponse response = client.sendRequest(req, null);
        if (response.isSuccess() && response.getData() != null) {
            for (JsonResponseData item : response.getData().getList("userboards")) {
                UserBinder binder = new UserBinder(item.getString("id"), userId);
                if (!binder.isMeet()) binders.add(binder);
            }
        }
        BelrazoCore.getInstance().getBoardManager().addListener(listener);
        listener.onInit(binders);
    }

    public void unregisterListener(EntitiesListener<UserBinder> listener) {
        SdkClient.getInstance().removeSubscription(subscriptions.remove(listener));
        BelrazoCore.getInstance().getBoardManager().removeListener(listener);
    }
}
