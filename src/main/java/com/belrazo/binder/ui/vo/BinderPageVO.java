package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Page;

import org.parceler.Parcel;

/**
 * A page of a binder (item id: the page, object id: the binder) as screens pass it in a Bundle.
 */
@Parcel
public class BinderPageVO extends EntityVO {

    public Page toBinderPage() {
        Page page = new Page();
        page.setId(itemId);
        page.setObjectId(objectId);
        return page;
    }
}
