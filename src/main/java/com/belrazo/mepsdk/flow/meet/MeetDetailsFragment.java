/*
 * Shows one meeting's details and turns the user's taps on them into presenter calls, dialogs,
 * launched screens or results for the host activity. The meeting arrives as a parceled
 * UserBinderVO in the arguments. onCreate unwraps it, and when the base class has no binder2,
 * onViewCreated pushes it into the view holder, presenter and adapter through setMeet. Join, start
 * and edit go first to a listener registered on the SDK client. Without one, handler mode runs the
 * join or start handler in place, and otherwise the meeting is handed back to the calling activity
 * in a result Intent. Deleting a meeting, and answering a recurring one, pass through tagged
 * confirm dialogs whose option list comes from getView; onClickPositive then reads the tag, the
 * chosen scope and the singleUpdate flag set by onAccept or onDecline.
 */
package com.belrazo.mepsdk.flow.meet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.components.binders.select.SelectBinderFragment;
import com.belrazo.binder.ui.util.ClipboardHelper;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.DialIn;
import com.belrazo.binder.model.entity.FieldEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.flow.BaseDetailFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewManager;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkSession;
import com.belrazo.mepsdk.handler.JoinMeetHandler;
import com.belrazo.mepsdk.handler.StartMeetHandler;
import com.belrazo.mepsdk.impl.MEPClientDelegate;
import com.belrazo.binder.ui.meet.MeetUtils;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the presenter's view and the details view holder's listener: the presenter pushes
 * data in through the MeetDetailsView methods, and the holder reports taps through the
 * MeetFlowListener ones.
 */
