package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A feed of a binder (item id: the feed, object id: the binder) as screens pass it in a Bundle.
 */
@Parcel
public class BinderFeedVO extends EntityVO {
}
