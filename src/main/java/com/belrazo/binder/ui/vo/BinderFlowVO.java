package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder2;

import org.parceler.Parcel;

/**
 * A flow (a workflow binder) as screens pass it in a Bundle.
 */
@Parcel
public class BinderFlowVO extends EntityVO {

    public void copyFrom(Binder2 flow) {
        itemId = flow.getId();
        objectId = flow.getObjectId();
    }
}
