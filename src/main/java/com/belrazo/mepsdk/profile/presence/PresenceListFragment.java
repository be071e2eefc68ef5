/*
 * Shows the conversations a user shares with a team in a list. onViewCreated reads the team from
 * the "UserTeamVO" argument and asks OrgTeamInteractorImpl for the shared UserBinder list, and the
 * callback fills PresenceAdapter with it. A tap on a row hands that UserBinder to OpenChat. The
 * one interactor is created in onViewCreated and released in onDestroy.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractor;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import org.parceler.Parcels;

import java.util.List;

/**
 * All the conversations that the user shares with a team (the "UserTeamVO" argument); a tap opens
 * the conversation.
 */
public class PresenceListFragment extends Fragment {
    public static final String TAG = PresenceListFragment.class.getSimpleName();

    /**
     * Null until onViewCreated runs, which is why onDestroy checks it before calling cleanup.
     */
    private OrgTeamInteractor interactor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_shared_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon leaves the screen through the activity's own back
                // handling.
                getActivity().onBackPressed();
            }
        });
        RecyclerView list = view.findViewById(R.id.share_conversation_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        final PresenceAdapter adapter = new PresenceAdapter(new PresenceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, UserBinder item) {
                // The tapped row's UserBinder is passed to OpenChat with null as its second
                // argument.
                new OpenChat(getActivity(), null).open(item);
            }
        });
        list.setAdapter(adapter);
        // The "UserTeamVO" argument is a precondition: without arguments or without that key,
        // unwrapping or toUserTeam fails here.
        UserTeamVO teamVO = Parcels.unwrap(getArguments().getParcelable("UserTeamVO"));
        interactor = new OrgTeamInteractorImpl();
        interactor.fetchSharedBinders(teamVO.toUserTeam(), new Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> result) {
                // The adapter's items are set first, then the whole list is redrawn, since
                // setItems alone does not refresh the RecyclerView.
                adapter.setItems(result);
                adapter.notifyDataSetChanged();
            }

            // On an error nothing is shown and the list stays as it was.
            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interactor != null) {
            interactor.cleanup();
        }
    }
}
