/*
 * Presenter contract pairing a ChatView with a UserBinder. It exposes the member list and count,
 * and state flags such as syncing, loading, muted and read-only. It also answers permission checks
 * for adding, removing, leaving and ownership. Finally it handles actions the view triggers, such
 * as more and add clicks, refresh, member removal, owner changes and title updates.
 */
package com.belrazo.mepsdk.chat;

import android.view.View;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.common.base.Presenter;

import java.util.List;

/**
 * Presenter contract for a chat and its members.
 */
public interface ChatPresenter extends Presenter<ChatView, UserBinder> {

    void onMoreClicked(View anchor);

    boolean isActive();

    int getMemberCount();

    void removeMember(Actor actor);

    void onAddClicked(View anchor);

    void refreshMembers();

    boolean isOwnerVisible();

    boolean canLeave();

    void showInviteDialog();

    boolean isSyncing();

    boolean isEditable();

    boolean isLoading();

    List<Actor> getMembers();

    void showMemberCount(int total);

    boolean canRemoveMembers();

    void makeOwner(Actor actor);

    BinderInfo getBinder();

    void updateTitle(String title);

    String getEmail();

    String getTitle();

    boolean hasMembers();

    boolean isMuted();

    boolean isReadOnly();

    boolean canAddMembers();

    void setVisible(boolean visible);

    boolean isSelfOwner();

    boolean hasPendingInvites();

    boolean isSelected();

    boolean isSearchEnabled();
}
