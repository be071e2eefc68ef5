// Stand-in for the maker's com.belrazo.core.UserLookup (not obtainable): finds the signed-in
// user's one-to-one conversation with another user among the user's binders in the backend.
package com.belrazo.core;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;
import java.util.UUID;

public class UserLookup {
    /** The binder that the signed-in user shares with that user alone; null when none. */
    public UserBinder getUserBinder(String userId) {
        SdkClient client = SdkClient.getInstance();
        String me = client.getUserObjectId();
        if (me == null || userId == null) return null;
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(me);
        req.addDataItem("property", "userboards");
        JsonResponse response = client.sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return null;
        for (JsonResponseData item : response.getData().getList("userboards")) {
            UserBinder binder = new UserBinder(item.getString("id"), me);
            List<Actor> members = binder.getMembers();
            if (members != null && members.size() == 2 && findIn(members, userId) != null) return binder;
        }
        return null;
    }

    static Actor findIn(List<Actor> members, String userId) {
        for (Actor member : members) {
            if (userId.equals(member.getUserId())) return member;
        }
        return null;
    }
}
