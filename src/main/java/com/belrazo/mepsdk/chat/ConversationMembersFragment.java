/*
 * Shows a conversation's member list in a RecyclerView, with a toolbar title that counts members.
 * Members can be removed from a long-press menu and added through a floating button. newInstance
 * packs the binder and any invited members into arguments. onCreate restores the binder and
 * creates the ConversationMembersPresenter. onViewCreated wires the views, shows the invited
 * members at once and then attaches itself as the presenter's MembersView, so later loads replace
 * that list. The presenter lives from onCreate to onDestroy, while its link to this view lasts
 * only from onViewCreated to onDestroyView. When the SDK client holds add or remove chat member
 * listeners, those listeners take the click instead of the built-in flows.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.contact.TeamProfileDetailsActivity;
import com.belrazo.mepsdk.impl.MEPClientDelegate;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A class which extends from {@link Fragment} to provide the way to view,
 * remove and add members of this conversation.
 *
 */
public class ConversationMembersFragment extends BaseFragment2 implements MembersView {

    /**
     * Receives the host's invite request with presenter.getMembers(), the loaded members followed
     * by the teams, so the host can tell who is already present.
     */
    public interface OnInviteListener {
        void onInvite(List<Actor> members);
    }

    /**
     * Set by the host through setInviteListener; while null, the add button does nothing unless
     * the SDK add listener is set.
     */
    private OnInviteListener inviteListener;
    /**
     * Bound in onViewCreated; its title is blanked there and then set to the member count by each
     * showMembers call.
     */
    private Toolbar toolbar;
    private MembersPresenter presenter;
    private MemberListAdapter adapter;
    /**
     * Rebuilt from the "UserBinderVO" argument in onCreate; the add button passes its binder id to
     * the SDK listener, and the long-press menu receives it for building its items.
     */
    private UserBinder userBinder;

    private void removeMember(Actor member) {
        presenter.removeMemberWithProgress(member);
    }

    /**
     * When an SDK remove listener exists, the member goes to it wrapped as a ChatMemberImpl and no
     * dialog appears. Otherwise a confirm dialog tagged "remove_member_dlg" is shown, and
     * onClickPositive picks it out by that tag.
     */
    private void showRemoveMemberDialog(Actor member) {
        if (member == null) {
            return;
        }
        ActionListener<ChatMember> listener =
                ((MEPClientDelegate) SdkSession.getClient()).getRemoveChatMemberListener();
        if (listener != null) {
            Log.i("ConversationSettings", "callback to third-party for removing chat member");
            listener.onAction(null, new ChatMemberImpl(member));
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this.getActivity());
        builder.setMessage(AppContext.getString(R.string.Msg_remove_member, DisplayNames.getName(member)));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);

