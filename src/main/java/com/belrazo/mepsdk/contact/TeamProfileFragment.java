/*
 * Shows a team's profile: avatar, name, description and member count, a members preview and the
 * conversations shared with the team. onCreate rebuilds the team from its arguments and gives it
 * to a TeamProfilePresenter; onViewCreated wires the views and attaches last, after which the
 * presenter fills the page through the TeamProfileView methods. Two view-all paths push further
 * screens on top: the members list's trailing row opens TeamMembersFragment with the same
 * arguments, and the conversations button opens PresenceListFragment with the team stored by
 * showTeamInfo.
 */
package com.belrazo.mepsdk.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.profile.presence.PresenceAdapter;
import com.belrazo.mepsdk.profile.presence.PresenceListFragment;
import com.belrazo.mepsdk.widget.CoverViewUtil;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXCoverView;

import org.parceler.Parcels;

import java.util.List;

public class TeamProfileFragment extends BaseMvpFragment<TeamProfilePresenter> implements TeamProfileView, View.OnClickListener {
    private MXCoverView avatarView;
    private TextView nameText;
    private TextView countText;
    private TextView descText;
    private TextView viewAllButton;
    private TextView emptyConversationText;
    private RecyclerView membersList;
    private MemberListAdapter membersAdapter;
    private RecyclerView conversationList;
    private PresenceAdapter conversationsAdapter;
    private TextView memberCountText;
    private View descriptionLayout;
    private View emptyMembersLayout;
    private View viewAllGroup;

    /**
     * Set by showTeamInfo and read by onClick to build the arguments for the conversation list
     * screen.
     */
    private Contact team;

