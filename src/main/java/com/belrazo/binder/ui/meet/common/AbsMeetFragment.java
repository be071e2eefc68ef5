/*
 * Holds the controls of a live meet over the shared LiveMeetManager singleton. Taps, menu items
 * and share choices go to the presenter in mMeetController. Most presenter callbacks end in
 * refreshControls, which rereads the manager, relabels the audio and video buttons, updates the
 * roster count, moves its annotation listener to the current screen share and swaps the child
 * fragment in meet_share_container. Message callbacks become toasts. The presenter is detached in
 * onDestroyView and cleaned up in onDestroy, where the screen share listener is also removed.
 */
package com.belrazo.binder.ui.meet.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.FileShareCallback;
import com.belrazo.binder.ui.meet.CobrowseFragment;
import com.belrazo.binder.ui.meet.MeetDetailFragment;
import com.belrazo.binder.ui.meet.MeetFragment2;
import com.belrazo.binder.ui.meet.ScreenSharePauseFragment;
import com.belrazo.binder.ui.meet.ScreenShareService;
import com.belrazo.binder.ui.meet.StartCoBrowseFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPageFragment;
import com.belrazo.binder.ui.meet.MeetPresenter;
import com.belrazo.binder.ui.meet.MeetView;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShare;
import com.belrazo.meetsdk.screenshare.AnnotationManager;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk2.meet.model.CallState;

import java.util.List;

/**
 * The live meet screen: the meet's title and roster count, my own audio and video controls, the
 * share menu (screen, file, web page, whiteboard, co-browse), and the leave button, over a container (meet_control_container) for the panels that subclasses add;
 * its menu opens the meet's details, and starts, pauses or resumes the meet's recording for one who may record.
 * The presenter tells it of every change; it then shows the meet's state as LiveMeetManager holds
 * it, and shows messages as toasts.
 */
