/*
 * Binds a list of Actor members to RecyclerView rows with an avatar, badge, name, subtitle and
 * owner label. Team entries show the team name, member count and team cover. Person entries derive
 * their name, subtitle, dimming, owner label and avatar ring from the actor's state and feature
 * flags, and from whether the binder, when one was given, is an inbox. setMembers replaces the
 * held list and rebinds every row, and clicks and long clicks go to a MemberActionListener set
 * beforehand.
 */
package com.belrazo.mepsdk.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.mepsdk.widget.CoverViewUtil;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing member list items.
 */
class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> {

    private final Context context;
    /**
     * May be null (one-argument constructor). Then no row counts as a system user, and the
     * org-owner check for the owner label is false.
     */
    private final UserBinder binder;
    /**
     * The adapter keeps its own copy of the members. setMembers refills it rather than keeping the
     * caller's list, so later changes to that list don't reach the adapter until setMembers is
     * called again.
     */
    private List<Actor> members = new ArrayList<>(0);
    private MemberActionListener actionListener;

    MemberListAdapter(Context context) {
        this(context, null);
    }

    MemberListAdapter(Context context, UserBinder binder) {
        this.context = context;
        this.binder = binder;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_conversation_member_info, parent, false);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        final Actor actor = members.get(position);
        boolean canShowUserInfo = true;
        if (!actor.isTeam()) {
            holder.badgeView.setVisibility(ExternalUtil.isExternal(actor) ? View.VISIBLE : View.GONE);

            // System user rows appear only inside an inbox binder; they take the org name and a
            // system avatar instead of the actor's own.
            boolean isSystemUser = binder != null
                    && binder.isInbox()
                    && actor.isSystemUser();

            if (isSystemUser) {
                holder.nameView.setText(BelrazoCore.getInstance().getOrgManager().getOrg().getName());
            } else {
                holder.nameView.setText(DisplayNames.getName(actor));
            }

            String title = "";
            if (actor.isMyself()) {
                title = AppContext.getString(R.string.You);
            } else if (isSystemUser) {
                title = AppContext.getString(R.string.system_user);
            } else {
                title = ExternalUtil.getSubtitle(actor);
            }
            holder.titleView.setText(title);

            // Deactivated takes precedence over deleted for the subtitle. Both dim the row to half
            // opacity and turn off the presence ring.
            if (actor.isDeactivated() || actor.isDeleted()) {
                if (actor.isDeactivated()) {
                    holder.titleView.setText(R.string.User_Deactivated);
                } else if (actor.isDeleted()) {
                    holder.titleView.setText(R.string.User_Deleted);
                }
                holder.itemView.setAlpha(0.5F);
                canShowUserInfo = false;
            } else {
                holder.itemView.setAlpha(1.0F);
                canShowUserInfo = FeatureConfig.isPresenceAdded();
            }

            boolean isOrgOwner = binder != null
                    && binder.isInbox()
                    && SessionManager.getInstance().getCurrentUser().isOrgOwner();

            // The owner label needs an owner actor that is not deleted, or that is deactivated. It
            // is hidden when the current user is org owner viewing an inbox binder. For example,
            // an owner that is deleted but not deactivated gets no label.
            holder.ownerView.setVisibility((!actor.isDeleted() || actor.isDeactivated())
                    && actor.isOwner()
                    && !isOrgOwner
                    ? View.VISIBLE
                    : View.GONE);

            if (isSystemUser) {
                CoverViewUtil.setSystemAvatar(holder.avatarView, true);
            } else {
                boolean showRingForAll = FeatureConfig.isPresenceTabAdded();
                // The ring is drawn only for active, non-pending members when presence is on but
                // the presence tab is off; a pending member never gets one.
                boolean showRing = (canShowUserInfo && !showRingForAll && !actor.isPending());
                CoverViewUtil.setMemberCover(holder.avatarView, actor, showRing);
            }
        } else {
            holder.badgeView.setVisibility(View.GONE);
            holder.nameView.setText(actor.getTeamName());
            // The quantity string is chosen by count; for example, a team of 3 uses the plural
            // form with 3 filled in.
            holder.titleView.setText(context.getResources().getQuantityString(
                    R.plurals.x_Members, actor.getMemberCount(), actor.getMemberCount()));
            CoverViewUtil.setTeamCover(holder.avatarView, actor.getTeam());
            holder.itemView.setAlpha(1.0F);
            holder.ownerView.setVisibility(View.GONE);
        }

        // Handlers are attached only if a listener was set before this row is bound. Long click
        // consumes the event by returning true.
        if (actionListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    actionListener.onMemberLongClick(view, actor);
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onMemberClick(actor);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    void setActionListener(MemberActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A null list just empties the adapter; every row is rebound after the change.
     */
    void setMembers(List<Actor> newMembers) {
        members.clear();
        if (newMembers != null) {
            members.addAll(newMembers);
        }
        notifyDataSetChanged();
    }

    public interface MemberActionListener {
        void onMemberLongClick(View anchor, Actor actor);

        void onMemberClick(Actor actor);
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView avatarView;
        private ImageView badgeView;
        private TextView nameView;
        private TextView titleView;
        private TextView statusView;
        private TextView ownerView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (MXCoverView) itemView.findViewById(R.id.conversation_member_avatar);
            badgeView = (ImageView) itemView.findViewById(R.id.conversation_member_badge);
            nameView = (TextView) itemView.findViewById(R.id.conversation_member_name);
            titleView = (TextView) itemView.findViewById(R.id.conversation_member_title);
            statusView = (TextView) itemView.findViewById(R.id.conversation_member_status);
            ownerView = (TextView) itemView.findViewById(R.id.conversation_member_owner);
        }
    }
}
