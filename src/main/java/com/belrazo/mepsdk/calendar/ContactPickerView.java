/*
 * Declares the operations a contact-picking screen must support: clearing the selection, adding or
 * replacing its contact list, showing one user, showing loading, connecting and starting progress,
 * and closing.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ContactPickerView extends BaseView {

    void clearSelection();

    void addContacts(List<ContactInfo> list);

    void showUser(Assignee user);

    void showProgress();

    void hideProgress();

    void onClose();

    void showContacts(List<ContactInfo> list);

    void showConnectingProgress();

    void showStartingProgress();
}
