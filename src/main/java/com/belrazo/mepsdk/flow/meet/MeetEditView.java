package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * The meet edit screen as its presenter drives it.
 */
public interface MeetEditView extends BaseView {

    /** The meet was loaded or changed; bAutoRecord is the stored call/record setting. */
    void updateBinder(UserBinder binder, boolean bAutoRecord);

    void setBinderInfo(BinderInfo binderInfo);

    void showMembers(List<Actor> members);

    void updatePresence(List<ContactInfo> contacts);

    void showLimitExceeded();

    /** A save or delete finished; delete tells which. */
    void setDeleting(boolean delete);

    void onClose();
}
