/*
 * Shows the live meet's participant list in a RecyclerView and turns roster events, toolbar taps
 * and per-row context menus into calls on a ParticipantPresenter. The presenter is created in
 * onCreate, attached to this view in onViewCreated, and cleaned up in onDestroy, where the audio
 * routing set on creation is cleared again. Roster callbacks update the ParticipantAdapter
 * directly, and the changed, updated and refreshed events take effect only when the local user is
 * host. Long-pressing a row builds a menu whose items depend on the local user's role and on each
 * side's audio state, and a picked item is sent by its id to a presenter action. The invite action
 * takes one of three routes: a controller listener, a global meet listener, or a local broadcast.
 */
package com.belrazo.binder.ui.meet.participant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.sdk.SdkCallbacks;
import com.belrazo.binder.sdk.SdkFeatures;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.EventBusHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.InviteLimitUtil;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.meetsdk.session.MeetSession;
import com.belrazo.meetsdk.RosterObject;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the presenter's view and as the listener for the adapter's row clicks and context-menu
 * requests. The adapter and presenter are nulled in onDestroy, so handlers that may still run
 * check them for null before use.
 */
public class ParticipantFragment extends BaseFragment2
        implements ParticipantView, BaseParticipantAdapter.ContextMenuListener, View.OnClickListener, ParticipantAdapter.ParticipantListener {

    private static final String TAG = ParticipantFragment.class.getSimpleName();
    /**
     * Created in onCreate, before any view exists, and given this fragment as its view only in
     * onViewCreated.
     */
    private ParticipantPresenter presenter;
    private RecyclerView recyclerView;
    private ParticipantAdapter adapter;
    /**
     * Set only when onCreateOptionsMenu runs, which needs an action bar. Until then it is null,
     * and setInviteVisible checks for that.
     */
    private MenuItem inviteMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ParticipantPresenterImpl();
        presenter.initialize(null);
        // Paired with setAudioRouted(false) in onDestroy, so the flag stays true for the
        // fragment's whole life.
        LiveMeetManager.getInstance().setAudioRouted(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_room_participant_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // The toolbar and Up button are wired only when the host activity supports an action bar.
        // Otherwise no options menu is requested and the invite item never exists.
        if (activity instanceof AppCompatActivity) {
            Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar_meeting_participant);
            final AppCompatActivity appCompatActivity = (AppCompatActivity)activity;
            appCompatActivity.setSupportActionBar(toolbar);
            final ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                // Enable the Up button
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentLauncher.close(getActivity());
                }
            });
        }

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.participant_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ParticipantAdapter(getActivity());
        adapter.setContextMenuListener(this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Long-press menus for rows come through this registration. onCreateContextMenu casts the
        // menu info to ContextMenuRecyclerView.ContextInfo, so the list view must supply that
        // type.
        registerForContextMenu(recyclerView);

        if (presenter != null) {
            // Attaching comes after the adapter is set, so calls the presenter makes back on this
            // view find the adapter in place.
            presenter.attachView(this);
            if (ConfigManager.getInstance().getBoolean(R.bool.enable_pmr)) {
                presenter.enablePmr();
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        inviteMenuItem = menu.findItem(R.id.menu_item_text);
        // The invite entry is a custom action view, so its click is bound on the inner TextView
        // and not handled through onOptionsItemSelected.
        TextView inviteTextView = (TextView) inviteMenuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        inviteTextView.setText(R.string.Invite);
        inviteTextView.setBackground(null);
        inviteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInvite();
            }
        });

        // Despite its name, show being true hides the invite item. Because && binds tighter than
        // ||, the first test hides it when invite is disabled, or when invite is not always
        // allowed and the meet is a premium feature. Failing that, it is hidden when there is no
        // presenter or the presenter disallows invites. For example, invite enabled, not always
        // allowed and premium gives true, so the item is hidden.
        boolean show = false;
        boolean isPremiumFieature = LiveMeetManager.getInstance().isPremiumFeature();
        if(!SdkFeatures.isInviteEnabled() ||
            !SdkFeatures.isInviteAlwaysAllowed() && isPremiumFieature) {
            show = true;
        } else if(presenter == null || !presenter.isInviteAllowed()) {
            show = true;
        }
        // The item is also hidden, whatever the tests above gave, when the configured provider has
        // this fixed name and no global meet listener is registered.
        if ("Belrazo SDK".equals(AppContext.getInstance().getAppConfig().getProvider().getName()) && LiveMeetManager.getMeetListener() == null) {
            show =true;
        }
        if (show) {
            inviteMenuItem.setVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's resources before dropping the reference. Later roster callbacks
        // then see a null adapter and do nothing.
        FileUtils.release(adapter);
        adapter = null;
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        LiveMeetManager.getInstance().setAudioRouted(false);
        super.onDestroy();
    }

    @Override
    public void showError(int message) {
        MXAlertDialog.showAlert(getContext(), getString(message), null);
    }

    @Override
    public void setListItems(List<RosterObject> listItems) {
        // Every item must be a CoBrowseTab; any other RosterObject throws ClassCastException here.
        List<CoBrowseTab> users = new ArrayList<>();
        for (RosterObject item : listItems) {
            users.add((CoBrowseTab)item);
        }

        if (adapter != null) {
            adapter.setItems(users);
            // Replaces the whole list and marks every position from 0 to the new item count as
            // changed.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }
    }

    @Override
    public void showToast(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_text) {
            FragmentLauncher.close(getActivity());
        } else if (R.id.btn_right_text == view.getId()) {
            onInvite();
        }
    }

    @Override
    public void onInvitationSent() {
        FragmentLauncher.showMessageRes(getContext(), R.string.Invitation_has_been_sent);
    }

    @Override
    public void onAttendeesSynced(List<MeetSession.Attendee> attendees) {

    }


    @Override
    public void onRosterAdded(List<RosterObject> rosters) {
        // Same cast rule as setListItems, but here the items are appended to the list and do not
        // replace it.
        List<CoBrowseTab> users = new ArrayList<>();
        for (RosterObject item : rosters) {
            users.add((CoBrowseTab)item);
        }

        if (adapter != null) {
            adapter.addItems(users);
        }

    }

    @Override
    public void onRosterLeft(List<CoBrowseTab> rosters) {
        // Everyone's list drops who left. Only the host applies roster refreshed, updated and
        // changed events, and other users ignore them. Refreshed rosters are removed from the list
        // the same way as rosters that left.
        if (adapter != null) {
            adapter.removeItems(rosters);
        }
    }

    @Override
    public void onRosterRefreshed(List<CoBrowseTab> rosters) {
        // Non-hosts ignore refreshes, so their list keeps these entries.
        if (!LiveMeetManager.getInstance().isHost()) {
            return;
        }
        if (adapter != null) {
            adapter.removeItems(rosters);
        }
    }

    @Override
    public void onRosterUpdated(List<CoBrowseTab> rosters) {
        if(!LiveMeetManager.getInstance().isHost()) {
            return;
        }
        if (rosters != null && adapter != null) {
            // Only this handler tolerates a null list; the left and refreshed handlers pass the
            // list straight to the adapter.
            adapter.setRoster(rosters);
        }
    }

    @Override
    public void onRosterChanged(List<CoBrowseTab> rosters) {
        if(!LiveMeetManager.getInstance().isHost()) {
            return;
        }
        if (adapter != null) {
            // The changed rosters are not passed on; the handler only calls adapter.update().
            adapter.update();
        }
    }

    @Override
    public void onUserStatusChanged(CoBrowseTab user) {
        if(null != presenter) {
            presenter.onUserStatusChanged(user);
        }
    }

    @Override
    public void onItemContextMenu(BaseParticipantAdapter listAdapter, ParticipantItem item, int position, int button, View view) {
        if (recyclerView == null) {
            return;
        }

        // Opens the menu that onCreateContextMenu builds for this row's view. Nothing happens once
        // the list view is gone.
        recyclerView.showContextMenuForChild(view);
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The position comes from the row's ContextInfo. The method returns with no items for a
        // missing row, the placeholder entry or a user still in INVITED state, so no menu appears
        // for them.
        int position = ((ContextMenuRecyclerView.ContextInfo) menuInfo).position;
        CoBrowseTab user = adapter.getItem(position);

        if(null == user) {
            return;
        }

        if (user == Participants.PLACEHOLDER) {
            return;
        }

        if (user.getState() == CoBrowseTab.State.INVITED) {
            return;
        }

        // Group 13 tags this fragment's items so that onContextItemSelected can tell them apart
        // from other context menus.
        buildContextMenu(menu, user, 13);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups get the default handling, as do unknown ids in the switch.
        // Handled ids return true to consume the selection.
        if (item.getGroupId() != 13) {
            return super.onContextItemSelected(item);
        }

        ContextMenuRecyclerView.ContextInfo contextInfo = (ContextMenuRecyclerView.ContextInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            // Each id here matches the item that buildContextMenu adds with the same number.
            case 7:
                onMakeHost(contextInfo);
                break;
            case 1:
                onMakePresenter(contextInfo);
                break;
            case 0:
                onMute(contextInfo);
                break;
            case 5:
                onUnmute(contextInfo);
                break;
            case 8:
                onRemove(contextInfo);
                break;
            case 3:
                onLeaveVoip();
                break;
            case 2:
                onMuteAllButtonPressed();
                break;
            case 6:
                onInviteAgain(contextInfo);
                break;
            case 9:
                // Ids 9 and 10 make no presenter call. They log the action and post a SimpleEvent
                // with a fixed code through EventBusHelper.
                LiveMeetManager.logMeetEvent("User Action", "onParticipantFragment: MENU_ID_CALL_USING_VOIP");
                EventBusHelper.post(new EventBusHelper.SimpleEvent(4097));
                break;
            case 10:
                LiveMeetManager.logMeetEvent("User Action", "onParticipantFragment: MENU_ID_DIAL_IN");
                EventBusHelper.post(new EventBusHelper.SimpleEvent(4098));
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Reports whether a row would offer any action, and acts as the gate for buildContextMenu. The
     * result is false without the user or the local roster. Example: a local host with VoIP
     * joined, looking at a joined non-host, gets canMuteUser true, so the result is true. A user
     * who has not joined, with status NO_RESPONSE, gets canReInvite true and every role flag
     * cleared, so the result is true only through re-invite.
     */
    private boolean hasMenuActions(CoBrowseTab user) {
        boolean ret = false;

        if(user == null) {
            return ret;
        }
        CoBrowseTab self = LiveMeetManager.getInstance().getMyRoster();
        if (null == self) {
            return ret;
        }

        boolean isHost = self.isHost();
        boolean isPresenter = self.isPresenter();
        boolean isMyself = user.isMyself();
        boolean canMuteSelfOnly = false;
        boolean canMuteUser = false;
        boolean canMakePresenter = false;
        boolean canUnMuteUser = false;
        boolean canMuteAudio = false;
        boolean canLeaveAudio = false;
        boolean canUnMuteAudio = false;
        boolean canReInvite = false;

        // canMuteSelfOnly is set before the not-joined check, and that check does not clear it.
        if(self.isVoipJoined() && isMyself) {
            canMuteSelfOnly = true;
        }
        if(isHost || isPresenter) {
            if (isHost && !user.isHost()) {
                canMuteUser = true;
            }
            canMakePresenter = !user.isPresenter();
            if (user.isVoipJoined() && !user.isVoipMuted()) {
                if (!isMyself) {
                    if(self.isVoipJoined()) {
                        canUnMuteUser = true;
                    }
                }
            }
            if(self.isVoipJoined()) {
                canMuteAudio = true;
            }
        }
        if(isMyself) {
            if(self.isVoipJoined()) {
                canLeaveAudio = true;
            } else {
                canUnMuteAudio = true;
            }
        }
        // A user who has not joined loses every role and audio action; only re-invite or
        // canMuteSelfOnly can keep the result true.
        if (!user.isJoined()) {
            CoBrowseTab.Status status = user.getStatus();
            if (status == CoBrowseTab.Status.NO_RESPONSE || status == CoBrowseTab.Status.LEFT) {
                canReInvite = true;
            }
            canMuteUser = false;
            canMakePresenter = false;
            canUnMuteUser = false;
            canMuteAudio = false;
            canLeaveAudio = false;
            canUnMuteAudio = false;
        }
        if(canUnMuteUser || canMuteUser || canMakePresenter || canMuteSelfOnly || canMuteAudio || canLeaveAudio || canUnMuteAudio || canReInvite) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void setInviteVisible(boolean visible) {
        if(null != inviteMenuItem) {
            inviteMenuItem.setVisible(visible);
        }
    }

    @Override
    public void onUserRosterUpdated(CoBrowseTab user) {
        if (user == null) {
            Log.w(TAG, "onUserRosterUpdated(), roster is null");
            return;
        }

        if( null != adapter) {
            // Matching is by roster id. An unknown id adds the user, and a known one refreshes the
            // adapter without replacing the entry.
            if (adapter.find(user.getRosterId()) == null) {
                adapter.add(user);
            } else {
                adapter.update();
            }
        }
    }

    @Override
    public void onUserRosterEnter(CoBrowseTab user) {
        if (user == null) {
            Log.w(TAG, "onUserRosterEnter(), roster is null");
            return;
        }

        if(null != presenter) {
            // The user is added to the list in both onCompleted and onError, so the row appears
            // even when the presenter's add fails. Nothing is added when the presenter is gone.
            presenter.addParticipants(Arrays.asList((RosterObject) user), new Callback<List<RosterObject>>() {
                public void onCompleted(List<RosterObject> result) {
                    if (null != adapter) {
                        adapter.add(user);
                    }
                }

                public void onError(int errorCode, String errorMessage) {
                    if (null != adapter) {
                        adapter.add(user);
                    }
                }
            });
        }
    }

    @Override
    public void onUserUpdated(CoBrowseTab user) {
        if(null != user &&  null != adapter) {
            adapter.updateItem(user);
        }
    }

    @Override
    public void onUserJoined(final CoBrowseTab user) {
        if(null != presenter) {
            presenter.onUserJoined(user);
        }
    }

    /**
     * Adds items to the menu only when hasMenuActions allows it. A host or presenter gets actions
     * on joined users, and everyone else gets actions only on their own row. The item ids are the
     * numbers that the switch in onContextItemSelected reads.
     */
    protected void buildContextMenu(ContextMenu menu, CoBrowseTab user, int groupId) {
        if (null == user) {
            return;
        }
        if (!hasMenuActions(user)) {
            return;
        }

        CoBrowseTab.Status status = user.getStatus();
        // Invite again is offered for users who have not joined and whose status is NO_RESPONSE,
        // LEFT or WAIT_FOR_RESPONSE, unless the user's type is 20.
        if (!user.isJoined()) {
            if (status == CoBrowseTab.Status.NO_RESPONSE || status == CoBrowseTab.Status.LEFT || status == CoBrowseTab.Status.WAIT_FOR_RESPONSE) {
                if(user.getType() != 20) {
                    menu.add(groupId, 6, 0, R.string.Invite_again);
                }
            }
        }

        boolean isHost = LiveMeetManager.getInstance().isHost();
        boolean isPresenter = LiveMeetManager.getInstance().isPresenter();
        if (isHost|| isPresenter) {
            if (user.isJoined()) {
                if (isHost && !user.isHost()) {
                    // Make host also needs the config flag and a target who is not a guest.
                    boolean enableMakeHost = ConfigManager.getInstance().getBoolean(R.bool.enable_make_host) && !user.isGuest();
                    if (enableMakeHost) {
                        menu.add(groupId, 7, 0, R.string.make_host);
                    }
                }

                if (!user.isPresenter() && !user.isGuest()) {
                    menu.add(groupId, 1, 0, R.string.Make_Presenter);
                }
                // Remove needs the host role, the meet binder's member-management right, and a
                // target other than the local user.
                if(isHost && LiveMeetManager.getInstance().getMeetBinder().canManageMembers()) {
                    if(!user.isMyself()) {
                        menu.add(groupId, 8, 0, R.string.Remove);
                    }
                }
                CoBrowseTab self = LiveMeetManager.getInstance().getMyRoster();

                // Unlike in hasMenuActions, the local user counts as on audio here when joined by
                // telephony as well as by VoIP.
                boolean canMuteAudio = false;
                if(null != self && (self.isVoipJoined() || self.isTelephonyJoined())) {
                    canMuteAudio = true;
                }
                if(null != self && canMuteAudio) {
                    menu.add(groupId, 2, 0, R.string.Mute_All);
                }

                // VoIP is checked first, so a user on both paths gets a single Mute item, based on
                // VoIP state.
                if (canMuteAudio && user.isVoipJoined() && !user.isVoipMuted()) {
                    menu.add(groupId, 0, 0, R.string.Mute);
                } else if (canMuteAudio && user.isTelephonyJoined() && !user.isTelephonyMuted()) {
                    menu.add(groupId, 0, 0, R.string.Mute);
                }

                // On the local user's own row, VoIP gives Unmute when muted plus Leave Audio, and
                // telephony gives Unmute when muted. With neither joined, the join options appear
                // when the SDK features allow them.
                if (user.isMyself()) {
                    if (user.isVoipJoined()) {
                        if (user.isVoipMuted()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                        menu.add(groupId, 3, 0, R.string.Leave_Audio);
                    } else if (user.isTelephonyJoined()) {
                        if (user.isTelephonyMuted()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        if (SdkFeatures.isVoipEnabled()) {
                            menu.add(groupId, 9, 0, R.string.Call_using_Internet_Audio);
                        }
                        if (SdkFeatures.isTelephonyEnabled() && LiveMeetManager.getInstance().hasTelephony()) {
                            menu.add(groupId, 10, 0, R.string.Dial_in);
                        }
                    }
                } else {
                    // && binds tighter than ||, so this reads as (host and host unmute allowed) or
                    // (presenter and presenter unmute allowed). onUnmute applies the same test
                    // again.
                    if(isHost && SdkFeatures.isHostUnmuteAllowed() || (isPresenter &&
                        SdkFeatures.isPresenterUnmuteAllowed())) {
                        if (canMuteAudio && user.isVoipJoined() && user.isVoipMuted()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        } else if (canMuteAudio && user.isTelephonyJoined() && user.isTelephonyMuted()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    }
                }
            }
        } else {
            // Users without the host or presenter role get items only on their own row. Here
            // self-unmute also needs isSelfUnmuteAllowed, which the host branch does not check.
            if (user.isMyself()) {
                if (user.isVoipJoined()) {
                    if (user.isVoipMuted()) {
                        if (SdkFeatures.isSelfUnmuteAllowed()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, 0, 0, R.string.Mute);
                    }
                    menu.add(groupId, 3, 0, R.string.Leave_Audio);
                } else if (user.isTelephonyJoined()) {
                    if (user.isTelephonyMuted()) {
                        if (SdkFeatures.isSelfUnmuteAllowed()) {
                            menu.add(groupId, 5, 0, R.string.Unmute);
                        }
                    } else {
                        menu.add(groupId, 0, 0, R.string.Mute);
                    }
                } else {
                    if (SdkFeatures.isVoipEnabled()) {
                        menu.add(groupId, 9, 0, R.string.Call_using_Internet_Audio);
                    }
                    if (SdkFeatures.isTelephonyEnabled() && LiveMeetManager.getInstance().hasTelephony()) {
                        menu.add(groupId, 10, 0, R.string.Dial_in);
                    }
                }
            }
        }
    }

    private void onInviteAgain(ContextMenuRecyclerView.ContextInfo contextInfo) {
        LiveMeetManager.logMeetEvent("User Action", "onInviteAgain of ParticipantFragment");
        CoBrowseTab user = adapter.getItem(contextInfo.position);


        // A registered reinvite listener takes over the whole re-invite and receives the meet id,
        // the meet URL and a bundle with the user's org and unique ids. Only when no listener is
        // registered does the presenter re-invite.
        if(SdkCallbacks.getReinviteListener() != null) {
            String usrFrom = LiveMeetManager.getInstance().getMeetUrl();
            String meetId = LiveMeetManager.getInstance().getMeetId();
            String orgId = user.getOrgId();
            String uniqueId = user.getUniqueId();
            Bundle options = new Bundle();
            options.putString("KEY_ORG_ID", orgId);
            options.putString("KEY_UNIQUE_ID", uniqueId);
            SdkCallbacks.getReinviteListener().reinvite(meetId, usrFrom, options);
            Log.i(TAG, "Reinvite to meet: meetId = {}, meetUrl = {}, orgId = {}, uniqueId = {}",
                     meetId, usrFrom, orgId, uniqueId);
        } else if (presenter != null) {
            presenter.reinviteUser(user);
        }
    }

    private void onMakeHost(ContextMenuRecyclerView.ContextInfo contextInfo) {
        LiveMeetManager.logMeetEvent("User Action", "onMakeHost of ParticipantFragment");
        CoBrowseTab user = adapter.getItem(contextInfo.position);

        if(null == user) {
            return;
        }
        presenter.makeHost(user);
    }

    private void onMakePresenter(ContextMenuRecyclerView.ContextInfo contextInfo) {
        LiveMeetManager.logMeetEvent("User Action", "onMakePresenter of ParticipantFragment");
        CoBrowseTab user = adapter.getItem(contextInfo.position);
        if (presenter != null) {
            presenter.makePresenter(user);
        }
    }

    private void onMute(ContextMenuRecyclerView.ContextInfo contextInfo) {
        LiveMeetManager.logMeetEvent("User Action", "onMute of ParticipantFragment");
        CoBrowseTab user = adapter.getItem(contextInfo.position);
        if (presenter != null) {
            // Muting the local user goes through muteSelf, and muting anyone else goes through
            // muteUser.
            if (user.isMyself()) {
                presenter.muteSelf();
            } else {
                presenter.muteUser(user);
            }
        }
    }

    private void onUnmute(ContextMenuRecyclerView.ContextInfo contextInfo) {
        LiveMeetManager.logMeetEvent("User Action", "onUnmute of ParticipantFragment");
        CoBrowseTab user = adapter.getItem(contextInfo.position);
        CoBrowseTab self = LiveMeetManager.getInstance().getMyRoster();
        if (presenter != null) {
            if (user.isMyself()) {
                presenter.unmuteSelf();
            } else {
                // Re-checks the local role and the unmute feature flags when the item is picked.
                // When they fail, the selection is dropped without any message.
                if((self.isHost() && SdkFeatures.isHostUnmuteAllowed())
                        || (self.isPresenter() && SdkFeatures.isPresenterUnmuteAllowed())) {
                    presenter.unmuteUser(user);
                }
            }
        }
    }

    private void onRemove(ContextMenuRecyclerView.ContextInfo contextInfo) {
        CoBrowseTab user = adapter.getItem(contextInfo.position);
        if (presenter != null) {
            presenter.removeUser(user);
        }
    }

    /**
     * Stops before any route when InviteLimitUtil reports the limit for the binder member count
     * minus one. Otherwise one of three routes runs, in this order: the invite-member listener of
     * the controller registered under this meet id, then the global meet listener, then an
     * ACTION_INVITE local broadcast.
     */
    protected void onInvite() {
        if(InviteLimitUtil.exceedsMemberLimit(true, LiveMeetManager.getInstance().getMeetBinder().getMembers(true).size() - 1)) {
            return;
        }

        String binderId = LiveMeetManager.getInstance().getMeetId();
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl)
                ActionListenerManager.getInstance().getObject(binderId, "MeetSessionController");
        if(null != controller && controller.getInviteMemberActionListener() != null
                 ) {
            controller.getInviteMemberActionListener().onAction(null, null);
        } else if(null != LiveMeetManager.getMeetListener()) {
            Log.i(TAG, "click invite: notify callback");
            // The listener gets the Meet object when it loads, or null when loading fails, so it
            // is called in either case.
            LiveMeetManager.getInstance().getMeetObj(new Callback<Meet>() {
                @Override
                public void onCompleted(Meet result) {
                    LiveMeetManager.getMeetListener().onAction(null, result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    LiveMeetManager.getMeetListener().onAction(null, null);
                }
            });
        } else {
            List participants = LiveMeetManager.getInstance().getMeetBinder().getMembers(true);
            List<Actor> invitedMembers = new ArrayList<>();
            if(null != presenter) {
                invitedMembers = presenter.getInvitedMembers();
            }
            int memberNum = 0;
            // For a multi-user account, invited members are appended and counted: a team adds its
            // member count, an excluded actor adds nothing, and any other actor adds one. Example:
            // a team of 4, two plain actors and one excluded actor give 6, so the broadcast
            // carries 5 after the subtraction below. For other accounts the count is just the size
            // of the member list.
            if (SessionManager.getInstance().getCurrentUser().isMultiUser()) {
                participants.addAll(invitedMembers);
                for (Actor rosterObject : (List<Actor>) participants) {
                    if (rosterObject.isTeam()) {
                        memberNum += rosterObject.getMemberCount();
                    } else if (!rosterObject.isExcluded()) {
                        memberNum++;
                    }
                }
            } else {
                memberNum = participants.size();
            }
            Bundle bundle = new Bundle();
            final int members = memberNum - 1;
            final boolean privateMeetAllowed = BelrazoCore.getInstance().getOrgManager().getOrg().isPrivateMeetEnabled();
            List<? extends RosterObject> mRoster = LiveMeetManager.getInstance().getParticipants();
            // Users already present or invited are sent along in the bundle. Guests are skipped,
            // and the list, invited members included, is attached only when the roster is not
            // empty.
            if (mRoster != null && !mRoster.isEmpty()) {
                List<EntityVO> existInviteItems = new ArrayList<>();
                for (RosterObject roster : mRoster) {
                    if (roster instanceof CoBrowseTab) {
                        CoBrowseTab user = (CoBrowseTab) roster;
                        if (user.isGuest()) {
                            continue;
                        }

                        EntityVO userObjectVO = new UserObjectVO();
                        userObjectVO.setItemId(user.getId());
                        userObjectVO.setObjectId(user.getObjectId());
                        existInviteItems.add(userObjectVO);
                    }
                }
                for (Actor actor : invitedMembers) {
                    EntityVO userObjectVO = new UserObjectVO();
                    userObjectVO.setItemId(actor.getId());
                    userObjectVO.setObjectId(actor.getObjectId());
                    existInviteItems.add(userObjectVO);
                }
                Parcelable p = Parcels.wrap(existInviteItems);
                bundle.putParcelable("extra_invited_members", p);
            }
            bundle.putBoolean("invite_support_email", true);
            bundle.putBoolean("invite_enable_private_meeting", privateMeetAllowed);
            Intent intent = new Intent(AppActions.ACTION_INVITE);
            intent.putExtra("invite_type", 5);
            intent.putExtra("invite_meet_member_count", members);
            intent.putExtras(bundle);
            // Sent through LocalBroadcastManager, so only receivers in this app's process see it.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    private void onMuteAllButtonPressed() {
        LiveMeetManager.logMeetEvent("User Action", "onMuteAllButtonPressed of ParticipantFragment");
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void onLeaveVoip() {
        LiveMeetManager.logMeetEvent("User Action", "onLeaveVoip of ParticipantFragment");
        if (presenter != null) {
            presenter.leaveVoip();
        }
    }

    private android.support.v4.app.Fragment hostFragment;

    /** The meet screen that holds this list as its panel. */
    public void setHostFragment(android.support.v4.app.Fragment host) {
        this.hostFragment = host;
    }

    /** Hides the list, once the meet has started and the meet screen goes. */
    public void hidePanel() {
        if (mRootView != null) {
            mRootView.setVisibility(View.GONE);
        }
    }
}