    @Override
    public void showConversations(List<UserBinder> binders) {
        // A null or empty list shows the empty text, hides the list and hides the view-all group.
        if (binders != null && !binders.isEmpty()) {
            if (emptyConversationText != null) {
                emptyConversationText.setVisibility(View.GONE);
            }
            conversationList.setVisibility(View.VISIBLE);

            // At most five conversations are listed here. With eight binders the adapter gets the
            // first five and the button text is formatted with 8, the full size; with five or
            // fewer the whole list is shown and the view-all group hidden.
            if (binders.size() > 5) {
                // subList returns a view backed by the original list, not a copy.
                conversationsAdapter.setItems(binders.subList(0, 5));
                if (viewAllButton != null) {
                    viewAllButton.setText(AppContext.formatString(R.string.View_All_x, binders.size()));
                }
                if (viewAllGroup != null) {
                    viewAllGroup.setVisibility(View.VISIBLE);
                }
            } else {
                conversationsAdapter.setItems(binders);
                if (viewAllGroup != null) {
                    viewAllGroup.setVisibility(View.GONE);
                }
            }
            conversationsAdapter.notifyDataSetChanged();
        } else {
            if (emptyConversationText != null) {
                emptyConversationText.setVisibility(View.VISIBLE);
            }
            conversationList.setVisibility(View.GONE);
            if (viewAllGroup != null) {
                viewAllGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showMembers(List<GroupMember> memberList, boolean showViewAll, int count) {
        // On an empty list the adapter is left untouched and keeps whatever it held before, hidden
        // behind the empty layout.
        if (memberList.isEmpty()) {
            emptyMembersLayout.setVisibility(View.VISIBLE);
            membersList.setVisibility(View.GONE);
        } else {
            emptyMembersLayout.setVisibility(View.GONE);
            membersList.setVisibility(View.VISIBLE);
            // showViewAll decides whether the adapter appends its view-all row after the members.
            membersAdapter.setMembers(memberList, showViewAll);
            membersAdapter.notifyDataSetChanged();
        }
        // The header uses count from the caller rather than memberList.size(), so it can differ
        // from the number of rows shown.
        memberCountText.setText(getString(R.string.Members_x, count));
    }

    @Override
    public void showTeamInfo(Contact team) {
        this.team = team;

        if (avatarView != null) {
            CoverViewUtil.setTeamCover(avatarView, team);
        }

        if (nameText != null) {
            nameText.setText(team.getName());
        }

        // The description layout is hidden for a null or empty description, as
        // android.text.TextUtils.isEmpty treats both alike.
        if (TextUtils.isEmpty(team.getDescription())) {
            if (descriptionLayout != null) {
                descriptionLayout.setVisibility(View.GONE);
            }
        } else {
            if (descriptionLayout != null) {
                descriptionLayout.setVisibility(View.VISIBLE);
            }
            if (descText != null) {
                descText.setText(team.getDescription());
            }
        }

        if (countText != null) {
            // memberCount is passed twice: once to pick the plural form and once as the number
            // formatted into it.
            countText.setText(getResources().getQuantityString(R.plurals.x_Members,
                    team.getMemberCount(), team.getMemberCount()));
        }
    }

    @Override
    public void onPresenceUpdated(List<GroupMember> memberList) {
        // just refresh the view.
        membersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the conversations view-all button is routed here; it is the one view given this
        // fragment as click listener.
        if (v.getId() == R.id.view_all) {
            Fragment fragment = new PresenceListFragment();
            Bundle bundle = new Bundle();
            UserTeamVO userTeamVO = new UserTeamVO();
            userTeamVO.copyFrom(team);
            bundle.putParcelable("UserTeamVO", Parcels.wrap(userTeamVO));
            fragment.setArguments(bundle);
            // add, not replace, keeps this fragment underneath, and addToBackStack lets Back pop
            // the new screen and return here.
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment, PresenceListFragment.TAG).addToBackStack(null).commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Contact userTeam = null;
        // Same unpacking as the members screen: arguments must exist, and a missing key leaves the
        // presenter with a null team.
        if (getArguments().containsKey("UserTeamVO")) {
            UserTeamVO userTeamVO = Parcels.unwrap(getArguments().getParcelable("UserTeamVO"));
            userTeam = userTeamVO.toUserTeam();
        }

        presenter = new TeamProfilePresenter();
        presenter.setTeam(userTeam);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_team_profile_detail, container, false);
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
        Toolbar toolbar = v.findViewById(R.id.team_profile_detail_toolbar);

        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // Turns on option menu callbacks so the Up arrow reaches onOptionsItemSelected.
                setHasOptionsMenu(true);
            }
        }

        emptyMembersLayout = v.findViewById(R.id.layout_empty_members);
        descriptionLayout = v.findViewById(R.id.layout_description);
        avatarView = v.findViewById(R.id.team_profile_detail_avatar);
        nameText = v.findViewById(R.id.team_profile_detail_name);
        countText = v.findViewById(R.id.team_profile_detail_count);
        descText = v.findViewById(R.id.team_profile_detail_des);
        memberCountText = v.findViewById(R.id.tv_member_count);
        // Starts at zero until showMembers supplies the real count.
        memberCountText.setText(getString(R.string.Members_x, 0));
        membersList = v.findViewById(R.id.recyclerView_team_members);
        membersList.setLayoutManager(new FixedLinearLayoutManager(getContext()));

        // Member taps open that member's profile; the trailing view-all row, present when
        // showMembers passes showViewAll, opens the full member list.
        membersAdapter = new MemberListAdapter(getActivity(), new MemberListAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(GroupMember groupMember) {
                if (groupMember != null) {
                    startActivity(ProfileDetailsActivity.createIntentHideChatMeetEditButton(getActivity(), groupMember, true, true));
                }
            }

            @Override
            public void onViewAllClick() {
                Fragment fragment = new TeamMembersFragment();
                // Reuses this fragment's own arguments, so the members screen finds the same
                // UserTeamVO entry.
                fragment.setArguments(getArguments());
                // Same add-and-back-stack pattern as onClick, so Back returns to this profile.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment, TeamMembersFragment.TAG).addToBackStack(null).commit();
            }
        });

        membersList.setAdapter(membersAdapter);

        conversationList = v.findViewById(R.id.share_conversation_list);
        conversationList.setLayoutManager(new FixedLinearLayoutManager(getContext()));

        conversationsAdapter = new PresenceAdapter(new PresenceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final UserBinder item) {
                // Tapping a shared conversation opens it in chat.
                new OpenChat(getActivity(), null).open(item);
            }
        });

        conversationList.setAdapter(conversationsAdapter);

        viewAllButton = v.findViewById(R.id.view_all);
        viewAllButton.setOnClickListener(this);

        emptyConversationText = v.findViewById(R.id.empty_layout);
        viewAllGroup = v.findViewById(R.id.view_all_group);

        // Attached last because the presenter's callbacks touch the views and adapters set up
        // above.
        presenter.attachView(this);
    }
}
