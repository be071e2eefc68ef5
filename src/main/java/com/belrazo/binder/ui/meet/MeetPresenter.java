package com.belrazo.binder.ui.meet;

import android.net.Uri;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.common.callback.ViewCallbacks;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SessionManager;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.share.ScreenShare;

import java.util.List;

/**
 * Presenter contract for the meeting screen. It drives a MeetView, and its Presenter
 * initialization argument is Void, so nothing is passed in at init.
 */
public interface MeetPresenter<T> extends Presenter<MeetView, Void> {
    /**
     * Returns nothing, so the loaded state is known only once the callback fires. Callers must not
     * read members right after this call returns.
     */
    void loadMembers(CompletionCallback<Void> callback);

    List<Actor> getParticipants();

    void addMember(SessionManager manager, Member member);

    void showParticipantsList();

    UserBinder getMeeting();

    boolean isHost();

    void setHostName(final String name);

    void setLayout(int orientation);

    void requestScreenShare();

    void stopScreenShareUi();

    ScreenShare.State getShareState();

    boolean isLoading();

    void updateTitle(String title);

    boolean isMeetingStarted();

    boolean isAudioMuted();

    void setAudioMuted(boolean mute);

    boolean isScreenSharing();

    boolean isVideoEnabled();

    void endMeeting();

    void showParticipants();

    void bindCallback(ViewCallbacks.BindCallback bindCallback);

    void refreshUi();

    void sendMessage(ViewCallbacks.Message message, String input);

    void setVideoMuted(boolean mute);

    /**
     * Stores the same user id and session key pair that joinWithPassword takes.
     */
    void saveCredentials(String userId, String sessionKey);

    void joinMeeting();

    void joinWithPassword(String userId, String sessionKey);

    void retryConnect();

    void startAudio();

    void muteAll3();

    boolean isPasswordRequired();

    boolean isConnected();

    CoBrowseTab getMeetingInfo();

    void sendChatMessage(String message);

    void toggleVideo();

    void startRecording();

    void handleEvent(Object event);

    void sendFilesToChat(String body, List<File2> files2);

    void hangUp();

    void dismissDialog();

    void shareFile(Uri data);

    boolean isSpeakerOn();

    boolean isInMeeting();

    boolean isRecording();

    /**
     * Completion arrives through the callback, as with loadMembers.
     */
    void loadRecordings(CompletionCallback<Void> completionCallback);

    boolean isLocked();

    void clearState();
}
