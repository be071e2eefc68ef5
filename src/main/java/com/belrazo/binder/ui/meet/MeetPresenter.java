/*
 * Declares the operations a meeting screen's presenter offers to its MeetView. These cover loading
 * members and recordings, and reporting meeting, audio, video, recording and connection state.
 * They also cover changing mute, video and speaker settings, sending chat messages and files, and
 * joining, leaving or ending the meeting. The Presenter type arguments fix the view to MeetView
 * and the init data to Void.
 */
package com.belrazo.binder.ui.meet;

import android.net.Uri;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.common.share.ShareData;
import com.belrazo.binder.common.video.VideoPicker;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.AgentFolder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.session.MeetSession;

import java.util.List;

public interface MeetPresenter<T> extends Presenter<MeetView, Void> {
    /**
     * Completion is reported through the callback rather than a return value; with Void as its
     * type, the result carries no data.
     */
    void loadMembers(CompletionCallback<Void> callback);

    List<Actor> getTeams();

    void addMember(Agent member, AgentFolder role);

    UserBinder getMeeting();

    boolean isHost();

    /**
     * orientation is a plain int, and this interface does not fix its allowed values.
     */
    void setLayout(int orientation);

    MeetSession.RecordingStatus getShareState();

    boolean isLoading();

    void updateTitle(String title);

    boolean isMeetingStarted();

    boolean isAudioMuted();

    void setAudioMuted(boolean mute);

    boolean isScreenSharing();

    boolean isMediaJoined();

    void endMeeting();

    void showParticipants();

    void bindCallback(VideoPicker.VideoInfo result);

    void refreshUi();

    void sendMessage(ShareData.WebNote webNote, String strFilePath);

    void setVideoMuted(boolean mute);

    /**
     * Presents a web note: the first argument is its address, the second its title.
     */
    void saveCredentials(String userId, String sessionKey);

    void joinMeeting();

    void retryConnect();

    void startAudio();

    void muteAll3();

    boolean isPasswordRequired();

    boolean isConnected();

    CoBrowseTab getMeetingInfo();

    void sendChatMessage(String message);

    void toggleVideo();

    void onEvent(Object event);

    void sendFilesToChat(String strMessage, List<BinderFile> files);

    void hangUp();

    void dismissDialog();

    void shareFile(Uri data);

    boolean isSpeakerOn();

    boolean isInMeeting();

    boolean isRecording();

    void loadRecordings(CompletionCallback<Void> completionCallback);

    boolean isLocked();

    /**
     * Void has no instances, so callers can pass only null.
     */
    void init(Void data);

    void leaveMeet();

    void turnOffVideo();

    void rejoinAudio();

    void muteMyself();

    void unmuteMyself();
}
