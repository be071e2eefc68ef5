package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A binder (its object id, and its item id where it has one) as screens pass it in a Bundle.
 */
@Parcel
public class BinderObjectVO extends EntityVO {
}
