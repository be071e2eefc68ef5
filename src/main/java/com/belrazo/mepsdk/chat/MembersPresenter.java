package com.belrazo.mepsdk.chat;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The presenter of a conversation's member list: loads and sorts the members, removes one, and
 * tells whether the user may add members.
 */
interface MembersPresenter extends Presenter<MembersView, UserBinder> {

    List<Actor> getMembers();

    BinderInfo getBinder();

    void removeMember(Actor member);

    void removeMemberWithProgress(Actor member);

    boolean shouldShowAddButton();

    /** The list became visible (true) or hidden; showing it refreshes presence. */
    void setVisible(boolean visible);

    boolean isMyselfManager();
}
