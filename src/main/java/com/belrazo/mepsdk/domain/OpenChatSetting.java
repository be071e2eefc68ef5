/*
 * Opens a settings screen for a chat and runs, inside one activity, a stack of fragments for chat
 * settings, the member list, email invites and a contact picker. The open call wraps the chat in
 * an intent, and the activity unwraps it in onCreate and hands it to the first fragment. Fragment
 * listeners route requests back to the activity, which pushes the next fragment onto the back
 * stack. Contacts chosen in the picker are counted against a participant limit, turned into
 * invitees and sent through a lazily created interactor. After that the activity either steps back
 * or shows a tip.
 */
package com.belrazo.mepsdk.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.AbsListView;

import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.ParticipantUtils;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.isdk.util.TextUtils2;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.AddMemberFragment;
import com.belrazo.mepsdk.chat.ChatSettingFragment;
import com.belrazo.mepsdk.chat.ContactSelector;
import com.belrazo.mepsdk.chat.ConversationMembersFragment;
import com.belrazo.mepsdk.chat.EmailFragment;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Action that starts ChatSettingActivity for a given chat; the callback goes to the superclass and
 * is not invoked in this class.
 */
public class OpenChatSetting extends OpenAction<UserBinder, CompletionCallback<Void>> {

    private Context context;
    /**
     * Forwarded as an intent extra and then as the fragment argument extra_arg_is_from_timeline.
     */
    private boolean isFromTimeline;

    public OpenChatSetting(Context context, CompletionCallback<Void> callback, boolean isFromTimeline) {
        super(callback);
        this.context = context;
        this.isFromTimeline = isFromTimeline;
    }

    @Override
    public void open(UserBinder userBinder) {
        // createIntent adds FLAG_ACTIVITY_NEW_TASK itself when context is not an Activity.
        Intent intent = ChatSettingActivity.createIntent(context, userBinder, isFromTimeline);
        context.startActivity(intent);
    }

    /**
     * Hosts all setting fragments in R.id.layout_fragment and receives the contact picker's
     * selection through ContactSelectionListener.
     */
    public static class ChatSettingActivity extends BaseActivity implements ContactSelector.ContactSelectionListener {
        private static final String activityTag = ChatSettingActivity.class.getSimpleName();

        /**
         * Fragment tags; the back-stack listener ignores any fragment whose tag is not one of
         * these four.
         */
        private static final String chatFragmentTag = ChatSettingFragment.class.getSimpleName();
        private static final String emailFragmentTag = EmailFragment.class.getSimpleName();
        private static final String memberFragmentTag = ConversationMembersFragment.class.getSimpleName();
        private static final String contactPickerFragmentTag = AddMemberFragment.class.getSimpleName();

        private ContactSelector contactFragment;
        private ChatSettingFragment chatSettingFragment;
        /**
         * Members passed to the last showContactPicker call; onContactsSelected counts them toward
         * the participant limit and treats null as no members.
         */
        List<Actor> invitedMembers = null;
        /**
         * Chat unwrapped from the intent in onCreate; null if the extra was missing or not a
         * UserBinderVO.
         */
        private UserBinder meeting;

        /**
         * Holds only the chat's board ID, which PermissionUtil.canManage checks after a successful
         * invite.
         */
        private BinderInfo binder;
        /**
         * Created on the first invite and cleaned up and nulled in onDestroy.
         */
        private BinderInteractor inviteInteractor;

        /**
         * Lets the member list open the contact picker with the current members.
         */
        private final ConversationMembersFragment.OnInviteListener contactsListener = new ConversationMembersFragment.OnInviteListener() {
            @Override
            public void onInvite(List<Actor> members) {
                showContactPicker(members);
            }
        };

        /**
         * Receives requests from ChatSettingFragment; each one pushes a fragment, shows a dialog
         * or closes the activity.
         */
        private final ChatSettingFragment.Listener chatListener = new ChatSettingFragment.Listener() {
            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onMembersSelected(List<Actor> members) {
                showContactPicker(members);
            }

            @Override
            public void onFeatureUnavailable() {
                showFeatureUnavailableDialog();
            }

            @Override
            public void showMembers(UserBinder binder, List<Actor> members) {
                ConversationMembersFragment fragment = ConversationMembersFragment.newInstance(binder, members);
                // The listener is set in code, so onCreate sets it again on a member list restored
                // after recreation.
                fragment.setInviteListener(contactsListener);
                // Added over the settings fragment rather than replacing it; the back-stack
                // listener then hides the one below.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_fragment, fragment, memberFragmentTag)
                        .addToBackStack(null).commit();
            }

            @Override
            public void onClose() {
                ChatSettingActivity.this.finish();
            }

            @Override
            public void showEmailInvite(String emailList) {
                EmailFragment fragment = new EmailFragment();
                Bundle args = new Bundle();
                // The email fragment receives the address list under the key "email".
                args.putString("email", emailList);
                fragment.setArguments(args);

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                        .add(R.id.layout_fragment, fragment, emailFragmentTag)
                        .addToBackStack(null).commit();
            }

        };

