/*
 * Contract between the call-now screen and its presenter: it is initialized with invitee entities
 * and attached to a ContactPickerView, then starts calls, queries presence for selected contacts
 * and reports extra contacts and video support.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.List;

public interface CallNowPresenter extends Presenter<ContactPickerView, List<EntityVO>> {

    void startCall(String meetName, UserBinder binder, CallConfig.CallOptions options, List<ContactInfo> contacts);
    void updateContacts(List<ContactInfo> contacts);
    List<ContactInfo> getSelectedContacts();
    boolean isVideoSupported();
}
