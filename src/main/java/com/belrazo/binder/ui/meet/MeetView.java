/*
 * Lists the calls a meet presenter makes to update the meeting screen. These cover titles and host
 * details, loading, retry and error states, audio, camera and speaker state, recording and
 * screen-share status, chat badges, participants, annotations and the toolbar. It extends BaseView
 * and ViewHelper.Listener, so an implementation must also supply their methods. Several names are
 * overloaded with different parameters, and setChatBadge is the only method that declares a
 * checked exception.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.util.ViewHelper;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.sdk2.meet.model.CallState;

public interface MeetView extends BaseView, ViewHelper.Listener {
    void showTitle(String name);

    void setOrgId(String orgId);

    void showParticipantCount(int count);

    void updateHighlight(boolean enable, RectF bounds);

    void showRetry();

    void showVideo(MeetError e);

    void onVideoTrack(MeetError e);

    void showRemoteVideo(MeetError e);

    void showLoading();

    void showSwitchCamera();

    void showToast(String message, int duration);

    void showCameraMuted(boolean muted);

    void showWarning(int code, String message);

    void showSettings();

    void showShareSheet();

    void showMeetingEnded();

    void showJoinFailed();

    void showRecordingStopped();

    void showRecordingStarted();

    void showPasscodeError(String message);

    void hideKeyboard();

    void showLeaveConfirm();

    void setSpeakerState(boolean speaker);

    void setUnreadCount(int count);

    /**
     * Overloaded with showMessage(int): a call with a single int argument resolves to that form,
     * and implementations must supply both.
     */
    void showMessage(int code, String message);

    void showNotice(int code, String message);

    void showPayload(Object payload);

    void showEvent(Object event);

    void showMeetingInfo(CoBrowseTab meeting);

    void showRetryButton();

    void hideRetryButton();

    void setAudioState(boolean mute);

    void setCameraState(boolean mute);

    void drawAnnotation(RectF bounds, AnnotationTool tool, boolean pen);

    void setVideoVisible(boolean enabled);

    void showCredentials(String userId, String sessionKey);

    void setRecordingState(SessionProvider.RecordingState state);

    void hideParticipantAdded();

    void setToolbarState(boolean host, boolean hasPasscode, boolean inMeeting);

    void showHostInfo(CoBrowseTab meeting);

    void showPermissionDenied();

    void showHostName(String name);

    void showPasswordPrompt();

    void showJoinedNotice();

    void showOnlineState();

    void hideAlert();

    /**
     * ChatBadgeException is checked, so every caller must catch it or declare it.
     */
    void setChatBadge(int count) throws ChatBadgeException;

    void showWaiting();

    void showParticipant(UserBinder user, Folder folder);

    void clearChat();

    void hideHostControls();

    void showHostControls();

    void setShareEnabled(boolean enabled);

    void showRecordingStopEnabled(boolean enabled);

    /**
     * Has a one-argument overload, setControlsEnabled(boolean); passing a second boolean selects
     * this form.
     */
    void setControlsEnabled(boolean enabled, boolean hasPasscode);

    void showEndedDialog();

    void hideParticipants();

    void hideNotice();

    void showAlert(int code, String message);

    /**
     * showError(int, String) and showError(String) are separate methods, and which one runs
     * depends on whether a code is passed.
     */
    void showError(int code, String message);

    void dismiss();

    void hideToolbar();

    void showParticipantAdded();

    void onCallStateChanged(CallState callState);

    void showReconnecting();

    void showReady();

    void showScreenShareStopped();

    void showVideoPreview();


    void showError(String message);

    void setControlsEnabled(boolean enabled);

    /**
     * Overloads the no-argument showOnlineState; presence is a plain int whose values this
     * interface does not define.
     */
    void showOnlineState(String name, int presence);

    void showGettingStarted();

    void setShareMode(int mode);

    void showShareError(int code, String message);

    void showAttachmentLimit();

    void showAudioError(MeetError error);

    void setAudioConnected(boolean connected);

    void setSpeakerphone(boolean on);

    void showPresenter(CoBrowseTab presenter);

    void showBroadcastState(boolean broadcasting);

    void showShareStarted();

    void showShareStopped();

    void hideLoading();

    void onRemoteVideo(MeetError error);

    void showCameraSwitch();

    void showBlocked();

    void finishMeet();

    void showErrorMessage(int code, String message);

    void showLeaveError(int code, String message);

    void showMessage(int message);

    void showFileSharing(String meetUrl);

    void showParticipantsList();

    void drawListener(String controllerId, String name);

    /**
     * Because it is nested in an interface, this class is implicitly public and static, so it can
     * be created without a MeetView instance.
     */
    class ChatBadgeException extends Exception {
        public ChatBadgeException(String message) {
            super(message);
        }
    }
}
