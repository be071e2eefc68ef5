/*
 * A contact-list screen for picking people to invite. It keeps four selection lists (users, teams,
 * typed emails, typed phone numbers) and reports each change to an InviteContract.Listener.
 * Configuration comes from the arguments bundle: choiceMode, invite_type, already-invited members,
 * emails and phone numbers, and filters. onCreate reads these before items load. onItemsLoaded
 * then filters the loaded rows, marks already-invited rows as selected and disabled, and restores
 * earlier selections. Check and remove events keep the lists and the adapter rows in step, and
 * getSelectedContacts joins the lists for the caller.
 */
package com.belrazo.mepsdk.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.ContactLimitUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.ContactHolder;
import com.belrazo.mepsdk.contact.ContactListFragment;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UI to list contacts and select them for inviting
 */
public class InviteContactsFragment extends ContactListFragment implements InviteContract {
    public static final String TAG3 = InviteContactsFragment.class.getSimpleName();
    private InviteContract.Listener listener;

    /**
     * Copied from the invite_type argument in onCreate and used only for the preselection step
     * there; other checks read the argument again through getInviteType.
     */
    int inviteType = 0;

    /**
     * When true, onItemsLoaded drops users whose email is null or empty.
     */
    private boolean excludeNoEmail = false;
    /**
     * Selections made in this fragment; getSelectedContacts joins these four lists in this order.
     */
    private List<Assignee> selectedUsers = new ArrayList<>();
    private List<Contact> selectedTeams = new ArrayList<>();
    private List<GoogleContact> selectedEmailContacts = new ArrayList<>();
    private List<LocalContact> selectedPhoneContacts = new ArrayList<>();

    /**
     * Mix of UserObjectVO and UserTeamVO entries unwrapped from the arguments; null when neither
     * invited key is present. onItemsLoaded matches against a copy of it.
     */
    private List<Object> invitedMembers = null;
    private List<GoogleContact> invitedEmails = null;
    private List<LocalContact> invitedPhoneNums = null;

    @Override
    public void addEmailContact(String email) {
        // Invalid addresses are ignored silently, without calling the listener.
        if (!StringUtils.isValidEmail(email)) {
            return;
        }

        if (invitedEmails != null) {
            for (GoogleContact c : invitedEmails) {
                if (TextUtils.equals(c.getEmail(), email)) {
                    if (listener != null) {
                        // A null item tells the listener that nothing new was added, because the
                        // address is already invited.
                        listener.onContactSelected(null);
                    }
                    //found already in the invited list
                    return;
                }
            }
        }
        //already in the selected email list
        for (GoogleContact c : selectedEmailContacts) {
            if (TextUtils.equals(c.getEmail(), email)) {
                if (listener != null) {
                    listener.onContactSelected(null);
                }
                return;
            }
        }

        // not in the email list, add to selected list.
        GoogleContact contact = new GoogleContact();
        contact.setEmail(email);
        ContactInfo<GoogleContact> item = ContactInfo.fromGoogleContact(contact);
        item.setSelected(true);
        selectedEmailContacts.add(contact);
        if (listener != null){
            listener.onContactSelected(item);
        }
    }

    private int getInviteType() {
        Bundle args = getArguments();
        if (args == null) {
            return 0;
        }
        return args.getInt("invite_type", 0);
    }

    /**
     * Count of members already present, from the arguments; isSelectionRefused adds it to the
     * member total.
     */
    private int getInviteMeetMemberCount() {
        Bundle args = getArguments();
        if (args == null) {
            return 0;
        }
        return args.getInt("invite_meet_member_count", 0);
    }

    /**
     * Only these invite types are checked against the member limit in isSelectionRefused, and
     * they force selection on in onCreate.
     */
    private boolean isTeamInviteType() {
        int type = getInviteType();
        return type == 7 || type == 22 || type == 23 || type == 5;
    }