        /**
         * This activity serves as the dismiss button's listener.
         */
        private void showFeatureUnavailableDialog() {
            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this);
            builder.setMessage(R.string.feature_unavailable_detail_msg);
            builder.setTitle(R.string.feature_unavailable);
            builder.setPositiveButton(R.string.Dismiss, this);
            super.showDialog(builder.build(), "feature_unavailable_dlg");
        }

        /**
         * Only logs; the error shown to the user comes from ParticipantUtils.showError just before
         * this runs.
         */
        private void onInviteSentFailed(int errorCode, String message) {
            Log.e(activityTag, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
        }

        /**
         * The caller passes the limit as the second argument, so the text ends with
         * "(attempt/limit)"; e.g. 11 and 10 give "(11/10)".
         */
        private void showMaxParticipantsReached(long attemptCount, long currentCount) {
            String string = AppContext.getString(R.string.Maximum_participants_reached)
                    + "\n(" + attemptCount + "/" + currentCount + ")";
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.Unable_to_add)
                    .setMessage(string)
                    .setPositiveButton(R.string.Dismiss, null);
            builder.show();
        }


        private void showInviteSentTip() {
            FragmentLauncher.showToast(this, R.string.FR_Tip_invite_sent);
        }

        /**
         * Puts each contact into one list only: a non-empty user ID for an Assignee, else a
         * non-empty team ID for a Contact, else its email if it has one. A contact with none of
         * these is skipped.
         */
        private InviteesVO buildInvitees(List<ContactInfo> contacts) {
            InviteesVO invitees = new InviteesVO();
            List<String> emails = new ArrayList<String>();
            List<String> userIds = new ArrayList<String>();
            List<String> teamIds = new ArrayList<String>();
            List<String> externalIdpUserIds = new ArrayList<String>();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            invitees.setTeamIds(teamIds);
            invitees.setExternalIdpUserIds(externalIdpUserIds);
            for (ContactInfo contact : contacts) {
                Object object = contact.getObject();
                if (object instanceof Assignee) {
                    String userId = ((Assignee) object).getUserId();
                    if (!TextUtils2.isEmpty(userId)) {
                        userIds.add(userId);
                        // continue keeps a contact with a user ID out of the team and email lists.
                        continue;
                    }
                }

                if (object instanceof Contact) {
                    String eamId = ((Contact) object).getTeamId();
                    if (!TextUtils2.isEmpty(eamId)) {
                        teamIds.add(eamId);
                        continue;
                    }
                }

                // Fallback for Assignees without a user ID, Contacts without a team ID and any
                // other object.
                if (!StringUtils.isEmpty(contact.getEmail())) {
                    emails.add(contact.getEmail());
                }
            }
            return invitees;
        }

        private void handleInviteSucceeded() {
            Log.i(activityTag, "onInviteSentSuccess");
            onBackPressed();
        }

