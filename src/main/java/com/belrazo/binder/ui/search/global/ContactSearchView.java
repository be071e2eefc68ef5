/*
 * View contract for contact search, through which a list of ContactInfo is displayed.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ContactSearchView extends BaseView {
    void showContacts(List<ContactInfo> contacts);
}