    /**
     * choiceMode is the key getSelectionMode reads back; contact_type is stored next to it.
     */
    public static Fragment newInstance(int choiceMode, int type) {
        Fragment frag = new InviteContactsFragment();
        Bundle args = new Bundle();
        args.putInt("choiceMode", choiceMode);
        args.putInt("contact_type", type);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Writes into the caller's bundle rather than a copy, so the caller sees choiceMode and
     * contact_type added to its own object.
     */
    public static Fragment newInstanceWithBundle(Bundle args, int choiceMode, int type) {
        if (args == null) {
            args = new Bundle();
        }
        Fragment frag = new InviteContactsFragment();
        args.putInt("choiceMode", choiceMode);
        args.putInt("contact_type", type);
        frag.setArguments(args);
        return frag;
    }

    private void onItemCheckChanged(final ContactHolder holder) {
        updateSelection(holder);
    }

    /**
     * Syncs the selection lists with one holder's new checked state and then redraws the list. A
     * null adapter or holder makes this a no-op.
     */
    private void updateSelection(ContactHolder holder) {
        if (adapter == null || holder == null) {
            return;
        }

        boolean checked = holder.isSelected();
        Entity entity = holder.getEntity();
        if (checked) {
            if (entity instanceof Assignee) {
                // A checked entity is appended by type; entities that are neither Assignee nor
                // Contact are not tracked.
                selectedUsers.add((Assignee) entity);
            } else if (entity instanceof Contact) {
                selectedTeams.add((Contact) entity);
            }
        } else {
            if (entity instanceof Assignee) {
                // If removal by equals finds nothing, every selected user with the same name and
                // id is removed instead.
                if (!selectedUsers.remove(entity)) {
                    Assignee assignee = (Assignee) entity;
                    Iterator<Assignee> asginees = selectedUsers.iterator();
                    Entity selectedUser;
                    while (asginees.hasNext()) {
                        selectedUser = asginees.next();
                        if (TextUtils.equals(selectedUser.getName(), assignee.getName()) &&
                                TextUtils.equals(selectedUser.getId(), assignee.getId())) {
                            asginees.remove();
                        }
                    }
                }
            } else if (entity instanceof Contact) {
                // Same fallback for teams: matching name and id removes every such entry.
                if (!selectedTeams.remove(entity)) {
                    Contact contact = (Contact) entity;
                    Iterator<Contact> teamContacts = selectedTeams.iterator();
                    Entity selectedContact;
                    while (teamContacts.hasNext()) {
                        selectedContact = teamContacts.next();
                        if (TextUtils.equals(selectedContact.getName(), contact.getName()) &&
                                TextUtils.equals(selectedContact.getId(), contact.getId())) {
                            teamContacts.remove();
                        }
                    }
                }
            }
        }

        int mode = getSelectionMode();
        // In mode 0 only the entity just changed may stay selected. Example: A and B are selected
        // and C is checked. The lists briefly hold A, B and C, then the rows for A and B are
        // unchecked and both lists are pruned to C alone. If C was unchecked instead, both lists
        // end up empty.
        if (mode == 0) {
            for (ContactHolder other : adapter.getItems()) {
                Entity otherEntity = other.getEntity();
                if (otherEntity != entity && (selectedUsers.contains(otherEntity) || selectedTeams.contains(otherEntity))) {
                    other.setSelected(false);
                }
            }
            Iterator<Assignee> users = selectedUsers.iterator();
            while (users.hasNext()) {
                // Compared by reference, so only the exact entity object just handled survives.
                if (users.next() != entity) {
                    users.remove();
                }
            }
            Iterator<Contact> teams = selectedTeams.iterator();
            while (teams.hasNext()) {
                if (teams.next() != entity) {
                    teams.remove();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isSelectionRefused(ContactHolder item) {
        // The candidate's weight is 1 for a user, the team's member count for a team, and 0 for
        // anything else.
        Object data = item.getEntity();
        int count = 0;
        if (data instanceof Assignee) {
            count = 1;
        } else if (data instanceof Contact){
            count = ((Contact)data).getMemberCount();
        }
        // Only team invite types are limited. Example: a team of 5, with 3 members already present
        // and 2 members counted in the current selection, is checked as 10. In every other type
        // the row is never refused.
        if (isTeamInviteType()) {
            count += getInviteMeetMemberCount();
            // getSelectedContacts is empty unless the mode is 1, so in other modes only the
            // candidate and the existing member count are summed.
            count += ContactLimitUtils.countMembers(getSelectedContacts());
            return ContactLimitUtils.checkMemberLimit(true, count);
        }
        return false;
    }

    @Override
    public void onItemsLoaded(List<ContactHolder> items) {
        // Works on copies so matching can use up entries without changing the fields. Each invited
        // or selected entry is removed once it matches, so it marks at most one row.
        List<Object> selectedMembers = invitedMembers == null ? new ArrayList<>() : new ArrayList<>(invitedMembers);
        List<Assignee> selectedUserList = new ArrayList<>(selectedUsers);
        List<Contact> selectedTeamList = new ArrayList<>(selectedTeams);
        // Rows are removed from the passed-in list itself, so filtering changes the caller's list.
        Iterator<ContactHolder> i = items.iterator();
        while (i.hasNext()) {
            ContactHolder item = i.next();
            Entity entity = item.getEntity();
            if (entity instanceof Assignee) {
                Assignee user = (Assignee) entity;
                if (excludeNoEmail && (user.getEmail() == null || TextUtils.isEmpty(user.getEmail()))) {
                    i.remove();
                    continue;
                }

                // includeInactive is read from the contact_exclude_pending argument; when it is
                // set, group members whose member type is not 40 are dropped.
                if (includeInactive &&
                        (user instanceof GroupMember && ((GroupMember) user).getMemberType() != 40)) {
                    i.remove();
                    continue;
                }

                Iterator<Object> itInvitedMembers = selectedMembers.iterator();
                while (itInvitedMembers.hasNext()) {
                    Object obj = itInvitedMembers.next();
                    if (obj instanceof UserObjectVO) {
                        Assignee friend = ((UserObjectVO) obj).toUserObject();
                        // A user matches by the same object, by equal non-empty user ids, or by
                        // equal non-empty emails.
                        if (user == friend ||
                                (!TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(friend.getUserId()) && TextUtils.equals(user.getUserId(), friend.getUserId())) ||
                                (!TextUtils.isEmpty(user.getEmail()) && !TextUtils.isEmpty(friend.getEmail()) && TextUtils.equals(user.getEmail(), friend.getEmail()))) {
                            item.setSelected(true);
                            item.setEnabled(false);  // already invited, disable it, can't invite them again
                            itInvitedMembers.remove();
                        }
                    } else if (!(obj instanceof UserTeamVO)) {
                        itInvitedMembers.remove();
                    }
                }

                // Earlier selections are shown checked again but stay enabled, so they can still
                // be unchecked, unlike invited rows.
                Iterator<Assignee> itSelectedMembers = selectedUserList.iterator();
                while (itSelectedMembers.hasNext()) {
                    Assignee friend = itSelectedMembers.next();
                    if (user == friend ||
                            (!TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(friend.getUserId()) && TextUtils.equals(user.getUserId(), friend.getUserId())) ||
                            (!TextUtils.isEmpty(user.getEmail()) && !TextUtils.isEmpty(friend.getEmail()) && TextUtils.equals(user.getEmail(), friend.getEmail()))) {
                        item.setSelected(true);
                        itSelectedMembers.remove();
                    }
                }

                // The current user is shown but can never be toggled.
                if (user.isCurrentUser()) {
                    item.setEnabled(false);
                }
            } else if (entity instanceof Contact) {
                Contact team = (Contact) entity;

                Iterator<Object> itInvitedMembers = selectedMembers.iterator();
                while (itInvitedMembers.hasNext()) {
                    Object obj = itInvitedMembers.next();
                    if (obj instanceof UserObjectVO) {
                        Assignee invitedMember = ((UserObjectVO) obj).toUserObject();
                        // An invited user entry marks a team row only when its user type is 1 and
                        // both team ids are non-empty and equal.
                        if (invitedMember.getUserType() == 1 &&
                                !TextUtils.isEmpty(team.getTeamId()) &&
                                !TextUtils.isEmpty(invitedMember.getTeamId()) &&
                                TextUtils.equals(team.getTeamId(), invitedMember.getTeamId())) {
                            item.setSelected(true);
                            item.setEnabled(false); // already invited, disable it, can't invite them again
                            itInvitedMembers.remove();
                        }
                    } else if (obj instanceof UserTeamVO) {
                        Contact invitedTeam = ((UserTeamVO) obj).toUserTeam();
                        if (!TextUtils.isEmpty(team.getTeamId()) &&
                                !TextUtils.isEmpty(invitedTeam.getTeamId()) &&
                                TextUtils.equals(team.getTeamId(), invitedTeam.getTeamId())) {
                            item.setSelected(true);
                            item.setEnabled(false); // already invited, disable it, can't invite them again
                            itInvitedMembers.remove();
                        }
                    } else {
                        itInvitedMembers.remove();
                    }
                }

                Iterator<Contact> itSelectedMembers = selectedTeamList.iterator();
                while (itSelectedMembers.hasNext()) {
                    Contact friend = itSelectedMembers.next();
                    // Selected teams match by the same object or by equal non-empty team ids.
                    if (team == friend ||
                            (!TextUtils.isEmpty(team.getTeamId()) &&
                                    !TextUtils.isEmpty(friend.getTeamId()) &&
                                    TextUtils.equals(team.getTeamId(), friend.getTeamId()))) {
                        item.setSelected(true);
                        itSelectedMembers.remove();
                    }
                }
            }
        }
    }

    @Override
    protected void updateEmptyView() {
        super.updateEmptyView();

        // Reports true only when the adapter exists and its list is empty; a null adapter reports
        // false.
        if (adapter != null && adapter.isListEmpty()) {
            if (null != listener) {
                listener.onSelectAllChanged(true);
            }
        } else {
            if (null != listener) {
                listener.onSelectAllChanged(false);
            }
        }
    }

    @Override
    public int getSelectionMode() {
        // Returns -1 when there are no arguments or no choiceMode key. Mode 0 trims to one
        // selection in updateSelection, and only mode 1 returns anything from getSelectedContacts.
        Bundle args = getArguments();
        if (args == null) {
            return -1;
        }
        return args.getInt("choiceMode", -1);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemChecked(ContactHolder holder, boolean checked) {
        onItemCheckChanged(holder);
        if (listener != null) {
            ContactInfo item = ContactInfo.fromEntity(holder.getEntity());
            item.setSelected(holder.isSelected());
            listener.onContactSelected(item);
        }
    }

    @Override
    public void onItemClicked(ContactHolder item) {
        // Disabled rows (already invited or the current user) produce no callback. Clicks do not
        // change the selection lists.
        if (!item.isEnabled()) return;

        if (listener != null) {
            ContactInfo ci = ContactInfo.fromEntity(item.getEntity());
            ci.setSelected(item.isSelected());
            listener.onContactSelected(ci);
        }
    }

    /**
     * Unlike emails, phone numbers are not validated, and duplicates are ignored without calling
     * the listener.
     */
    @Override
    public void addPhoneContact(String phoneNumber) {
        if (invitedPhoneNums != null) {
            for (LocalContact c : invitedPhoneNums) {
                if (TextUtils.equals(c.getPhoneNum(), phoneNumber)) {
                    //found already in the invited list
                    return;
                }
            }
        }

        //already in the selected list
        for (LocalContact c : selectedPhoneContacts) {
            if (TextUtils.equals(c.getPhoneNum(), phoneNumber)) {
                return;
            }
        }
        //Not in selected list and not already invited, build a LocalContact instance and add to selected list.
        LocalContact newPhoneContact = new LocalContact();
        newPhoneContact.setPhoneNum(phoneNumber);
        ContactInfo<LocalContact> item = ContactInfo.fromLocalContact(newPhoneContact);
        item.setSelected(true);
        selectedPhoneContacts.add(newPhoneContact);
        if (listener != null)
            listener.onContactSelected(item);
    }

    @Override
    public List<ContactInfo> getSelectedContacts() {
        List<ContactInfo> res = new ArrayList<>();
        int mode = getSelectionMode();
        // Outside mode 1 the result is always empty, whatever the lists hold.
        if (mode != 1) {
            return res;
        }

        // compose the selection result from both pick/search
        if (selectedUsers != null && !selectedUsers.isEmpty()) {
            for (Assignee user : selectedUsers) {
                res.add(ContactInfo.fromAssignee(user));
            }
        }
        if (selectedTeams != null && !selectedTeams.isEmpty()) {
            for (Contact team : selectedTeams) {
                res.add(ContactInfo.fromContact(team));
            }
        }
        if (selectedEmailContacts != null && !selectedEmailContacts.isEmpty()) {
            for (GoogleContact ec : selectedEmailContacts) {
                res.add(ContactInfo.fromGoogleContact(ec));
            }
        }
        if (selectedPhoneContacts != null && !selectedPhoneContacts.isEmpty()) {
            for (LocalContact pc : selectedPhoneContacts) {
                res.add(ContactInfo.fromLocalContact(pc));
            }
        }
        return res;
    }

    @Override
    public void removeSelectedContact(ContactInfo item) {
        // The ContactInfo's data decides which list is searched; other data types do nothing.
        Object obj = item.getData();
        if (obj instanceof Assignee) {
            if (selectedUsers != null) {
                Assignee user = (Assignee) obj;
                // If removal by equals fails, the first selected user that is the same object or
                // whose user id equals the item id is removed.
                if (!selectedUsers.remove(user)) {
                    // user not found in the selection, iterate with another method
                    Iterator<Assignee> asignees = selectedUsers.iterator();
                    Assignee selectedUser;
                    while (asignees.hasNext()) {
                        selectedUser = asignees.next();
                        if (selectedUser == user || TextUtils.equals(item.getId(), selectedUser.getUserId())) {
                            asignees.remove();
                            break;
                        }
                    }
                }

                // update the UI
                if (adapter != null) {
                    // Every row for the same object or with the same user id is unchecked, whether
                    // or not a list entry was removed.
                    for (ContactHolder holder : adapter.getItems()) {
                        Entity entity = holder.getEntity();
                        if (entity == user) {
                            holder.setSelected(false);
                        } else if (entity instanceof Assignee) {
                            if (TextUtils.equals(((Assignee) entity).getUserId(), user.getUserId())) {
                                holder.setSelected(false);
                            }
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (obj instanceof Contact) {
            if (selectedTeams != null) {
                Contact team = (Contact) obj;
                if (!selectedTeams.remove(team)) {
                    // team not found in the selection, iterate with another method
                    Iterator<Contact> teams = selectedTeams.iterator();
                    Contact selectedContact;
                    while (teams.hasNext()) {
                        selectedContact = teams.next();
                        // Teams fall back to comparing the item id with the team id, and only the
                        // first match is removed.
                        if (selectedContact == team || TextUtils.equals(item.getId(), selectedContact.getTeamId())) {
                            teams.remove();
                            break;
                        }
                    }
                }

                // update the UI
                if (adapter != null) {
                    for (ContactHolder holder : adapter.getItems()) {
                        Entity entity = holder.getEntity();
                        if (entity == team) {
                            holder.setSelected(false);
                        } else if (entity instanceof Contact) {
                            if (TextUtils.equals(((Contact) entity).getTeamId(), team.getTeamId())) {
                                holder.setSelected(false);
                            }
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (obj instanceof GoogleContact) {
            // Typed emails and phone numbers are removed by equals only, and no adapter refresh
            // follows because they have no rows.
            selectedEmailContacts.remove(obj);
        } else if (obj instanceof LocalContact) {
            selectedPhoneContacts.remove(obj);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // enableSelection is decided before super.onCreate runs. A disabled company-team setting
        // overrides everything, team invite types force it on, and otherwise the
        // contact_selected_include_team argument decides, defaulting to false.
        if (SessionManager.getInstance().getBinderSettings().isCompanyTeamDisabled()) {
            enableSelection = false;
        } else if (isTeamInviteType()) {
            enableSelection = true;
        } else {
            if (bundle.containsKey("contact_selected_include_team")) {
                enableSelection = bundle.getBoolean("contact_selected_include_team", false);
            } else {
                enableSelection = false;
            }
        }
        super.onCreate(savedInstanceState);

        getActivity().setTheme(R.style.MepMainTheme);
        if (bundle != null) {
            if (bundle.containsKey("extra_invited_members")) {
                invitedMembers = (List<Object>) Parcels.unwrap(getArguments().getParcelable("extra_invited_members"));
            }
            if (bundle.containsKey("extra_invited_teams")) {
                List<Object> invitedTeams = (List<Object>) Parcels.unwrap(getArguments().getParcelable("extra_invited_teams"));
                if (invitedMembers == null) {
                    invitedMembers = invitedTeams;
                } else {
                    // Invited teams are appended into the unwrapped members list itself, so one
                    // list holds both member and team entries.
                    invitedMembers.addAll(invitedTeams);
                }
            }
            if (bundle.containsKey("extra_invited_emails")) {
                invitedEmails = (List<GoogleContact>) Parcels.unwrap(getArguments().getParcelable("extra_invited_emails"));
            }
            if (bundle.containsKey("extra_invited_phone_nums")) {
                invitedPhoneNums = (List<LocalContact>) Parcels.unwrap(getArguments().getParcelable("extra_invited_phone_nums"));
            }

            if (bundle.containsKey("contact_exclude_noemail")) {
                excludeNoEmail = bundle.getBoolean("contact_exclude_noemail", false);
            }
            includeInactive = bundle.getBoolean("contact_exclude_pending", false);
            // suggestedEnabled comes from the arg_contacts_exclude_bots argument and defaults to
            // true.
            suggestedEnabled = getArguments().getBoolean("arg_contacts_exclude_bots", true);
            if (bundle.containsKey("invite_type")) {
                inviteType = bundle.getInt("invite_type", 0);
            }
            if (bundle.containsKey("arg_contains_myself")) {
                boolean bContainsMySelf = bundle.getBoolean("arg_contains_myself", false);
                // The flag is only passed on if the presenter already exists at this point.
                if (presenter != null) {
                    presenter.setIncludeSelf(bContainsMySelf);
                }
            }

        }

        // Preselect the invited members passed in with the arguments
        if (inviteType == 21) {
            if (invitedMembers != null && !invitedMembers.isEmpty()) {
                Iterator<Object> i = invitedMembers.iterator();
                while (i.hasNext()) {
                    Object obj = i.next();
                    if (obj instanceof UserObjectVO) {
                        Assignee user = ((UserObjectVO) obj).toUserObject();
                        selectedUsers.add(user);
                        // The listener is only told about these users if it was set before
                        // onCreate.
                        if (null != listener) {
                            ContactInfo info = ContactInfo.fromAssignee(user);
                            info.setSelected(true);
                            listener.onContactSelected(info);
                        }
                    }
                    i.remove();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_text) {
            String text = emailText.getText().toString();
            CharSequence hint = subtitleText.getText();

            // The subtitle text decides the input kind: if it equals the phone-number hint string,
            // the text is treated as a phone number, otherwise as an email.
            if (TextUtils.equals(hint, getResources().getString(R.string.Type_phone_number_to_invite))) {
                addPhoneContact(text);
            } else {
                addEmailContact(text);
            }
        } else {
            super.onClick(v);
        }
    }

}