public class MeetDetailsFragment extends BaseDetailFragment<MeetDetailsPresenter, UserBinder, MeetDetailViewHolder> implements
        MeetDetailsView,
        MeetDetailViewHolder.MeetFlowListener
{
    public static final String TAG = MeetDetailsFragment.class.getSimpleName();

    /**
     * Holder created in createDetailsView and null until then, so the view updates below are
     * skipped before the view exists.
     */
    private MeetDetailViewHolder detailsView;
    /**
     * Recording chosen by the last onRecordMore, read later when a context menu item is picked.
     */
    private String recordId = null;
    /**
     * Set in onCreate when the base class has no binder2; in that case onViewCreated loads the
     * argument meeting through setMeet.
     */
    private boolean useCalendarBinder = false;
    /**
     * Read from the arg_handler argument; true runs the join and start handlers here instead of
     * returning a result to the host activity.
     */
    private boolean handlerMode = false;
    /**
     * Armed by onRecordMore and cleared by onCreateCopyMenu, so the Copy to item appears once per
     * tap on a recording's more button.
     */
    private boolean copyPending = false;
    /**
     * True after onAccept and false after onDecline; tells onClickPositive which RSVP to send once
     * the recurring update dialog is confirmed.
     */
    private boolean singleUpdate = true;
    /**
     * Restart state handed to the details view; seeded from the start_meet_is_restart_flag
     * argument and changed by setRestartRequired.
     */
    private boolean restartFlag = false;

    /**
     * Receives the meeting in handler mode when the user is logged out, or is a non-member who is
     * internal or faces a password-protected meeting.
     */
    private ActionListener actionListener;
    /**
     * Rebuilt by each getView call for a recurring dialog, and null until such a dialog is shown;
     * getRecurrenceScope reads its selection.
     */
    private RecurringOptionsAdapter recurringOptionsAdapter;

    // Maps the selected recurring option to its scope: 10 this, 20 this and following, 30 all
    private int getRecurrenceScope() {
        // Defaults to 10, so with no adapter, no selection or an unmatched string, the action
        // applies to this occurrence only. Example: picking the All meetings row yields 30.
        int scope = 10;
        if (recurringOptionsAdapter != null) {
            String option = recurringOptionsAdapter.getSelectedOption();
            if (!TextUtils.equals(option, getString(R.string.This_meeting))) {
                if (TextUtils.equals(option, getString(R.string.This_and_following_meetings))) {
                    scope = 20;
                } else if (TextUtils.equals(option, getString(R.string.All_meetings))) {
                    scope = 30;
                }
            }
        }
        return scope;
    }

    /**
     * Copies the binder into a parcelable VO under the UserBinderVO key and opens the edit screen
     * in a stack activity; onResume checks the binder again when this screen returns to the front.
     */
    private void startEditFlow() {
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        Bundle args2 = new Bundle();
        Parcelable parcelable = Parcels.wrap(binderVO);
        args2.putParcelable("UserBinderVO", parcelable);

        FragmentLauncher.launch(getHostActivity(), MXStackActivity.class, MeetFlowEditFragment.class.getName(),
                args2, MeetFlowEditFragment.TAG);
    }

    /**
     * The meeting travels in the arguments as a parceled copy that onCreate reads back. The
     * listener is kept in a field through setActionListener, not in the arguments.
     */
    public static Fragment newInstance(final UserBinder binder, ActionListener listener, boolean handlerMode) {
        MeetDetailsFragment fragment = new MeetDetailsFragment();
        Bundle args = new Bundle();
        // convert UserBinder to UserBinderVO
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(binder);
        args.putBoolean("arg_handler", handlerMode);
        Parcelable parcelable = Parcels.wrap(binderVO);
        args.putParcelable("arg_meet_from_calendar", parcelable);
        fragment.setArguments(args);

        fragment.setActionListener(listener);
        return fragment;
    }

    @Override
    protected MeetDetailsPresenter createPresenter() {
        return new MeetDetailsPresenter();
    }

    @Override
    protected String getTitle() {
        // Prefers the base class's binder2 name, falls back to this meeting's board id, and
        // returns an empty string when neither is set.
        if (binder2 != null) {
            return binder2.getName();
        }
        if (binder != null) {
            return ((UserBinder) binder).getBoardId();
        }
        return "";
    }

    @Override
    protected boolean isFromCalendar() {
        // Every fragment built by newInstance carries this key, so it counts as opened from the
        // calendar; for any other fragment the base class decides.
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            return true;
        }
        return super.isFromCalendar();
    }

    @Override
    protected void updateTitle() {
        // Sets the same fixed title on the fragment's own action bar view and on the host's
        // support action bar, each only if it is present.
        if (actionBarView != null) {
            actionBarView.setTitle(R.string.Meeting_Details);
        }
        if (getHostActivity() instanceof AppCompatActivity) {
            ActionBar ab = ((AppCompatActivity) getHostActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setTitle(R.string.Meeting_Details);
            }
        }
    }

    @Override
    protected MeetDetailViewHolder createDetailsView() {
        View contentView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_meet_details, null, false);
        // The restart flag from onCreate and the editable state are applied before the holder is
        // returned, so the first render already reflects them.
        detailsView = new MeetDetailViewHolder(getContext(), contentView, this, this);
        detailsView.setRestart(restartFlag);
        detailsView.setEditable(isEditable());
        return detailsView;
    }

    @Override
    public void addMember(Actor actor) {
        if (detailsView != null) {
            detailsView.addMember(actor);
        }
    }

    /**
     * Replaces the shown meeting everywhere. The holder gets the data, the presenter gets the new
     * binder, and the adapter's data is cleared and redrawn. The participant list is then taken
     * from the binder's info members.
     */
    public void setMeet(UserBinder binder) {
        this.binder = binder;
        if (detailsView != null) {
            detailsView.setData(binder);
            detailsView.bindMeet(binder);
        }
        if (this.presenter != null) {
            presenter.setMeet(binder);
        }
        if (this.adapter != null) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
        if (detailsView != null) {
            // Reads members through getBinderInfo, so the binder is expected to carry binder info
            // whenever the holder exists.
            detailsView.setParticipants(this.binder.getBinderInfo().getMembers());
        }
    }

    @Override
    public void setMembers(List<Actor> members) {
        if (detailsView != null) {
            detailsView.setParticipants(members);
        }
    }

    @Override
    public void setRecordings(List<FieldEntity> recordings, boolean showRecordMoreBtn) {
        if (detailsView != null) {
            detailsView.setRecords(recordings, showRecordMoreBtn);
        }
    }

    @Override
    public void refreshFirstItem() {
        // Redraws adapter position 0. setRestartRequired does the same right after updating the
        // details view, and onResume calls this while the adapter exists.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onForwardFailed(int errorCode, String message) {
        // Error code 110 gets the page-limit message; every other code falls back to a generic
        // forward-failure toast.
        if (errorCode == 110) {
            FragmentLauncher.showToast(AppContext.getContext(),
                    R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            FragmentLauncher.showToast(AppContext.getContext(), R.string.Failed_to_forward);
        }
    }

    @Override
    protected void onCreateCopyMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds only the Copy to item, group 11 id 2. The flag is reset, so a menu opened without a
        // new onRecordMore gets nothing from this method.
        if (copyPending) {
            copyPending = false;
            menu.add(11, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 11 marks this fragment's recording items: id 1 forwards and id 2 copies the
        // recording kept in recordId. The base class still runs afterward, and its result is
        // returned.
        if (item.getGroupId() == 11) {
            switch (item.getItemId()) {
                case 1:
                    if (presenter != null) {
                        presenter.forwardRecording(recordId);
                    }
                    break;
                case 2:
                    // Opens the binder picker in copy mode, limited to folders and hiding the
                    // current binder, along with the recording id. The UserBinderVO argument is
                    // passed on as this fragment received it, if it received one.
                    Bundle args = new Bundle();
                    args.putInt("action_id", 107);
                    args.putBoolean("only_show_folders", true);
                    args.putBoolean("show_current_binder", false);
                    args.putString("action_type", "action_copy");
                    args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
                    args.putString("record_id", recordId);
                    FragmentLauncher.launch(getHostActivity(), ContainerIds.getActivityClass(8),
                            SelectBinderFragment.class.getName(), args, "select_binder_fragment");
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void showCopying() {
        if (super.isDetached()) {
            return;
        }

        ProgressHelper.show(getHostActivity(), AppContext.getString(R.string.Copying));
    }

    @Override
    public void onCopySuccess() {
        FragmentLauncher.showToast(AppContext.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void showDeletedToast() {
        // Builds a custom toast whose message spans the screen width minus 48dp. For example, a
        // 1080 px screen at density 3 gives 1080 - 144 = 936 px.
        View toastView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_customize_toast, null);
        TextView tvMessage = (TextView) toastView.findViewById(R.id.tv_message);
        tvMessage.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - FragmentLauncher.dp2px(getHostActivity(), 48);
        tvMessage.setText(getString(R.string.Meeting_successfully_deleted));

        FragmentLauncher.showCustomToast(getHostActivity(), toastView);
    }

    @Override
    public void shareMeetInvite(List<DialIn> dialInList) {
        // Only meetings produce an invite; other binders leave the clipboard untouched.
        if (binder != null && ((UserBinder)binder).isMeet()) {
            String desc = binder.getMeetUrl();

            DialIn dialIn = null;
            // Uses the first dial-in marked local; a null or all-remote list leaves dialIn null.
            if (dialInList != null) {
                for (DialIn dial : dialInList) {
                    if (dial.isLocal()) {
                        dialIn = dial;
                        break;
                    }
                }
            }

            boolean isPwd = false;
            // A password counts only when the meeting is password protected and the password is
            // not empty.
            if (binder != null && ((UserBinder)binder).isPasswordProtected()) {
                if (!TextUtils.isEmpty(binder.getPassword())) {
                    isPwd = true;
                }
            }

            // Three templates cover dial-in with password, password alone and dial-in alone; with
            // neither, desc stays the bare meet URL. Argument order follows each string resource,
            // which is why the password-only case passes the password before the URL.
            if (dialIn != null && isPwd) {
                desc = String.format(AppContext.getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_Password_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers_x),
                            binder.getMeetUrl(), binder.getPassword(), binder.getMeetSessionKey(), dialIn.getCountry() + " " + dialIn.getNumber(), AppContext.getServerConfig().getLocalDialInUrl());
            } else if (dialIn == null && isPwd) {
                desc = String.format(AppContext.getString(R.string.I_would_like_to_share_a_meeting_link_with_you), binder.getPassword(), binder.getMeetUrl());
            } else if (dialIn != null && !isPwd) {
                desc = String.format(AppContext.getString(R.string.I_would_like_to_share_a_meeting_link_with_you_Meeting_link_x_Meeting_ID_x_Meeting_dial_in_x_Local_dial_in_numbers),
                            binder.getMeetUrl(), binder.getMeetSessionKey(), dialIn.getCountry() + " " + dialIn.getNumber(), AppContext.getServerConfig().getLocalDialInUrl());
            }
            // copyToClipboard ignores empty text, so a meeting without a URL copies nothing.
            copyToClipboard(desc);
        }
    }

    @Override
    public void onPublicLinkNotReady() {
        ProgressHelper.hide();
        FragmentLauncher.showToast(AppContext.getContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    @Override
    public void onShowError(String message) {
        ProgressHelper.hide();
        MXAlertDialog.show(AppContext.getContext(), message, null);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onRemindMe() {
        // The current user may appear among the meeting's own binder members, or among the base
        // class's binderInfo members as a pending invitee. Either match allows setting a reminder.
        // When logged out, neither loop runs and nothing opens.
        boolean isPendingInvitee = false;
        boolean isBinderMember = false;
        if (SdkSession.isLoggedIn() && binder != null) {
            for (Actor actor : ((UserBinder)binder).getBinderInfo().getMembers()) {
                if (actor.getUserId().equals(SessionManager.getInstance().getCurrentUser().getUserId())) {
                    isBinderMember = true;
                    break;
                }
            }
        }
        if (SdkSession.isLoggedIn() && this.binderInfo != null) {
            for (Actor actor : this.binderInfo.getMembers()) {
                if (actor.getUserId().equals(SessionManager.getInstance().getCurrentUser().getUserId())) {
                    isPendingInvitee = true;
                    break;
                }
            }
        }
        if (isPendingInvitee || isBinderMember) {
            Bundle args = new Bundle();
            args.putLong("remind_me_offset", this.binder.getReminderInterval());
            // Request code 1003 ties the picker's reply to onActivityResult. The current interval
            // goes in under remind_me_offset, the same key read back from the result.
            FragmentLauncher.launchForResult(getHostActivity(), this, 1003, ContainerIds.getActivityClass(8),
                    ReminderOffsetFragment.class.getName(), args);
        }
    }

    private void copyToClipboard(String text) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardHelper.copyText(getHostActivity(), text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only an OK result for request 1003; canceled results and other codes leave the
        // reminder as it was. An OK result is expected to carry extras, since data is read without
        // a check.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    Bundle extras = data.getExtras();
                    long alertInterval = extras.getLong("remind_me_offset");
                    if (presenter != null) {
                        presenter.updateReminderOffset(alertInterval);
                    }
                    break;
            }
        }
    }

    @Override
    public void onEdit() {
        // A listener registered on the SDK client takes over editing entirely; the built-in edit
        // screen opens only when none is set.
        ActionListener l = ((MEPClientDelegate) SdkSession.getClient()).getEditMeetListener();
        if (l != null) {
            // notify callback
            Log.i(TAG, "Click edit button: notify callback");
            l.onAction(null, new MeetImpl(binder));
        } else {
            startEditFlow();
        }
    }

    public void onDeleteMeet() {
        // Recurring meetings that have not ended get the scoped dialog, or a plain confirm once
        // the series has expired. Non-recurring and ended meetings get the plain confirm.
        if (binder != null && ((UserBinder)binder).isRecurringMeet() && !binder.isMeetEnded()) {
            // recurring meet
            if (PermissionUtil.isRecurringMeetExpired(binder)) {
                showDeleteExpiredRecurringDialog();
            } else {
                showDeleteRecurringDialog();
            }
        } else {
            // non-recurring or ended meet
            showDeleteConfirmDialog();
        }
    }

    @Override
    public void onDelete() {
        // A meeting that has started and not ended is not deleted here; the user only sees the
        // in-progress message.
        if (binder.isMeetStarted() && !binder.isMeetEnded()) {
            showMeetInProgress();
        } else {
            onDeleteMeet();
        }
    }

    @Override
    public void onJoin() {
        // Same listener pattern as onEdit: a registered join listener receives the meeting, and
        // nothing else happens here.
        ActionListener l = ((MEPClientDelegate) SdkSession.getClient()).getJoinMeetListener();
        if (l != null) {
            // notify callback
            Log.i(TAG, "Click join button: notify callback");
            l.onAction(null, new MeetImpl(binder));
        } else {
            // Another live meeting blocks joining this one. Joining the meeting that is already
            // live is allowed and handled further down.
            if (LiveMeetManager.isMeetInProgress() &&
                    !LiveMeetManager.isCurrentMeet(binder.getMeetSessionKey())) {
                showUnableToMeetDialog(true);
                return;
            }

            if (handlerMode) {
                // In handler mode, logged-in members join at once. A logged-in non-member who is
                // internal, or who faces a password-protected meeting, is handed to actionListener
                // instead; other non-members join directly. Logged-out users go to actionListener,
                // and nothing happens if it is null.
                boolean isBinderMember = false;
                if (SdkSession.isLoggedIn()) {
                    for (Actor actor : ((UserBinder) binder).getMembers()) {
                        if (actor.isMyself()) {
                            isBinderMember = true;
                            break;
                        }
                    }
                    if (isBinderMember) {
                        JoinMeetHandler meetHandler = new JoinMeetHandler(getHostActivity(), binder);
                        meetHandler.join();
                    } else {
                        if (SessionManager.getInstance().getCurrentUser().isInternalUser() ||
                                binder.isPasswordProtected()) {
                            if (actionListener != null) {
                                actionListener.onAction(null, binder);
                            }
                        } else {
                            JoinMeetHandler meetHandler = new JoinMeetHandler(getHostActivity(), binder);
                            meetHandler.join();
                        }
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.onAction(null, binder);
                    }
                }
            } else {
                // Outside handler mode, if this very meeting is live, its floating view returns to
                // full screen and this screen closes. Otherwise the meeting goes back to the
                // caller in a result Intent flagged as a join.
                if (LiveMeetManager.isMeetInProgress() &&
                    LiveMeetManager.isCurrentMeet(binder.getMeetSessionKey())) {
                    // return to meet
                    MeetFloatViewManager.getInstance().switchToFullScreen();
                    if (presenter != null) {
                        presenter.cleanup();
                    }
                    getHostActivity().finish();
                } else {
                    Intent data = new Intent();
                    UserBinderVO binderVO = new UserBinderVO();
                    binderVO.copyFrom(binder);
                    Bundle args = new Bundle();
                    args.putParcelable("arg_meet_from_calendar", Parcels.wrap(binderVO));
                    // join_meer_flag true marks a join; onStartMeet sends the same extras with
                    // false plus the restart flag.
                    data.putExtra("join_meer_flag", true);
                    data.putExtras(args);

                    if (presenter != null) {
                        presenter.cleanup();
                    }

                    getHostActivity().setResult(Activity.RESULT_OK, data);
                    getHostActivity().finish();
                }
            }
        }
    }

    private void playRecording(FieldEntity recording) {
        // A null recording or URL is only logged; otherwise the URL is handed to
        // FragmentLauncher.openUrl.
        if (recording != null) {
            String uri = recording.getUrl();
            if (uri != null) {
                FragmentLauncher.openUrl(getHostActivity(), uri);
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
        }
    }

    @Override
    public void onRecordMore(View anchor, String recordId) {
        // Arms the copy item for the next context menu and remembers which recording it applies
        // to; onCreateCopyMenu builds the menu itself.
        copyPending = true;
        this.recordId = recordId;
    }

    @Override
    public void onRecordPlay(View anchor, FieldEntity recording) {
        playRecording(recording);
    }

    @Override
    protected void setupCommentBar() {
        // The enable_comment_on_meet config switch decides between the base comment bar and hiding
        // it.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_comment_on_meet)) {
            super.setupCommentBar();
        } else {
            if (commentBar != null) {
                commentBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShareLink(View anchor) {
        // A non-empty tag on the tapped view already holds the link, so it is copied directly.
        // Otherwise the presenter is asked to fetch the link by meet session key.
        if (!TextUtils.isEmpty((String)anchor.getTag())) {
            // the tag already holds the link
            copyToClipboard((String)anchor.getTag());
        } else if (presenter != null) {
            presenter.fetchShareLink(binder.getMeetSessionKey());
        }
    }

    public void showMeetInProgress() {
        FragmentLauncher.showMessage(getHostActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        // The tag chosen when the dialog was shown selects the action. An unknown tag skips
        // straight to the base handling, which runs after every branch.
        String tag = dialog.getTag();
        if ("delete_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if ("delete_expired_recurring_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                presenter.deleteExpiredRecurringMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            int scope = getRecurrenceScope();
            if (presenter != null) {
                presenter.deleteRecurringMeet(scope);
            }
        } else if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            // The scope comes from the option row picked in the dialog. singleUpdate, set by
            // onAccept or onDecline, decides whether that scope is accepted or declined.
            int scope = getRecurrenceScope();
            if (singleUpdate) {
                if (presenter != null) {
                    presenter.acceptRecurringMeet(binder, scope);
                }
            } else {
                if (presenter != null) {
                    presenter.declineRecurringMeet(binder, scope);
                }
            }
        }

        super.onClickPositive(dialog);
    }

    @Override
    public void onParticipantsClick() {
        // Uses the same membership test as onRemindMe; non-members and logged-out users cannot
        // open the participant list.
        boolean isPendingInvitee = false;
        boolean isBinderMember = false;
        if (SdkSession.isLoggedIn() && binder != null) {
            for (Actor actor : ((UserBinder)binder).getBinderInfo().getMembers()) {
                if (actor.getUserId().equals(SessionManager.getInstance().getCurrentUser().getUserId())) {
                    isBinderMember = true;
                    break;
                }
            }
        }
        if (SdkSession.isLoggedIn() && this.binderInfo != null) {
            for (Actor actor : this.binderInfo.getMembers()) {
                if (actor.getUserId().equals(SessionManager.getInstance().getCurrentUser().getUserId())) {
                    isPendingInvitee = true;
                    break;
                }
            }
        }
        if (isPendingInvitee || isBinderMember) {
            Bundle args = new Bundle();
            UserBinderVO binderVO = new UserBinderVO();
            binderVO.copyFrom(binder);
            args.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
            FragmentLauncher.launch(getHostActivity(), MXStackActivity.class, MeetParticipantsFragment.class.getName(), args,
                    MeetParticipantsFragment.TAG);
        }
    }

    @Override
    public void onAccept() {
        // Set before any dialog opens, so onClickPositive later knows this was an accept.
        singleUpdate = true;
        if (binder != null) {
            if (((UserBinder)binder).isRecurringMeet()) {
                // no RSVP yet: apply to all occurrences
                if (binder.getRsvpStatus() == 0) {
                    if (presenter != null) {
                        presenter.acceptRecurringMeet(binder, 30);
                    }
                } else {
                    // show rsvp options to perform.
                    showUpdateRecurringDialog();
                }
            } else {
                if (presenter != null) {
                    presenter.acceptMeet(binder);
                }
            }
        }
    }

    @Override
    public void setRestartRequired(boolean isRestartRequired) {
        // Uses detailsView and adapter without null checks, so this must arrive only after the
        // view and adapter have been created.
        Log.d(TAG, "updateRestart = {}", isRestartRequired);
        this.restartFlag = isRestartRequired;
        detailsView.setRestart(restartFlag);
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onDecline() {
        // False marks a decline for onClickPositive; the rest mirrors onAccept with decline calls.
        singleUpdate = false;
        if (binder != null) {
            if (((UserBinder) binder).isRecurringMeet()) {
                // no RSVP yet: apply to all occurrences
                if (binder.getRsvpStatus() == 0) {
                    if (presenter != null) {
                        presenter.declineRecurringMeet(binder, 30);
                    }
                } else {
                    // show rsvp options to perform.
                    showUpdateRecurringDialog();
                }
            } else {
                if (presenter != null) {
                    presenter.declineMeet(binder);
                }
            }
        }
    }

    @Override
    public View getView(ConfirmDialog dialog) {
        // Supplies the option list for the two recurring dialogs, which name this fragment as
        // their view provider; other tags get no custom view.
        String tag = dialog.getTag();

        if ("update_recurring_meet_confirm_dlg".equals(tag) ||
                "delete_recurring_meet_confirm_dlg".equals(tag)) {
            View contentView = getHostActivity().getLayoutInflater().inflate(R.layout.dialog_with_recycler_view, null);

            ArrayList<String> optionList = new ArrayList<>();
            optionList.add(getString(R.string.This_meeting));
            // Leaves out This and following for the last occurrence. Example: on the last
            // occurrence the list holds two rows, and picking All meetings gives scope 30 in
            // getRecurrenceScope.
            if (!MeetUtils.isLastOccurrence(binder)) {
                optionList.add(getString(R.string.This_and_following_meetings));
            }
            optionList.add(getString(R.string.All_meetings));

            RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
            recurringOptionsAdapter = new RecurringOptionsAdapter();
            recurringOptionsAdapter.setOptions(optionList);
            // Picking any option turns on the dialog's positive button.
            recurringOptionsAdapter.setOnOptionClickListener(new RecurringOptionsAdapter.OnOptionClickListener() {
                @Override
                public void onOptionClick() {
                    ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            });
            recyclerView.setAdapter(recurringOptionsAdapter);

            return contentView;
        }
        return null;
    }

    /**
     * Expired recurring meetings get the plain delete wording but their own tag, so
     * onClickPositive calls the expired-series delete.
     */
    private void showDeleteExpiredRecurringDialog() {
        ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getHostActivity());
        dialogBuilder.setMessage(AppContext.getString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        dialogBuilder.setColoredPositiveButton(R.string.Delete, this, AppContext.getColor(R.color.mxRed));
        dialogBuilder.setNegativeButton(R.string.Cancel, this);
        ConfirmDialog dialog = dialogBuilder.create();
        super.showDialog(dialog, "delete_expired_recurring_confirm_dlg");
    }

    private void showDeleteConfirmDialog() {
        ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getHostActivity());
        dialogBuilder.setMessage(AppContext.getString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        dialogBuilder.setColoredPositiveButton(R.string.Delete, this, AppContext.getColor(R.color.mxRed));
        dialogBuilder.setNegativeButton(R.string.Cancel, this);
        ConfirmDialog dialog = dialogBuilder.create();
        super.showDialog(dialog, "delete_confirm_dlg");
    }

    /**
     * Marked not cancelable; its body, the option list, comes from getView through the view
     * provider.
     */
    private void showDeleteRecurringDialog() {
        ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getHostActivity());
        dialogBuilder.setTitle(AppContext.getString(R.string.Delete_recurring_meeting));
        dialogBuilder.setViewProvider(this);
        dialogBuilder.setPositiveButton(R.string.Confirm, this);
        dialogBuilder.setNegativeButton(R.string.Cancel, this);
        ConfirmDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        super.showDialog(dialog, "delete_recurring_meet_confirm_dlg");
    }

    private void showUnableToMeetDialog(boolean isJoin) {
        // isJoin picks the join or the start wording for the same blocked-meeting alert.
        MXAlertDialog.show(AppContext.getContext(),
                AppContext.getString(isJoin? R.string.Msg_Unable_Join_Meet: R.string.Msg_Unable_Start_Meet),
                null);
    }

    /**
     * onAccept and onDecline show this for recurring meetings with an existing RSVP. Its tag
     * routes the confirm to the accept or decline branch of onClickPositive.
     */
    private void showUpdateRecurringDialog() {
        ConfirmDialog.ConfirmDialogBuilder dialogBuilder = new ConfirmDialog.ConfirmDialogBuilder(getHostActivity());
        dialogBuilder.setTitle(AppContext.getString(R.string.Update_recurring_meeting));
        dialogBuilder.setViewProvider(this);
        dialogBuilder.setPositiveButton(AppContext.getString(R.string.Confirm), this);
        dialogBuilder.setNegativeButton(AppContext.getString(R.string.Cancel), this);
        ConfirmDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        super.showDialog(dialog, "update_recurring_meet_confirm_dlg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null binder2 at this point means the meeting from the arguments is shown through
        // setMeet in onViewCreated.
        if (binder2 == null) {
            useCalendarBinder = true;
        }
        if (super.getArguments().containsKey("arg_meet_from_calendar")) {
            // Replaces binder with a UserBinder rebuilt from the parceled copy.
            UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("arg_meet_from_calendar"));
            binder = vo.toUserBinder();
        }
        if (super.getArguments().containsKey("arg_handler")) {
            handlerMode = getArguments().getBoolean("arg_handler");
        }
        // Read here so createDetailsView can pass it to the holder when the view is built.
        if (super.getArguments().containsKey("start_meet_is_restart_flag")) {
            restartFlag = getArguments().getBoolean("start_meet_is_restart_flag");
        }
    }

    @Override
    public void onStartMeet(boolean isRestart) {
        // Consults the join listener, the same one onJoin uses, so a registered listener receives
        // start taps too.
        ActionListener l = ((MEPClientDelegate)SdkSession.getClient()).getJoinMeetListener();
        if (l != null) {
            // notify callback
            Log.i(TAG, "Click start button: notify callback");
            l.onAction(null, new MeetImpl(binder));
        } else {
            // Starting is refused while any meeting is live, even this one; onJoin, by contrast,
            // blocks only a different meeting.
            if (LiveMeetManager.isMeetInProgress()) {
                showUnableToMeetDialog(false);
                return;
            }

            if (handlerMode) {
                StartMeetHandler meetHandler = new StartMeetHandler(getHostActivity(), binder, isRestart);
                meetHandler.start();
            } else {
                // Hands the meeting back to the caller with join_meer_flag false and the restart
                // choice, after cleaning up the presenter.
                Intent data = new Intent();
                UserBinderVO binderVO = new UserBinderVO();
                binderVO.copyFrom(binder);
                Bundle args = new Bundle();
                args.putParcelable("arg_meet_from_calendar", Parcels.wrap(binderVO));
                data.putExtra("join_meer_flag", false);
                data.putExtra("start_meet_is_restart_flag", isRestart);
                data.putExtras(args);

                if (presenter != null) {
                    presenter.cleanup();
                }

                getHostActivity().setResult(Activity.RESULT_OK, data);
                getHostActivity().finish();
            }
        }
    }

    @Override
    public void hideImageView(View view) {
        super.hideImageView(view);

        // Also hides this fragment's imageView field after the base class has run.
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns off toolbar actions for meeting details.
        if (toolbar != null) {
            toolbar.setActionsEnabled(false);
        }

        // Meetings from the arguments are pushed into the newly built view here, because the base
        // class has no binder2 to show.
        if (useCalendarBinder && binder != null) {
            setMeet((UserBinder)binder);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The meet may have been edited meanwhile (startEditFlow): its details are read again, and
        // a meet deleted there closes them.
        if (binder != null && binder.getString("board_id") == null) {
            getHostActivity().finish();
        } else if (adapter != null) {
            refreshFirstItem();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
