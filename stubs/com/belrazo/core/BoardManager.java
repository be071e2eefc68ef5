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
        for (UserBinder binder : getUserBinders()) {
            if (binder.isLiveChat()) binders.add(binder);
        }
        return binders;
    }

    /** All the user's binders. */
    public List<UserBinder> getUserBinders() {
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
            binders.add(new UserBinder(item.getString("id"), userId));
        }
        return binders;
    }

    /** The signed-in user's 1:1 binder with the user (the shared binder of the two alone); null when none. */
    public UserBinder getDirectBinder(String userId) {
        com.belrazo.binder.model.entity.Member user = new com.belrazo.binder.model.entity.Member();
        user.setObjectId(userId);
        user.setId(userId);
        final UserBinder[] direct = new UserBinder[1];
        com.belrazo.binder.model.interactor.ParticipantInteractorImpl shared = new com.belrazo.binder.model.interactor.ParticipantInteractorImpl();
        shared.init(SdkClient.getInstance(), user);
        shared.loadUserBinders(new com.belrazo.binder.model.interactor.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                for (UserBinder binder : binders) {
                    if (binder.getTotalMembers() == 2) direct[0] = binder;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        return direct[0];
    }
}