public abstract class AbsMeetFragment extends BaseFragment2 implements MeetView, View.OnClickListener,
        AnnotationManager.Listener, LiveMeetPageFragment.PageHost {
    /**
     * Request codes for startActivityForResult. They only need to differ, so onActivityResult can
     * tell the screen capture reply from the file pick.
     */
    private static final int REQUEST_SCREEN_SHARE = 201;
    private static final int REQUEST_PRESENT_FILE = 202;
    /**
     * Subclasses reach it directly. Button taps and activity results are ignored while it is null.
     */
    protected MeetPresenter<MeetView> mMeetController;
    private TextView titleView;
    private TextView countView;
    private Button audioButton;
    private Button videoButton;
    /**
     * The child fragment now in meet_share_container, cached so showSharingPage can tell whether
     * it must be replaced.
     */
    private android.support.v4.app.Fragment sharingPage;
    /**
     * The screen share this fragment listens to, kept so it can be unregistered when the share
     * changes or the fragment is destroyed.
     */
    private AnnotationManager listenedScreenShare;

    /** Leaves the screen once the meet is over for this user. */
    protected abstract void quitLiveMeet();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is also kept in the base class's mRootView.
        return mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.meet_title);
        countView = view.findViewById(R.id.meet_participant_count);
        audioButton = view.findViewById(R.id.meet_btn_audio);
        videoButton = view.findViewById(R.id.meet_btn_video);
        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        view.findViewById(R.id.meet_btn_leave).setOnClickListener(this);
        view.findViewById(R.id.meet_btn_share).setOnClickListener(this);
        // The title starts as the session key; showTitle or showHostName may replace it later.
        setTitle(LiveMeetManager.getInstance().getSessionKey());
        // Without this, the options menu with Meeting Details and recording is not built for this
        // fragment.
        setHasOptionsMenu(true);
        // Draws the controls once at start. Before this point every refresh returns early, since
        // the buttons are still null.
        refreshControls();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, R.id.meet_menu_details, 0, R.string.Meeting_Details);
        // The recording item is added only while the presenter reports the meeting started. Its
        // label follows the recording state: Paused shows Resume Recording, and any state other
        // than Started or Paused shows Start Recording.
        if (mMeetController != null && mMeetController.isMeetingStarted()) { // this user may record
            SessionProvider.RecordingState state = LiveMeetManager.getInstance().getRecordingState();
            menu.add(0, R.id.meet_menu_recording, 0, state == SessionProvider.RecordingState.Started ? R.string.Pause_Recording
                    : state == SessionProvider.RecordingState.Paused ? R.string.Resume_Recording : R.string.Start_Recording);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no presenter, the recording item falls through to the base class like any unknown
        // item.
        if (item.getItemId() == R.id.meet_menu_recording && mMeetController != null) {
            if (LiveMeetManager.getInstance().getRecordingState() == SessionProvider.RecordingState.Started) {
                mMeetController.dismissDialog(); // pauses the recording
            } else {
                mMeetController.endMeeting(); // starts the recording, or resumes it
            }
            // The menu is rebuilt so the recording item's label follows the new state.
            getActivity().invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() != R.id.meet_menu_details) {
            return super.onOptionsItemSelected(item);
        }
        // Meeting details open in a separate stack activity hosting MeetDetailFragment, with no
        // arguments.
        FragmentLauncher.launch(getActivity(), MXStackActivity.class, MeetDetailFragment.class.getName(), null, null);
        return true;
    }

    /** The shared screen paused or resumed: its placeholder or its page. */
    @Override
    public void onStateChanged(ScreenShare screenShare) {
        // The listener may fire after the fragment is detached, so the refresh runs only while it
        // is added.
        if (isAdded()) {
            refreshControls();
        }
    }

    /** The sharing page's host: the page that the meet presents now. */
    @Override
    public Page getCurrentPage() {
        // Not cached: each call asks the manager, so the page follows the meet's current sharing
        // page.
        return LiveMeetManager.getInstance().getSharingPage();
    }

    /**
     * Annotation and screen share events other than onStateChanged need no change on this screen.
     */
    @Override
    public void onToolChanged() {
    }

    @Override
    public void takeSnapshot() {
    }

    @Override
    public void onAnnotationStarted() {
    }

    @Override
    public void onAnnotationStopped() {
    }

    @Override
    public void onPaused(ScreenShare screenShare) {
    }

    @Override
    public void onResumed(ScreenShare screenShare) {
    }

    @Override
    public void onReconnecting(ScreenShare screenShare) {
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshControls(); // a share may have started or stopped on another screen (co-browse)
    }

    @Override
    public void onDestroyView() {
        // The presenter stops sending view calls once the view is gone; it is cleaned up
        // separately in onDestroy.
        if (mMeetController != null) {
            mMeetController.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mMeetController != null) {
            mMeetController.cleanup();
        }
        // Unregistering here keeps the screen share from calling back into a destroyed fragment.
        if (listenedScreenShare != null) {
            listenedScreenShare.removeListener(this);
            listenedScreenShare = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // With no presenter every button is inert, Leave included.
        if (mMeetController == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.meet_btn_audio) {
            toggleAudio();
        } else if (id == R.id.meet_btn_video) {
            toggleVideo();
        } else if (id == R.id.meet_btn_leave) {
            endMeet();
        } else if (id == R.id.meet_btn_share) {
            showShareMenu(v);
        }
        // Redrawn at once, so the buttons show what the manager reports right after the call.
        refreshControls();
    }

    /** Share my screen, a file, a web page, a whiteboard or a co-browsed page; or stop what is shared. */
    private void showShareMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        LiveMeetManager manager = LiveMeetManager.getInstance();
        // While anything is shared, only Stop Sharing is offered, so a second share cannot start
        // from this menu.
        if (manager.isScreenSharingStarted() || manager.isFilePresenting() || manager.isCoBrowsing()) {
            menu.getMenu().add(0, R.id.meet_menu_stop_sharing, 0, R.string.Stop_Sharing);
        } else {
            menu.getMenu().add(0, R.id.meet_menu_share_screen, 0, R.string.Share_Screen);
            menu.getMenu().add(0, R.id.meet_menu_present_file, 0, R.string.Present_a_File);
            menu.getMenu().add(0, R.id.meet_menu_web_page, 0, R.string.Web_Page);
            menu.getMenu().add(0, R.id.meet_menu_whiteboard, 0, R.string.Whiteboard);
            menu.getMenu().add(0, R.id.meet_menu_cobrowse, 0, R.string.Co_browse);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every item is handled, so the click is always reported as consumed.
                onShareAction(item.getItemId());
                return true;
            }
        });
        menu.show();
    }

    private void onShareAction(int action) {
        if (action == R.id.meet_menu_share_screen) {
            // Asks the system for screen capture consent; the reply arrives in onActivityResult
            // under REQUEST_SCREEN_SHARE.
            MediaProjectionManager projection = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projection.createScreenCaptureIntent(), REQUEST_SCREEN_SHARE);
        } else if (action == R.id.meet_menu_present_file) {
            // Any openable file type can be picked; its Uri comes back under REQUEST_PRESENT_FILE.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PRESENT_FILE);
        } else if (action == R.id.meet_menu_web_page) {
            final EditText url = new EditText(getContext());
            url.setId(R.id.meet_web_page_url);
            new AlertDialog.Builder(getContext()).setTitle(R.string.Web_Page).setView(url)
                    .setPositiveButton(R.string.OK, (dialog, which) -> {
                        // The trimmed text is passed as both arguments, and an empty entry is
                        // passed on as it is. mMeetController must also implement
                        // FileShareCallback, or the cast throws ClassCastException.
                        String page = url.getText().toString().trim();
                        ((FileShareCallback) mMeetController).shareWebContent(page, page);
                        refreshControls();
                    }).setNegativeButton(R.string.Cancel, null).show();
        } else if (action == R.id.meet_menu_whiteboard) {
            ((FileShareCallback) mMeetController).startWhiteBoard(getString(R.string.Whiteboard));
        } else if (action == R.id.meet_menu_cobrowse) {
            // Co-browse starts from a separate screen hosting StartCoBrowseFragment. The refresh
            // in onResume picks up the new state when this screen returns.
            FragmentLauncher.launch(getActivity(), MXStackActivity.class, StartCoBrowseFragment.class.getName(), null, null);
        } else if (action == R.id.meet_menu_stop_sharing) {
            if (LiveMeetManager.getInstance().isCoBrowsing()) {
                mMeetController.muteAll3(); // stops the co-browse
            } else {
                // true stops the screen share, false the file presenting
                mMeetController.setVideoMuted(LiveMeetManager.getInstance().isScreenSharingStarted());
            }
        }
        // Redrawn after every choice. The dialog and activity paths refresh again when their
        // results arrive.
        refreshControls();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled consent or pick, or a missing presenter, changes nothing.
        if (resultCode != Activity.RESULT_OK || mMeetController == null) {
            return;
        }
        if (requestCode == REQUEST_SCREEN_SHARE) {
            // the service keeps the app in the foreground with the capture permission while the screen is shared
            getContext().startService(new Intent(getContext(), ScreenShareService.class)
                    .putExtra("result_code", resultCode).putExtra("data", data));
            // The consent result also goes to the presenter, after the service has been started
            // with it.
            mMeetController.onEvent(data);
        } else if (requestCode == REQUEST_PRESENT_FILE && data != null) {
            // The picked file's Uri is shared; a reply without data skips this branch.
            mMeetController.shareFile(data.getData());
        }
        refreshControls();
    }

    /** Joins the meet's audio unmuted when not on it; else mutes or unmutes me. */
    private void toggleAudio() {
        if (!LiveMeetManager.getInstance().isAudioEnabled()) {
            mMeetController.setAudioMuted(false);
        } else if (mMeetController.isAudioMuted()) {
            mMeetController.unmuteMyself();
        } else {
            mMeetController.muteMyself();
        }
    }

    /** Turns my camera (the front one) on, or off. */
    private void toggleVideo() {
        // The camera state is read from my roster entry in the manager, not from the presenter.
        if (isMyVideoOn()) {
            mMeetController.turnOffVideo();
        } else {
            mMeetController.setLayout(0);
        }
    }

    private static boolean isMyVideoOn() {
        // No roster entry for me counts as video off, so the button offers Start Video.
        CoBrowseTab me = LiveMeetManager.getInstance().getMyRoster();
        return me != null && me.getVideoStatus() == Participant.VideoStatus.On;
    }

    /** Leaves the meet and the screen. */
    protected void endMeet() {
        if (mMeetController != null) {
            // quitLiveMeet still runs when there is no presenter.
            mMeetController.leaveMeet();
        }
        quitLiveMeet();
    }

    protected void finishActivity() {
        Activity activity = getActivity();
        // The call may come after the fragment has left its activity; then nothing is finished.
        if (activity != null) {
            activity.finish();
        }
    }

    /** The fragment manager of the panels in meet_control_container. */
    protected FragmentManager getRetainedChildFragmentManager() {
        // The same child manager that showSharingPage uses for meet_share_container.
        return getChildFragmentManager();
    }

    protected void setTitle(String title) {
        // Calls before onViewCreated are dropped; the title is not kept for later.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void toast(String message) {
        // A detached fragment or an empty message shows nothing; showAudioError relies on this for
        // a null error.
        if (getContext() != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows my audio and video state and the roster count as the meet now has them. */
    protected void refreshControls() {
        // Before onViewCreated the views are null, so presenter callbacks that arrive early do
        // nothing.
        if (audioButton == null) {
            return;
        }
        LiveMeetManager manager = LiveMeetManager.getInstance();
        // For example, audio joined and muted shows Unmute, while audio not joined shows Join
        // Audio whatever the mute flag says.
        if (!manager.isAudioEnabled()) {
            audioButton.setText(R.string.Join_Audio);
        } else {
            audioButton.setText(manager.isAudioMuted() ? R.string.Unmute : R.string.Mute);
        }
        videoButton.setText(isMyVideoOn() ? R.string.Stop_Video : R.string.Start_Video);
        List<Participant> participants = manager.getParticipants();
        // A null participant list counts as 0, which still goes through the plural lookup for
        // zero.
        int count = participants == null ? 0 : participants.size();
        countView.setText(getResources().getQuantityString(R.plurals.meet_participant_count, count, count));
        AnnotationManager screenShare = manager.getScreenShare();
        // The listener moves only when the manager returns a different screen share object, so
        // repeated refreshes never register it twice.
        if (screenShare != listenedScreenShare) {
            if (listenedScreenShare != null) {
                listenedScreenShare.removeListener(this);
            }
            if (screenShare != null) {
                screenShare.addListener(this);
            }
            listenedScreenShare = screenShare;
        }
        // Co-browse wins over a paused screen share, which wins over an active screen or file
        // share; with none of these, the sharing page is removed. For example, a paused screen
        // share with no co-browse shows ScreenSharePauseFragment.
        showSharingPage(manager.getCoBrowse() != null ? CobrowseFragment.class
                : screenShare != null && screenShare.isPaused() ? ScreenSharePauseFragment.class
                : manager.isScreenSharingStarted() || manager.isFilePresenting() ? MeetFragment2.class : null);
    }

    /**
     * While a screen or a file is shared, the sharing page and its annotation toolbar stand in
     * meet_share_container (a paused screen share: its placeholder); while a page is co-browsed (its session joined), the co-browse page
     * with its tools.
     */
    private void showSharingPage(Class<? extends android.support.v4.app.Fragment> page) {
        FragmentManager fm = getChildFragmentManager();
        // After a recreation the field is empty, but the child manager may still hold the
        // fragment, so it is looked up.
        if (sharingPage == null) {
            sharingPage = fm.findFragmentById(R.id.meet_share_container);
        }
        // Compared by exact class; a different page class, or null, removes the current page.
        if (sharingPage != null && sharingPage.getClass() != page) {
            // commitNow applies the removal at once, so the add below sees an empty container.
            // AllowingStateLoss lets it run even after state has been saved.
            fm.beginTransaction().remove(sharingPage).commitNowAllowingStateLoss();
            sharingPage = null;
        }
        if (page != null && sharingPage == null) {
            sharingPage = android.support.v4.app.Fragment.instantiate(getContext(), page.getName());
            // Only LiveMeetPageFragment pages get this fragment as host, which answers their
            // getCurrentPage.
            if (sharingPage instanceof LiveMeetPageFragment) {
                ((LiveMeetPageFragment) sharingPage).setPageHost(this);
            }
            // Added right away, so the next refresh finds it in sharingPage and leaves it alone
            // while the page class stays the same.
            fm.beginTransaction().add(R.id.meet_share_container, sharingPage).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void showTitle(String name) {
        setTitle(name);
    }

    @Override
    public void setOrgId(String orgId) {
        // The argument is not read; the controls are redrawn from the manager.
        refreshControls();
    }

    @Override
    public void showParticipantCount(int count) {
        // The count passed in is ignored; refreshControls reads it from the manager's participant
        // list.
        refreshControls();
    }

    @Override
    public void updateHighlight(boolean enable, RectF bounds) {
        // The highlight bounds are not drawn here; only the controls are redrawn.
        refreshControls();
    }

    @Override
    public void showRetry() {
        refreshControls();
    }

    @Override
    public void showVideo(MeetError e) {
        refreshControls();
    }

    @Override
    public void onVideoTrack(MeetError e) {
        refreshControls();
    }

    @Override
    public void showRemoteVideo(MeetError e) {
        refreshControls();
    }

    @Override
    public void showLoading() {
        refreshControls();
    }

    @Override
    public void showSwitchCamera() {
        refreshControls();
    }

    @Override
    public void showToast(String message, int duration) {
        // The duration is ignored; every toast here is short.
        toast(message);
    }

    @Override
    public void showCameraMuted(boolean muted) {
        refreshControls();
    }

    @Override
    public void showWarning(int code, String message) {
        // The code is dropped; only the message becomes a toast, and an empty message shows
        // nothing.
        toast(message);
    }

    @Override
    public void showSettings() {
        refreshControls();
    }

    @Override
    public void showShareSheet() {
        refreshControls();
    }

    @Override
    public void showMeetingEnded() {
        refreshControls();
    }

    @Override
    public void showJoinFailed() {
        refreshControls();
    }

    @Override
    public void showRecordingStopped() {
        refreshControls();
    }

    @Override
    public void showRecordingStarted() {
        refreshControls();
    }

    @Override
    public void showPasscodeError(String message) {
        // the other party of a call, by name
        setTitle(message);
    }

    @Override
    public void hideKeyboard() {
        refreshControls();
    }

    @Override
    public void showLeaveConfirm() {
        refreshControls();
    }

    @Override
    public void setSpeakerState(boolean speaker) {
        refreshControls();
    }

    @Override
    public void setUnreadCount(int count) {
        refreshControls();
    }

    @Override
    public void showMessage(int code, String message) {
        toast(message);
    }

    @Override
    public void showNotice(int code, String message) {
        toast(message);
    }

    @Override
    public void showPayload(Object payload) {
        refreshControls();
    }

    @Override
    public void showEvent(Object event) {
        refreshControls();
    }

    @Override
    public void showMeetingInfo(CoBrowseTab meeting) {
        refreshControls();
    }

    @Override
    public void showRetryButton() {
        refreshControls();
    }

    @Override
    public void hideRetryButton() {
        refreshControls();
    }

    @Override
    public void setAudioState(boolean mute) {
        refreshControls();
        getActivity().invalidateOptionsMenu(); // whether I may record
    }

    @Override
    public void setCameraState(boolean mute) {
        refreshControls();
    }

    @Override
    public void drawAnnotation(RectF bounds, AnnotationTool tool, boolean pen) {
        refreshControls();
    }

    @Override
    public void setVideoVisible(boolean enabled) {
        refreshControls();
    }

    @Override
    public void showCredentials(String userId, String sessionKey) {
        refreshControls();
    }

    @Override
    public void setRecordingState(SessionProvider.RecordingState state) {
        refreshControls();
        // The recording item's label depends on this state, so the menu is rebuilt.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void hideParticipantAdded() {
        refreshControls();
    }

    @Override
    public void setToolbarState(boolean host, boolean hasPasscode, boolean inMeeting) {
        refreshControls();
    }

    @Override
    public void showHostInfo(CoBrowseTab meeting) {
        refreshControls();
    }

    /** The participant list's Call using Internet Audio (event 4097): joins the meet's audio, as Join Audio does. */
    @Override
    public void showPermissionDenied() {
        if (mMeetController != null && !LiveMeetManager.getInstance().isAudioEnabled()) {
            // Joins only while audio is off, so a repeated event leaves the current mute state
            // alone.
            mMeetController.setAudioMuted(false);
        }
        refreshControls();
    }

    @Override
    public void showHostName(String name) {
        // Before the fragment has an activity, the name is always shown.
        if (getActivity() == null || !getActivity().getIntent().hasExtra("call_peer_user")) {
            setTitle(name); // a call's screen (call_peer_user) keeps its peer's name, shown by showPasscodeError: the one called, or the host of a ring
        }
    }

    @Override
    public void showPasswordPrompt() {
        refreshControls();
    }

    @Override
    public void showJoinedNotice() {
        refreshControls();
    }

    @Override
    public void showOnlineState() {
        refreshControls();
    }

    @Override
    public void hideAlert() {
        refreshControls();
    }

    @Override
    public void setChatBadge(int count) throws ChatBadgeException {
        // A negative count throws ChatBadgeException; any other count is accepted, and nothing is
        // drawn.
        if (count < 0) {
            throw new ChatBadgeException("negative count " + count);
        }
    }

    @Override
    public void showWaiting() {
        refreshControls();
    }

    @Override
    public void showParticipant(UserBinder user, Folder folder) {
        refreshControls();
    }

    @Override
    public void clearChat() {
        refreshControls();
    }

    @Override
    public void hideHostControls() {
        refreshControls();
    }

    @Override
    public void showHostControls() {
        refreshControls();
    }

    @Override
    public void setShareEnabled(boolean enabled) {
        refreshControls();
    }

    @Override
    public void showRecordingStopEnabled(boolean enabled) {
        refreshControls();
    }

    @Override
    public void setControlsEnabled(boolean enabled, boolean hasPasscode) {
        refreshControls();
    }

    @Override
    public void showEndedDialog() {
        refreshControls();
    }

    @Override
    public void hideParticipants() {
        refreshControls();
    }

    @Override
    public void hideNotice() {
        refreshControls();
    }

    @Override
    public void showAlert(int code, String message) {
        toast(message);
    }

    @Override
    public void showError(int code, String message) {
        toast(message);
    }

    @Override
    public void dismiss() {
        // Finishes the whole host activity, not only this fragment; finishMeet does the same.
        finishActivity();
    }

    @Override
    public void hideToolbar() {
        refreshControls();
    }

    @Override
    public void showParticipantAdded() {
        refreshControls();
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        // A call state change shows only through the redrawn controls.
        refreshControls();
    }

    @Override
    public void showReconnecting() {
        refreshControls();
    }

    @Override
    public void showReady() {
        refreshControls();
    }

    @Override
    public void showScreenShareStopped() {
        refreshControls();
    }

    @Override
    public void showVideoPreview() {
        refreshControls();
    }

    @Override
    public void showError(String message) {
        toast(message);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        refreshControls();
    }

    @Override
    public void showOnlineState(String name, int presence) {
        // The name and presence are not read here.
        refreshControls();
    }

    @Override
    public void showGettingStarted() {
        refreshControls();
    }

    @Override
    public void setShareMode(int mode) {
        refreshControls();
    }

    @Override
    public void showShareError(int code, String message) {
        // Share errors reach the user only as a toast; the share menu is rebuilt from the manager
        // the next time it opens.
        toast(message);
    }

    @Override
    public void showAttachmentLimit() {
        // A fixed string resource, unlike most toasts here, which show text passed in by the
        // presenter.
        toast(getString(R.string.Meet_attachment_limit));
    }

    @Override
    public void showAudioError(MeetError error) {
        // A null error gives a null message, which toast drops; the controls are still redrawn.
        toast(error == null ? null : error.getMessage());
        refreshControls();
    }

    @Override
    public void setAudioConnected(boolean connected) {
        refreshControls();
    }

    @Override
    public void setSpeakerphone(boolean on) {
        refreshControls();
    }

    @Override
    public void showPresenter(CoBrowseTab presenter) {
        refreshControls();
    }

    @Override
    public void showBroadcastState(boolean broadcasting) {
        refreshControls();
    }

    @Override
    public void showShareStarted() {
        refreshControls();
    }

    @Override
    public void showShareStopped() {
        refreshControls();
    }

    @Override
    public void hideLoading() {
        refreshControls();
    }

    @Override
    public void onRemoteVideo(MeetError error) {
        refreshControls();
    }

    @Override
    public void showCameraSwitch() {
        refreshControls();
    }

    @Override
    public void showBlocked() {
        refreshControls();
    }

    @Override
    public void finishMeet() {
        // Same as dismiss: the host activity is finished if there is one.
        finishActivity();
    }

    @Override
    public void showErrorMessage(int code, String message) {
        toast(message);
    }

    @Override
    public void showLeaveError(int code, String message) {
        // As with the other error callbacks, the code is dropped and the message is shown as a
        // toast.
        toast(message);
    }

    @Override
    public void showMessage(int message) {
        // The int is a string resource id, resolved here before the toast.
        toast(getString(message));
    }

    @Override
    public void showFileSharing(String meetUrl) {
        refreshControls();
    }

    @Override
    public void showParticipantsList() {
        refreshControls();
    }

    @Override
    public void drawListener(String controllerId, String name) {
        // The controller id and name are not read; only the controls are redrawn.
        refreshControls();
    }
}