        // Only the id and object id travel in the dialog's own arguments, and onClickPositive
        // calls toBinderMember on this VO, so the removed Actor is rebuilt from these two values.
        BinderMemberVO memberVO = new BinderMemberVO();
        memberVO.setItemId(member.getId());
        memberVO.setObjectId(member.getObjectId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(memberVO));
        builder.setArguments(args);
        super.showDialog(builder.create(), "remove_member_dlg");
    }

    /**
     * Converts invited actors into BinderMemberVO entries holding only the item id and object id,
     * so onViewCreated rebuilds them with toBinderMember rather than keeping the original Actor
     * objects. The "extra_invited_members" key is written only for a non-empty list, which is why
     * onViewCreated checks containsKey before reading it.
     */
    public static ConversationMembersFragment newInstance(UserBinder userBinder, List<Actor> invitedMembers) {
        Bundle args = new Bundle();
        if (invitedMembers != null && !invitedMembers.isEmpty()) {
            List<BinderMemberVO> memberVOs = new ArrayList<>();
            for (Actor member : invitedMembers) {
                BinderMemberVO memberVO = new BinderMemberVO();
                memberVO.setItemId(member.getId());
                memberVO.setObjectId(member.getObjectId());
                memberVOs.add(memberVO);
            }
            args.putParcelable("extra_invited_members", Parcels.wrap(memberVOs));
        }

        // The binder always goes in as a UserBinderVO copy under "UserBinderVO", which onCreate
        // unwraps.
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(userBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        ConversationMembersFragment fragment = new ConversationMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showInviteSent() {
        FragmentLauncher.showToast(this.getContext(), R.string.FR_Tip_invite_sent);
    }

    public void setInviteListener(OnInviteListener listener) {
        inviteListener = listener;
    }

    /**
     * Called by the presenter after each re-render and once by onViewCreated for invited members.
     * count only feeds the "Members_x" title and can differ from members.size(), because the
     * presenter passes its own member count while the list also holds candidates and teams.
     */
    @Override
    public void showMembers(List<Actor> members, int count) {
        adapter.setMembers(members);
        toolbar.setTitle(AppContext.getString(R.string.Members_x, count));
    }

    /**
     * Returns without a dialog when the fragment has no activity. Error code 3000 gets the
     * no-internet title and message, and any other code gets the generic one. Retry runs
     * retryListener, while Dismiss only closes the dialog.
     */
    @Override
    public void showRetryDialog(int errorCode, DialogInterface.OnClickListener retryListener) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        AlertDialog.Builder builder = new AlertDialogBuilder(activity);
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, retryListener)
                .show();
    }

    /**
     * Only the removal confirm dialog is handled here. It takes the plain presenter.removeMember
     * path without a progress indicator, and a failure there brings up a retry dialog through
     * RemoveMemberCallback.
     */
    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        super.onClickPositive(dialog);
        if ("remove_member_dlg".equals(dialog.getTag())) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object unwrapped = Parcels.unwrap(args.getParcelable("entity"));
                if (unwrapped instanceof BinderMemberVO) {
                    Actor member = ((BinderMemberVO) unwrapped).toBinderMember();
                    if (presenter != null) {
                        presenter.removeMember(member);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            Parcelable p = args.getParcelable("UserBinderVO");
            UserBinderVO binderVO = Parcels.unwrap(p);
            userBinder = binderVO.toUserBinder();
        }

        presenter = new ConversationMembersPresenter();
        presenter.initialize(userBinder);
        adapter = new MemberListAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_conversation_setting_members, container, false);
    }

    /**
     * Ends the presenter's interactor only when the fragment itself is destroyed; a view-only
     * teardown just detaches in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    /**
     * After detachView, the presenter's callbacks see a null view and skip rendering, so nothing
     * touches the destroyed toolbar or list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.setVisible(!hidden);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onViewCreated, acts as back.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.setVisible(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.conversation_members_toolbar);
        // Cleared so that no title shows until showMembers sets the count.
        toolbar.setTitle("");
        // The toolbar becomes the action bar only in an AppCompatActivity. The options menu, which
        // the up arrow in onOptionsItemSelected needs, is turned on only when that action bar
        // exists.
        if (this.getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) this.getActivity();
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                this.setHasOptionsMenu(true);
            }
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.conversation_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(new MemberListAdapter.MemberActionListener() {
            @Override
            public void onMemberClick(Actor actor) {
                // A team opens the team profile by its team id. A user opens the profile page only
                // when not a guest, not pending, the enable_user_profile_page flag is on and the
                // fragment still has an activity; any other case ignores the click.
                if (actor.isTeam()) {
                    startActivity(TeamProfileDetailsActivity.createIntent(getActivity(), actor.getTeamId()));
                } else if (!actor.isGuest() && !actor.isPending()) {
                    if (!ConfigManager.getInstance().getBoolean(R.bool.enable_user_profile_page)) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    Intent intent = ProfileDetailsActivity.createIntentHideChatMeetEditButton(activity, actor, true, true);
                    startActivity(intent);
                }

            }

            @Override
            public void onMemberLongClick(View view, final Actor member) {

                FragmentActivity activity = getActivity();
                if (activity == null) return;
                PopupMenu menu = new PopupMenu(activity, view);
                // ChatMemberMenu fills the menu from the member, the binder and whether the
                // current user is a manager; an empty menu is not shown.
                ChatMemberMenu.populateMemberMenu(
                        menu,
                        member,
                        userBinder,
                        presenter.getBinder(),
                        presenter.isMyselfManager(),
                        false);

                if (menu.getMenu().size() == 0) return;

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Item id 1 removes the member at once through removeMemberWithProgress,
                        // while item id 2 asks for confirmation first via showRemoveMemberDialog.
                        if (item.getItemId() == 1) {
                            ConversationMembersFragment.this.removeMember(member);
                        }

                        if (item.getItemId() == 2) {
                            ConversationMembersFragment.this.showRemoveMemberDialog(member);
                        }
                        return false;
                    }
                });
                menu.show();
            }
        });

        FloatingActionButton add = (FloatingActionButton) view.findViewById(R.id.conversation_members_add);
        // Visibility is decided once here from the presenter's state at view creation and is not
        // re-evaluated when members load later.
        if (presenter.shouldShowAddButton()) {
            add.show();
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The SDK add listener takes priority and receives the binder id. Only without
                    // that listener, or without a binder, does the host's inviteListener get the
                    // current members and teams.
                    ActionListener<String> listener =
                            ((MEPClientDelegate) SdkSession.getClient()).getAddChatMemberListener();
                    if (listener != null && userBinder != null) {
                        Log.i("ConversationSettings", "callback to third-party for adding chat member");
                        listener.onAction(null, userBinder.getBinderId());
                        return;
                    }
                    if (inviteListener != null) {
                        inviteListener.onInvite(presenter.getMembers());
                    }
                }
            });
        } else {
            add.hide();
        }

        // Shows the invited members right away. Pending actors are listed but not counted, and a
        // team adds its team member count. For example, a user, a pending user and a team of 4
        // give three rows and a title count of 5.
        int membersCount = 0;
        List<Actor> members = new ArrayList<>();
        if (getArguments().containsKey("extra_invited_members")) {
            Parcelable parcelable = getArguments().getParcelable("extra_invited_members");
            List<BinderMemberVO> memberVOs = Parcels.unwrap(parcelable);
            for (BinderMemberVO memberVO : memberVOs) {
                Actor member = memberVO.toBinderMember();
                members.add(member);
                if (!member.isPending()) {
                    if (member.isTeam()) {
                        membersCount += member.getTeamMemberCount();
                    } else {
                        membersCount++;
                    }
                }
            }
        }
        showMembers(members, membersCount);
        // Attached last so the invited list shows first and the presenter's later showMembers
        // calls replace it.
        presenter.attachView(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        presenter.setVisible(isVisibleToUser);
    }
}
