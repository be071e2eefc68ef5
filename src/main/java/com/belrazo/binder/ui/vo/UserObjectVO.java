package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Member;

import org.parceler.Parcel;

/**
 * A user (an {@link Assignee}) as screens pass it in a Bundle.
 */
@Parcel
public class UserObjectVO extends EntityVO {

    public void copyFrom(Assignee user) {
        itemId = user.getId();
        objectId = user.getObjectId();
    }

    public Member toUserObject() {
        Member user = new Member();
        user.setId(itemId);
        user.setObjectId(objectId);
        return user;
    }
}
