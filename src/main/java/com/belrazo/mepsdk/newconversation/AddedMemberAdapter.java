/*
 * Shows the contacts picked for a new conversation as rows, each with an avatar, a name and a
 * remove button. Callers add rows with addContact and drop them with removeContact, and both
 * redraw the whole list through notifyDataSetChanged. A row's remove button tells the
 * InviteContract set through setListener, removes the contact from this adapter and clears the
 * contact's checked flag.
 */
package com.belrazo.mepsdk.newconversation;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.binder.model.entity.GroupEntity;
import com.belrazo.binder.model.entity.UserEntity;
import com.belrazo.mepsdk.util.ContactUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invite.InviteContract;
import com.belrazo.mepsdk.util.UserUtils;
import com.belrazo.mepsdk.widget.AvatarHelper;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddedMemberAdapter extends RecyclerView.Adapter<AddedMemberAdapter.AddedMemberViewHolder> {
    private InviteContract listener;
    /**
     * Backing list in display order, so RecyclerView position n is index n here. Nothing filters
     * duplicates, so adding the same contact twice shows two rows.
     */
    private List<ContactInfo> contacts = new ArrayList<>();

    public AddedMemberAdapter() {
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Appends at the end and redraws every row rather than notifying a single insertion.
     */
    public void addContact(ContactInfo contact) {
        contacts.add(contact);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final AddedMemberAdapter.AddedMemberViewHolder holder, int position) {
        ContactInfo contact = contacts.get(position);
        holder.bind(contact);
    }

    @Override
    public AddedMemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.added_member_item, parent, false);
        return new AddedMemberViewHolder(itemView);
    }

    /**
     * Tries equals-based removal first. If nothing matched, it removes the first row that either
     * shares the very same source object or has a unique id equal by TextUtils.equals, which
     * counts two null ids as equal. At most one row goes, and the list is redrawn even when
     * nothing was removed.
     */
    public void removeContact(ContactInfo contact) {
        if (!contacts.remove(contact)) {
            for (Iterator<ContactInfo> iterator = contacts.iterator(); iterator.hasNext(); ) {
                ContactInfo item = iterator.next();
                if (item.getSource() == contact.getSource()) {
                    iterator.remove();
                    break;
                } else if (TextUtils.equals(contact.getUniqueId(), item.getUniqueId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(InviteContract listener) {
        this.listener = listener;
    }

    /**
     * Keeps the contact it last bound, so the remove click acts on that row's contact after
     * recycling.
     */
    class AddedMemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MXCoverView avatarView;
        private TextView nameView;
        private ImageView removeButton;

        private ContactInfo contact;
        public AddedMemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (MXCoverView)itemView.findViewById(R.id.iv_avatar);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
            removeButton = (ImageView)itemView.findViewById(R.id.btn_remove);
            removeButton.setOnClickListener(this);
        }

        /**
         * A contact backed by a user shows the display name, a leading external badge only for
         * external users, and the user avatar with presence shown only when the user has an online
         * status and FeatureConfig enables presence. Otherwise the badge is cleared and the name
         * comes from the source. A Google contact shows its email and a local contact shows the
         * ContactUtils name, both with the default avatar. A group shows its name and group
         * avatar.
         */
        public void bind(ContactInfo c) {
            this.contact = c;
            UserEntity user = c.getUser();
            if (user != null) {
                nameView.setText(c.getDisplayName());
                if (UserUtils.isExternalUser(user)) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
                } else {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                AvatarHelper.setUserAvatar(avatarView,user,  user.hasOnlineStatus() && FeatureConfig.isPresenceAdded());
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                Object obj = contact.getSource();
                if (obj instanceof GoogleContact) {
                    nameView.setText(contact.getEmail());
                    AvatarHelper.setDefaultAvatar(avatarView, null);
                } else if (obj instanceof LocalContact) {
                    nameView.setText(ContactUtils.getDisplayName(contact));
                    AvatarHelper.setDefaultAvatar(avatarView, null);
                } else if (obj instanceof GroupEntity) {
                    nameView.setText(((GroupEntity) contact.getSource()).getName());
                    AvatarHelper.setGroupAvatar(avatarView, (GroupEntity) contact.getSource());
                }
            }
        }


        /**
         * The listener hears first, then this adapter removes the row and redraws, then the
         * contact's checked flag is cleared. With no listener set, only the local removal and the
         * uncheck happen.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.removeSelectedContact(contact);
            }
            removeContact(contact);
            contact.setChecked(false);
        }
    }
}
