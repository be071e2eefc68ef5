package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserRelation;

import org.parceler.Parcel;

/**
 * A relation ({@link UserRelation}) as screens pass it in a Bundle.
 */
@Parcel
public class UserRelationVO extends EntityVO {

    public void copyFrom(UserRelation relation) {
        itemId = relation.getId();
        objectId = relation.getObjectId();
    }

    public UserRelation toUserRelation() {
        UserRelation relation = new UserRelation();
        relation.setId(itemId);
        relation.setObjectId(objectId);
        return relation;
    }
}
