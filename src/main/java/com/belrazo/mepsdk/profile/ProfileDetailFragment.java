package com.belrazo.mepsdk.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.mepsdk.R;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.mepsdk.util.ExternalUtil;

import org.parceler.Parcels;

/**
 * Another user's profile (or the signed-in user's, seen as others see it): name, title and e-mail;
 * the presence line opens the user's presence, and the edit button edits the signed-in user.
 */
public class ProfileDetailFragment extends SimpleProfileFragment {
    private DetailListener listener;

    public static ProfileDetailFragment newInstance(Assignee user, boolean hideChatMeet, boolean hideEditButton,
                                                    boolean hideChangePassword) {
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
        Member user = ((UserObjectVO) Parcels.unwrap(getArguments().getParcelable("user"))).toUserObject();
        ((TextView) view.findViewById(R.id.profile_simple_name)).setText(DisplayNames.getName(user));
        String title = user.getTitle();
        String email = ExternalUtil.getEmail(user);
        ((TextView) view.findViewById(R.id.profile_simple_detail)).setText(
                (title == null ? "" : title + "\n") + (email == null ? "" : email));
        View presence = view.findViewById(R.id.profile_simple_presence);
        ((com.belrazo.mepsdk.widget.MXPresenceTextView) presence).setPresence(user.getPresenceStatus(), null);
        presence.setOnClickListener(v -> {
            if (listener != null) listener.onPresenceClicked();
        });
        Button edit = view.findViewById(R.id.profile_simple_action);
        boolean canEdit = user.isMyself() && !getArguments().getBoolean("hide_edit_button");
        edit.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        edit.setText(R.string.mep_Edit);
        edit.setOnClickListener(v -> {
            if (listener != null) listener.onEditClicked();
        });
    }

    public interface DetailListener {
        void onBackClicked();

        void onEditClicked();

        void onPresenceClicked();
    }
}
