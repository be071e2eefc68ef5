package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A page of a binder as screens pass it in a Bundle.
 */
@Parcel
public class BinderPageVO extends EntityVO {
}
