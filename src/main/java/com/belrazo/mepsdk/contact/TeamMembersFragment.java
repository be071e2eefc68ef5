/*
 * Shows the full, sorted list of a team's members under a toolbar whose title carries the member
 * count. onCreate rebuilds the team from its arguments and hands it to a new TeamMembersPresenter;
 * onViewCreated sets up the toolbar and list, then attaches itself, which starts the fetch. The
 * presenter answers through showMembers and onPresenceUpdated, and tapping a member opens that
 * member's profile.
 */
package com.belrazo.mepsdk.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import org.parceler.Parcels;

import java.util.List;

public class TeamMembersFragment extends BaseMvpFragment<TeamMembersPresenter> implements TeamMemberListView {

    public static final String TAG = TeamMembersFragment.class.getSimpleName();

    private MemberListAdapter adapter;
    private RecyclerView membersList;
    private Toolbar toolbar;

    @Override
    public void onPresenceUpdated(List<GroupMember> memberList) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMembers(List<GroupMember> memberList) {
        // The title now shows the list size, after starting at zero in onViewCreated.
        toolbar.setTitle(getString(R.string.members_x, memberList.size()));
        // False means no view-all row is added, so onViewAllClick below is never reached from this
        // list.
        adapter.setMembers(memberList, false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Contact userTeam = null;
        // getArguments() must be non-null here; without the key the presenter is given a null
        // team.
        if (getArguments().containsKey("UserTeamVO")) {
            UserTeamVO userTeamVO = Parcels.unwrap(getArguments().getParcelable("UserTeamVO"));
            userTeam = userTeamVO.toUserTeam();
        }

        presenter = new TeamMembersPresenter();
        presenter.setTeam(userTeam);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_team_member_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        toolbar = v.findViewById(R.id.team_members_list_toolbar);

        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // Lets onOptionsItemSelected receive the Up arrow, which goes back.
                setHasOptionsMenu(true);
            }
        }
        toolbar.setTitle(getString(R.string.members_x, 0));

        membersList = v.findViewById(R.id.recyclerView_team_members);
        membersList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new MemberListAdapter(getActivity(), new MemberListAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(GroupMember groupMember) {
                if (groupMember != null) {
                    startActivity(ProfileDetailsActivity.createIntentHideChatMeetEditButton(getActivity(), groupMember, true, true));
                }
            }

            @Override
            public void onViewAllClick() {

            }
        });

        membersList.setAdapter(adapter);

        // Attaching comes last because it triggers the fetch whose callbacks use the toolbar and
        // adapter set up above.
        presenter.attachView(this);
    }
}
