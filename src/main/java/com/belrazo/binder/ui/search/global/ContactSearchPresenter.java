/*
 * Contract for the contact search presenter, bound to ContactSearchView, adding no methods of its
 * own.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.common.base.Presenter;

public interface ContactSearchPresenter extends Presenter<ContactSearchView, Void> {
}
