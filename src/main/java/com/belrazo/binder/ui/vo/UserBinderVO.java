package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

/**
 * A user's binder (a {@link UserBinder}: a conversation, meet or flow) as screens pass it in a
 * Bundle.
 */
@Parcel
public class UserBinderVO extends EntityVO {

    public static UserBinderVO fromUserBinder(UserBinder binder) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        return vo;
    }

    public void copyFrom(UserBinder binder) {
        itemId = binder.getId();
        objectId = binder.getObjectId();
    }

    public UserBinder toUserBinder() {
        return new UserBinder(itemId, objectId);
    }
}