        private void inviteMembers(InviteesVO invitees) {
            // Does nothing until an interactor exists; inviteContacts creates it first.
            if (inviteInteractor != null) {
                inviteInteractor.inviteMembers(invitees, 200, null, false, false, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.d(activityTag, "inviteMembers onCompleted");
                        // After a successful invite, users who cannot manage the binder go
                        // straight back, while managers first query the owner capabilities.
                        if (inviteInteractor == null || !PermissionUtil.canManage(binder)) {
                            handleInviteSucceeded();
                        } else {
                            inviteInteractor.fetchOwnerCap(new Callback<Map<String, Object>>() {
                                @Override
                                public void onCompleted(Map<String, Object> result) {
                                    if (result.containsKey("has_board_owner_delegate")) {
                                        boolean value = (boolean) result.get("has_board_owner_delegate");
                                        Log.i(activityTag, "fetchOwnerCap: value={}", value);
                                        // With an owner delegate the screen stays open and only a
                                        // toast is shown; otherwise it steps back as on plain
                                        // success.
                                        if (value) {
                                            showInviteSentTip();
                                        } else {
                                            handleInviteSucceeded();
                                        }
                                    } else {
                                        handleInviteSucceeded();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    // A failed capability lookup is handled like success, so the
                                    // screen still steps back.
                                    handleInviteSucceeded();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // On failure nothing is popped, so the current fragment stays on screen.
                        Log.e(activityTag, "onError(), errorCode={}, message={}", errorCode, message);
                        ParticipantUtils.showError(errorCode);
                        onInviteSentFailed(errorCode, message);
                    }
                });
            }

        }

        /**
         * On first use the invite waits until the interactor has loaded the chat's binder; later
         * calls reuse the interactor and invite at once.
         */
        private void inviteContacts(final List<ContactInfo> contacts) {
            if (inviteInteractor == null) {
                inviteInteractor = new BinderInteractorImpl();
                inviteInteractor.setSignatureUpdateListener(new BinderInteractor.SignatureUpdateListener() {
                    @Override
                    public void onBinderLoaded() {
                        inviteMembers(buildInvitees(contacts));
                    }
                });
                // On the first call the invite is sent by the listener above once the binder has loaded,
                // not here.
                inviteInteractor.initialize(meeting, null);
            } else {
                inviteMembers(buildInvitees(contacts));
            }
        }

        @Override
        public void onContactsSelected(List<ContactInfo> contacts, List<Object> teams) {
            // A limit of 0 turns off the check below.
            long max = ParticipantUtils.getMaxParticipants();
            int currentCount = 0;
            // When existing members count, each team adds its member count and each non-deleted
            // user adds one; e.g. a team of 4, one user and one deleted user give 5. Otherwise the
            // count starts at the number of selected teams.
            if(SessionManager.getInstance().getCurrentUser().countsExistingMembers()){
                for(Actor member:invitedMembers != null ? invitedMembers : new ArrayList<Actor>()){
                    if (member.isTeam()) {
                        currentCount += member.getMemberCount();
                    } else if (!member.isDeleted()){
                        currentCount++;
                    }
                }
            }else{
                currentCount = teams.size();
            }
            // e.g. 5 existing plus 6 counted from the selection gives 11, which against a limit of
            // 10 shows the dialog and sends no invite.
            long attemptCount = currentCount + ParticipantUtils.getParticipantCount(contacts);
            if (attemptCount > max && max != 0) {
                showMaxParticipantsReached(attemptCount, max);
                return;
            }
            inviteContacts(contacts);
        }

        /**
         * After each back-stack change, shows the top known fragment, hides the one below it, and
         * finishes the activity when no known fragment is left.
         */
        private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Copied so fragments with unknown tags can be dropped without touching the
                // manager's own list.
                List<Fragment> activeFragmentList = new ArrayList<>(fragmentManager.getFragments());

                Iterator<Fragment> iterator = activeFragmentList.iterator();
                while (iterator.hasNext()) {
                    if (isUnknownFragmentTag(iterator.next().getTag())) {
                        iterator.remove();
                    }
                }
                int count = activeFragmentList.size();
                // No known fragment is left, so the activity closes.
                if (count == 0) {
                    ChatSettingActivity.this.finish();
                } else {
                    // The last known fragment in the manager's list is treated as the top; e.g.
                    // with settings and the member list, the member list is shown and settings
                    // hidden.
                    Fragment top = activeFragmentList.get(count - 1);
                    if (count > 1) {
                        Fragment bottom = activeFragmentList.get(count - 2);
                        fragmentManager.beginTransaction()
                                .show(top)
                                .hide(bottom)
                                .commit();
                    } else {
                        fragmentManager.beginTransaction().show(top).commit();
                    }
                }
            }
        };


        /**
         * With one back-stack entry or none, the activity finishes instead of calling fm.popBackStack().
         */
        @Override
        public void onBackPressed() {
            FragmentManager fm = getSupportFragmentManager();
            // The settings fragment is itself the first back-stack entry, so popping it would
            // leave the container empty.
            if (fm.getBackStackEntryCount() <= 1) {
                finish();
            } else {
                fm.popBackStack();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.activity_chat_setting);

            FragmentManager fm = getSupportFragmentManager();
            // Removing first keeps the listener from being registered twice.
            fm.removeOnBackStackChangedListener(backStackListener);
            fm.addOnBackStackChangedListener(backStackListener);

            // The chat arrives under "chat" in the intent and is moved to the argument key
            // "user_binder", which is then unwrapped and also passed to the settings fragment.
            Parcelable chatParcelable = null;
            if (getIntent() != null) {
                chatParcelable = getIntent().getParcelableExtra("chat");
            }

            Bundle args = new Bundle();
            if (chatParcelable != null) {
                args.putParcelable("user_binder", chatParcelable);
            }
            // If the entry is absent or not a UserBinderVO, meeting stays null and so does binder.
            Object obj = Parcels.unwrap(args.getParcelable("user_binder"));
            if (obj instanceof UserBinderVO) {
                meeting = ((UserBinderVO) obj).toUserBinder();
            }

            if (meeting != null) {
                binder = new BinderInfo();
                binder.setObjectId(meeting.getBoardId());
            }

            if (getIntent() != null) {
                args.putBoolean("extra_arg_is_from_timeline", getIntent().getBooleanExtra("extra_is_from_timeline", false));
            }

            // A fragment already in the container means the activity was recreated, so listeners
            // are reattached instead of adding a second settings fragment.
            Fragment fragment = fm.findFragmentById(R.id.layout_fragment);
            if (fragment == null) {
                chatSettingFragment = new ChatSettingFragment();
                chatSettingFragment.setArguments(args);
                chatSettingFragment.setListener(chatListener);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_fragment, chatSettingFragment, chatFragmentTag)
                        .addToBackStack(null).commit();
            } else if (fragment instanceof AddMemberFragment) {
                ((AddMemberFragment) fragment).setSelectionListener(this);
            } else if (fragment instanceof ChatSettingFragment) {
                ((ChatSettingFragment) fragment).setListener(chatListener);
            }

            // Reattaches listeners to every restored fragment, because their setters set them only
            // in code.
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() > 0) {
                Iterator<Fragment> it = fragments.iterator();
                while (it.hasNext()) {
                    Fragment fg = it.next();
                    if (fg instanceof AddMemberFragment) {
                        ((AddMemberFragment) fg).setSelectionListener(this);
                    } else if (fg instanceof ChatSettingFragment) {
                        ((ChatSettingFragment) fg).setListener(chatListener);
                    } else if (fg instanceof ConversationMembersFragment) {
                        ((ConversationMembersFragment) fg).setInviteListener(contactsListener);
                    }
                }
            }

        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Removes the back-stack listener and releases the interactor this activity created.
            getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            if (inviteInteractor != null) {
                inviteInteractor.cleanup();
                inviteInteractor = null;
            }
        }

        static Intent createIntent(Context context, UserBinder chat, boolean isFromTimeline) {
            Intent intent = new Intent(context, ChatSettingActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // The chat is wrapped in a UserBinderVO and a Parceler parcelable so it fits in the
            // intent; onCreate reverses these steps.
            UserBinderVO wrapper = new UserBinderVO();
            wrapper.copyFrom(chat);

            intent.putExtra("chat", Parcels.wrap(wrapper));
            intent.putExtra("extra_is_from_timeline", isFromTimeline);

            return intent;
        }

        /**
         * Returns true for a null tag as well, since equals(null) is false for each known tag.
         */
        private static boolean isUnknownFragmentTag(String tag) {
            if (chatFragmentTag.equals(tag)) {
                return false;
            }
            if (contactPickerFragmentTag.equals(tag)) {
                return false;
            }
            if (memberFragmentTag.equals(tag)) {
                return false;
            }

            if (emailFragmentTag.equals(tag)) {
                return false;
            }
            return true;
        }

        private void showContactPicker(List<Actor> invitedMembers) {
            // Saved for the participant-limit check in onContactsSelected.
            this.invitedMembers = invitedMembers;
            AddMemberFragment fragment = new AddMemberFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, contactPickerFragmentTag)
                    .addToBackStack(null)
                    .commit();
            // The arguments are set after commit; commit only schedules the transaction, so they
            // are in place when it runs.
            Bundle param = new Bundle();
            if (invitedMembers != null && !invitedMembers.isEmpty()) {
                ArrayList<EntityVO> newList = new ArrayList<EntityVO>();
                for (Actor invited : invitedMembers) {
                    // Each member is cast to Assignee and passed on under extra_invited_members by
                    // item ID and object ID.
                    Entity member = (Assignee) invited;
                    UserObjectVO vo = new UserObjectVO();
                    vo.setItemId(member.getId());
                    vo.setObjectId(member.getObjectId());
                    newList.add(vo);
                }
                param.putParcelable("extra_invited_members", Parcels.wrap(newList));
            }
            param.putInt("choiceMode", AbsListView.CHOICE_MODE_SINGLE);
            // Contact type 4 when the user can see all contacts, else 2 for relation or inbox
            // chats, else 1; this reads meeting, which onCreate sets.
            int type = (SessionManager.getInstance().getCurrentUser().canSeeAllContacts()) ? 4 :
                    (meeting.isRelation() || meeting.isInbox()) ? 2 :
                            1;
            param.putInt("contact_type", type);
            param.putBoolean("contact_selected_include_team", true);
            param.putBoolean("invite_support_email", true);
            fragment.setArguments(param);
            contactFragment = fragment;
            // The picker reports its selection to onContactsSelected.
            fragment.setSelectionListener(this);
        }

    }
}
