package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.SignatureFile;

import org.parceler.Parcel;

/**
 * A file of a binder (a plain file or a file to sign) as screens pass it in a Bundle.
 */
@Parcel
public class BinderFileVO extends EntityVO {
    boolean signFile;

    public static BinderFileVO fromFile(File2 file) {
        BinderFileVO vo = new BinderFileVO();
        vo.itemId = file.getId();
        vo.objectId = file.getObjectId();
        vo.signFile = file instanceof SignatureFile;
        return vo;
    }

    public boolean isSignFile() {
        return signFile;
    }
}
