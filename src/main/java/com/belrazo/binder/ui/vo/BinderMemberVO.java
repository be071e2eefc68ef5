package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Actor;

import org.parceler.Parcel;

/**
 * A binder's member (an {@link Actor}) as screens pass it in a Bundle.

/**
 * A member of a binder (an {@link Actor}) as screens pass it in a Bundle.
 */
@Parcel
public class BinderMemberVO extends EntityVO {

    public void copyFrom(Actor member) {
        itemId = member.getId();
        objectId = member.getObjectId();
    }

    public Actor toBinderMember() {
        Actor member = new Actor();
        member.setId(itemId);
        member.setObjectId(objectId);
        return member;
    }
}
