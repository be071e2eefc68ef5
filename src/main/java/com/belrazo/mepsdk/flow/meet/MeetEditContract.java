package com.belrazo.mepsdk.flow.meet;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The presenter of the meet edit screen: it loads the meet and its members, and saves or deletes a
 * single meet or a recurring one (scope 10 this meet, 20 this and following, 30 all).
 */
public interface MeetEditContract extends Presenter<MeetEditView, UserBinder> {

    void init(UserBinder meetEntity);

    UserBinder getBinder();

    boolean canUseMeet();

    boolean canEnableVideo();

    boolean canShowVideoOption();

    boolean isRecordEnabled();

    boolean isAutoRecordMeetEnabled();

    boolean isMeetEditable();

    boolean hasMeetInfoChanged(MeetInfo meetInfo);

    void updateNormalMeetInfo(MeetInfo meetInfo, List<ContactInfo> inviteUser,
                              List<ContactInfo> removeContacts, List<Actor> removeMembers);

    void updateRecurringMeetInfo(MeetInfo meetInfo, List<ContactInfo> inviteUser,
                                 List<ContactInfo> removeContacts, List<Actor> removeMembers, int type);

    void deleteNormalMeet();

    void deleteRecurringMeet(int type);

    void queryPresenceStatus(List<ContactInfo> inviteUser);

    String getBinderName();

    List<ContactInfo> getExternalMembers();
}
