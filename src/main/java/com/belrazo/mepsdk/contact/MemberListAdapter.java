/*
 * Feeds a RecyclerView with group members, each row showing name, subtitle, external and manager
 * badges and an avatar, optionally followed by one trailing view-all row. The owner calls
 * setMembers and then notifies the adapter. getItemViewType tells the marker row from member rows,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and routes taps
 * to the OnMemberClickListener.
 */
package com.belrazo.mepsdk.contact;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.mepsdk.widget.CoverViewUtil;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<MemberListAdapter.MemberViewHolder> {

    /**
     * Shared placeholder appended as the last row when a view-all entry is wanted; rows are
     * matched against it by identity, not equals, so no real member is taken for it.
     */
    private static final GroupMember viewAllItem = new GroupMember();

    private List<GroupMember> members = new ArrayList<>();
    private OnMemberClickListener listener;
    private Context context;

    public MemberListAdapter(Context context, OnMemberClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1000 marks the view-all row and 1001 a member row; onCreateViewHolder and
        // onBindViewHolder switch on the same two values.
        if (members.get(position) == viewAllItem) {
            return 1000;
        }

        return 1001;
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        if (getItemViewType(position) == 1000) {
            // findViewById returns null when the inflated layout lacks the id, so the view-all row
            // only gets a click handler if its layout has that view.
            if (holder.rootView != null) {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewAllClick();
                        }
                    }
                });
            }
        } else {
            GroupMember member = members.get(position);

            holder.titleText.setText(DisplayNames.getName(member));

            // Your own row reads the localized "You" instead of the external subtitle; for a
            // deactivated member the subtitle is overwritten again further down.
            if (member.isMyself()) {
                holder.subtitleText.setText(AppContext.getString(R.string.You));
            } else {
                holder.subtitleText.setText(ExternalUtil.getSubtitle(member));
            }

            holder.subtitleText.setVisibility(View.VISIBLE);

            holder.externalIndicator.setVisibility(ExternalUtil.isExternal(member) ? View.VISIBLE : View.GONE);
            holder.managerText.setVisibility(member.isManager() ? View.VISIBLE : View.GONE);

            boolean presenceAdded = FeatureConfig.isPresenceAdded();
            boolean presTabAdded = FeatureConfig.isPresenceTabAdded();

            // The presence indicator is requested only when presence is enabled, no separate
            // presence tab exists, and this member does not hide presence.
            CoverViewUtil.setMemberCover(holder.avatarView, member, presenceAdded && !presTabAdded && !member.isPresenceHidden());

            // The listener is set anew on each bind so a recycled holder reports the member now at
            // this position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMemberClick(member);
                    }
                }
            });

            // Alpha is reset to full in the else branch because holders are reused; without it a
            // recycled row could stay dimmed at 0.5.
            if (member.isDeactivated()) {
                holder.subtitleText.setText(AppContext.getString(R.string.User_Deactivated));
                holder.rootView.setAlpha(0.5f);
            } else {
                holder.rootView.setAlpha(1.0f);
            }
        }
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        switch (viewType) {
            case 1000:
                view = LayoutInflater.from(context).inflate(R.layout.mep_team_member_list_item_view_all, parent, false);
                break;
            case 1001:
            // Any unknown type falls back to the member row layout.
            default:
                view =  LayoutInflater.from(context).inflate(R.layout.mep_team_member_list_item, parent, false);
                break;
        }

        return new MemberViewHolder(view);
    }

    /**
     * Keeps the given list itself, not a copy, so adding the marker appends it to the caller's
     * list. Callers call notifyDataSetChanged afterwards for the change to show.
     */
    public void setMembers(final List<GroupMember> members, boolean showViewAll) {
        this.members = members;
        if (showViewAll) {
            this.members.add(viewAllItem);
        }
    }

    public interface OnMemberClickListener {
        void onMemberClick(GroupMember member);

        void onViewAllClick();
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootView;
        TextView titleText;
        TextView managerText;
        TextView subtitleText;
        ImageView externalIndicator;
        MXCoverView avatarView;

        public MemberViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.rootview);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            titleText = itemView.findViewById(R.id.tv_title);
            subtitleText = (TextView) itemView.findViewById(R.id.tv_subtitle);
            avatarView = (MXCoverView)itemView.findViewById(R.id.user_avatar);
            managerText = itemView.findViewById(R.id.tv_manager);
        }
    }
}
