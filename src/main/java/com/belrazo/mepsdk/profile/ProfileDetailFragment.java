/*
 * Builds a profile from the user that newInstance wraps in the arguments, together with three hide
 * flags read back in onViewCreated. A ContactProfile presenter is bound to that user and attached
 * in onViewCreated, then detached and cleaned up in onDestroyView. The presenter talks back
 * through UserProfileView, where only the meet start, meet started and meet error callbacks act.
 * Back, edit and presence clicks go to the DetailListener, and are dropped while none is set.
 */
package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.mepsdk.contact.ContactProfile;
import com.belrazo.mepsdk.util.ExternalUtil;
import com.belrazo.mepsdk.profile.presence.PresenceFragment;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.sdk.common.impl.UserImpl;

import org.parceler.Parcels;

import java.util.List;

/**
 * Another user's profile (or the signed-in user's, seen as others see it): name, title and e-mail;
 * the presence line opens the user's presence, and the edit button edits the signed-in user. Chat
 * opens the 1:1 chat with the user and Meet starts a meet with them (both hidden by
 * "hide_chat_meet"), through the contact's profile presenter.
 */
public class ProfileDetailFragment extends SimpleProfileFragment implements UserProfileContract.UserProfileView {
    private DetailListener listener;
    /**
     * Created once per fragment instance. Each view creation binds and attaches it again, and each
     * view destruction detaches and cleans it up.
     */
    private final ContactProfile presenter = new ContactProfile();

    public static ProfileDetailFragment newInstance(Assignee user, boolean hideChatMeet, boolean hideEditButton,
                                                    boolean hideChangePassword) {
        // The Assignee is copied into a UserObjectVO so Parceler can wrap it into the Bundle;
        // onViewCreated unwraps it and turns it back into a Member with toUserObject.
        UserObjectVO vo = new UserObjectVO();
        vo.copyFrom(user);
        Bundle args = new Bundle();
        args.putParcelable("user", Parcels.wrap(vo));
        args.putBoolean("hide_chat_meet", hideChatMeet);
        args.putBoolean("hide_edit_button", hideEditButton);
        args.putBoolean("hide_change_password", hideChangePassword);
        ProfileDetailFragment fragment = new ProfileDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBack() {
        if (listener != null) listener.onBackClicked();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on newInstance having set the arguments; the "user" key and the flags are all
        // read from them.
        Member user = ((UserObjectVO) Parcels.unwrap(getArguments().getParcelable("user"))).toUserObject();
        ((TextView) view.findViewById(R.id.profile_simple_name)).setText(DisplayNames.getName(user));
        // Title and e-mail are each left out when null. For example, title "Manager" with no
        // e-mail gives "Manager\n", and both null gives an empty detail line.
        String title = user.getTitle();
        String email = ExternalUtil.getEmail(user);
        ((TextView) view.findViewById(R.id.profile_simple_detail)).setText(
                (title == null ? "" : title + "\n") + (email == null ? "" : email));
        MXPresenceTextView presence = view.findViewById(R.id.profile_simple_presence);
        presence.setPresence(user.getPresenceStatus(), null); // till the live presence comes
        PresenceFragment.showPresence(presence, user);
        presence.setOnClickListener(v -> {
            if (listener != null) listener.onPresenceClicked();
        });
        Button edit = view.findViewById(R.id.profile_simple_action);
        // Edit shows only for the signed-in user and only when hide_edit_button is false. For
        // example, viewing yourself with the flag true leaves the button GONE.
        boolean canEdit = user.isMyself() && !getArguments().getBoolean("hide_edit_button");
        edit.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        edit.setText(R.string.mep_Edit);
        edit.setOnClickListener(v -> {
            if (listener != null) listener.onEditClicked();
        });
        // The user is bound before the view attaches and before shouldShowMeetNow is asked below.
        presenter.bindUser(user);
        presenter.attachView(this);
        boolean hideChatMeet = getArguments().getBoolean("hide_chat_meet");
        View chat = view.findViewById(R.id.profile_simple_chat);
        chat.setVisibility(hideChatMeet ? View.GONE : View.VISIBLE);
        chat.setOnClickListener(v -> presenter.sendInvitation());
        View meet = view.findViewById(R.id.profile_simple_meet);
        // Meet is hidden when hide_chat_meet is set or when the presenter says not to show it, so
        // either one alone is enough to hide it.
        meet.setVisibility(hideChatMeet || !presenter.shouldShowMeetNow() ? View.GONE : View.VISIBLE);
        meet.setOnClickListener(v -> {
            // startMeet runs only when onCallButtonClicked returns false.
            if (!presenter.onCallButtonClicked()) presenter.startMeet();
        });
    }

    @Override
    public void onDestroyView() {
        // Detaching comes first, then cleanup, both before the view goes, so the presenter's
        // callbacks find no view afterwards.
        presenter.detachView();
        presenter.cleanup();
        super.onDestroyView();
    }

    // The profile shows the fields of its arguments; the presenter's lists and changes leave it as it is.
    @Override
    public void showMembers(List<UserBinder> binders) {
    }

    @Override
    public void showUser(Assignee member) {
    }

    @Override
    public void onMeetStateChanged() {
    }

    @Override
    public void onRelationDeleted2() {
    }

    @Override
    public void onMeetStarting() {
        showProgress();
    }

    /** The call screen with the user, as Start Meet opens it for one person. */
    @Override
    public void onMeetStarted(Assignee user) {
        Bundle args = new Bundle();
        // The peer goes to the call screen as a UserImpl under "call_peer_user".
        args.putParcelable("call_peer_user", new UserImpl(user));
        ContainerIds.startCallActivity(getContext(), null, args);
    }

    @Override
    public void showMeetError() {
        MXAlertDialog.show(getContext(), getString(R.string.Msg_Unable_Start_Meet), null);
    }

    public interface DetailListener {
        void onBackClicked();

        void onEditClicked();

        void onPresenceClicked();
    }
}
