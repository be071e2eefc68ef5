package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Folder;

import org.parceler.Parcel;

/**
 * A folder of a binder as screens pass it in a Bundle (the destination of a copy or move).
 */
@Parcel
public class BinderFolderVO extends EntityVO {

    public Folder toBinderFolder() {
        Folder folder = new Folder();
        folder.setObjectId(objectId);
        folder.setItemId(itemId);
        return folder;
    }
}
