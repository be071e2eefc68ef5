package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * An object kept by the backend, or an item in one, as screens pass it in a Bundle: the object's
 * id and the item's id, from which the entity is built again.
 */
@Parcel
public class EntityVO {
    String itemId;
    String objectId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
