/*
 * Shows a conversation's settings, built from a UserBinderVO in the "user_binder" argument, which
 * onCreate unwraps into a UserBinder. Once the view exists, a BinderInteractorImpl is initialized
 * with that binder; when that succeeds it fetches the members, keeps them for the members row and
 * shows their count. UI actions go to the Listener set by the host, which may be absent. The
 * interactor is released in onDestroy.
 */
package com.belrazo.mepsdk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.landing.CreateChatActivity;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's settings: its name and its members; the members row opens the member list, the
 * duplicate row a copy of the conversation.
 * The host (OpenChatSetting) is told through the Listener.
 */
public class ChatSettingFragment extends Fragment {

    public interface Listener {
        void onBack();

        void onMembersSelected(List<Actor> members);

        void onFeatureUnavailable();

        void showMembers(UserBinder binder, List<Actor> members);

        void onClose();

        void showEmailInvite(String emailList);
    }

    private Listener listener;
    private UserBinder binder;
    private BinderInteractor interactor;
    /**
     * Starts empty, so the members row can open the list before the fetch completes; the fetched
     * list replaces it.
     */
    private List<Actor> members = new ArrayList<>();
    private TextView membersCount;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bundle or an argument of another type leaves binder null; the screen then
        // shows an empty title and sets up no interactor.
        Object vo = getArguments() == null ? null : Parcels.unwrap(getArguments().getParcelable("user_binder"));
        if (vo instanceof UserBinderVO) {
            binder = ((UserBinderVO) vo).toUserBinder();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_chat_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.chat_setting_toolbar);
        toolbar.setTitle(binder == null ? "" : binder.getName());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The listener is optional, so each callback checks it for null first.
        toolbar.setNavigationOnClickListener(v -> {
            if (listener != null) listener.onBack();
        });
        membersCount = view.findViewById(R.id.chat_setting_members_count);
        view.findViewById(R.id.chat_setting_members).setOnClickListener(v -> {
            if (listener != null && binder != null) listener.showMembers(binder, members);
        });
        // A copy of the conversation: the new-conversation screen, opened for this one.
        view.findViewById(R.id.chat_setting_duplicate).setOnClickListener(v ->
                startActivity(new Intent(getContext(), CreateChatActivity.class).putExtras(getArguments())));
        if (binder != null) {
            // A fragment's view can be recreated while the fragment lives on, so an interactor
            // from an earlier view is cleaned up before a new one replaces it.
            if (interactor != null) interactor.cleanup();
            interactor = new BinderInteractorImpl();
            interactor.initialize(binder, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // Members are fetched only after initialize completes; on an error nothing is
                    // fetched and the count stays unset.
                    loadMembers();
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    private void loadMembers() {
        // Returns early once onDestroy has cleared the interactor.
        if (interactor == null) return;
        interactor.fetchMembers(true, new Callback<List<Actor>>() {
            @Override
            public void onCompleted(List<Actor> result) {
                members = result;
                // membersCount is null until onViewCreated finds it.
                if (membersCount != null) membersCount.setText(String.valueOf(result.size()));
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interactor != null) {
            // Clearing the field makes a late loadMembers call return early.
            interactor.cleanup();
            interactor = null;
        }
    }
}
