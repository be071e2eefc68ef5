package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Actor;

import java.util.List;

/**
 * The member list of a conversation as its presenter drives it.
 */
interface MembersView extends BaseView {

    /** The sorted members, candidates and teams; count is the number of members alone. */
    void showMembers(List<Actor> members, int count);

    /** Removing a member failed with errorCode; the listener tries again. */
    void showRetryDialog(int errorCode, DialogInterface.OnClickListener retryListener);

    void showInviteSent();
}
