/*
 * Drives the live meeting screen: it turns MeetView requests into calls on the LiveMeetManager
 * singleton, and an optional CallSession, and turns the results and EventBus events back into view
 * updates. Most asynchronous operations show progress, then in their callbacks hide it and report
 * any error code, checking view for null because the view may detach before a result arrives. init
 * registers for events and creates the interactors, attachView stores the view and wires the team
 * listeners, detachView clears view, and cleanup unregisters. attachView needs init to have run
 * first, because it uses teamInteractor without a null check.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import org.apache.commons.lang3.StringUtils;

import com.belrazo.binder.base.SyncResult;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.common.event.MeetEvent;
import com.belrazo.binder.common.share.ShareData;
import com.belrazo.binder.common.video.VideoPicker;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.CoBrowseTab;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.AgentFolder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderContentInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ChatInteractor;
import com.belrazo.binder.model.interactor.ChatInteractorImpl;
import com.belrazo.binder.model.interactor.ImageUploaderImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.settings.BinderConfig;
import com.belrazo.binder.sdk.MeetListeners;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.common.CallManager;
import com.belrazo.binder.ui.call.events.CallEvents;
import com.belrazo.binder.ui.call.uc.CallUpdates;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.files.FileShareCallback;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.mepsdk.util.InviteUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.core.CoreSession;
import com.belrazo.core.BelrazoCore;
import com.belrazo.meetsdk.screenshare.AnnotationManager;
import com.belrazo.isdk.util.TextUtils2;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.session.SessionProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * Live meeting presenter
 */
public class MeetPresenter2 implements MeetPresenter<MeetView>, FileShareCallback, BinderInteractor.MembersListener {
    /**
     * Log tag used by most log calls here; a few failure logs use a literal tag instead. It is
     * assigned once in the static initializer.
     */
    private static final String TAG;
    /**
     * Null when built with the no-argument constructor. That is the meet-only mode: updateTitle,
     * retryConnect, countParticipants and the call branches of attachView and inviteContacts then
     * do nothing, and leaveMeet leaves the meet instead of hanging up.
     */
    private final CallSession callSession;
    /**
     * Appended to by inviteContacts with each non-empty unique id of the invited contacts; entries
     * build up across calls and duplicates are kept.
     */
    private List<String> selectedUniqueIds = new ArrayList<>();
    /**
     * Holds the last page-element list delivered to the fetch callback in subscribeElements. It is
     * an AtomicReference because that callback sets it and subscribeElements reads it.
     */
    private AtomicReference<List<PageElement>> elements = new AtomicReference<>();
    private MeetView view;
    private Foreground foreground;
    /**
     * Created in init and used there only for deleteChatContent on the meet binder;
     * shareScreenshot makes its own ChatInteractorImpl instead of reusing this one.
     */
    private ChatInteractorImpl binderInteractor;
    /**
     * Created in init, given listeners and a team sync in attachView, and released and set to null
     * in cleanup, so any use after cleanup throws a NullPointerException.
     */
    private BinderInteractorImpl teamInteractor;

    /**
     * Team actors added to the binder members when countTotalMembers runs with teams enabled.
     * onTeamsAdded and onTeamsRemoved change it in place, and subscribeTeams replaces the
     * reference with the list it receives.
     */
    private List<Actor> teams = new ArrayList<>();
    /**
     * Read once in init from the user capabilities; it decides whether attachView registers this
     * presenter as members listener and whether a team flag change re-subscribes teams.
     */
    private boolean teamsSubscribed = false;

    /**
     * One shared listener instance, so the addListener calls in attachView and on event 1794 and
     * the removeListener call on 1795 all refer to the same object. It forwards undo, redo and
     * attachment state to the toolbar only while a view is attached.
     */
    private final AnnotationManager.ToolbarStateListener meetStateListener = new AnnotationManager.ToolbarStateListener() {

        @Override
        public void onToolbarStateChanged(boolean canUndo, boolean canRedo, boolean attachmentEnable) {
            if (view != null) {
                view.setToolbarState(canUndo, canRedo, attachmentEnable);
            }
        }
    };

    static {
        TAG = "e0";
    }

    public MeetPresenter2() {
        // Delegates with a null session, which puts the presenter in meet-only mode.
        this(null);
    }

    public MeetPresenter2(CallSession callSession) {
        this.callSession = callSession;
    }

    @Override
    public void init(Void aVoid) {
        // Registering here delivers any sticky MeetEvent at once; if init runs before attachView,
        // the handler finds view null and that event has no visible effect.
        EventBusHelper.register(this);
        this.foreground = Foreground.getInstance();

        binderInteractor = new ChatInteractorImpl();
        // A missing meet binder is only logged; init still creates both interactors and reads the
        // team capability.
        if (LiveMeetManager.getInstance().getBinder() != null) {
            binderInteractor.deleteChatContent(LiveMeetManager.getInstance().getBinder());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }

        // This is a snapshot. A later change of the capability is not re-read here, and
        // onTeamFlagChanged in attachView tests this same stored value.
        teamsSubscribed = SessionManager.getInstance().getUserCaps().isTeamEnabled();
        teamInteractor = new BinderInteractorImpl();
    }

    @Override
    public void setVideoMuted(boolean mute) {
        // Does nothing but log when no meet is in progress. With mute true it quits the screen
        // share and shows settings on success; with mute false it quits the file share and shows
        // the meeting-ended state. Only the screen-share failure with error code 519 gets a
        // message; any other failure just hides the progress.
        if ((LiveMeetManager.getInstance()).isMeetInProgress()) {
            if (view != null) {
                view.showProgress();
            }
            if (mute) {
                (LiveMeetManager.getInstance()).quitScreenShare(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (view != null) {
                            view.hideProgress();
                            view.showSettings();
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "stopFileShare(), code={}, message={}", error.getCode(), error.getMessage());
                        if (view != null) {
                            view.hideProgress();
                            if (519 == error.getCode()) {
                                view.showError(AppContext.getString(R.string.You_Cant_Stop_The_Screen_Sharing_As_You_Are_Not_Host));
                            }
                        }
                    }
                });
            } else {

                (LiveMeetManager.getInstance()).quitFileShare(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {

                        if (view != null) {
                            view.hideProgress();
                            view.showMeetingEnded();
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            }

        } else {
            Log.w(TAG, "stopSharing(), meet not in progress!");
        }
    }

    @Override
    public boolean isAudioMuted() {
        return (LiveMeetManager.getInstance()).isAudioMuted();
    }

    @Override
    public void setAudioMuted(final boolean muteAtStart) {

        // forceLeave decides whether the meet is queried first. When it is already true, or this
        // participant is a broadcaster, audio is joined at once with the given flag. Otherwise the
        // flag is set to true before the query, so a later call skips the query.
        Log.i(TAG, "joinAudioConf: mIsMuteAtFirstTime = {}", (LiveMeetManager.getInstance()).forceLeave);
        if ((LiveMeetManager.getInstance()).forceLeave || (LiveMeetManager.getInstance()).getMyRoster().isBroadcaster()) {
            joinAudio(muteAtStart);
        } else {
            (LiveMeetManager.getInstance()).forceLeave = true;
            // Both branches work the same way and differ only in how the meet is fetched:
            // queryMeet by meet id when the chat client is linked, getMeetObj otherwise. The final
            // mute flag is hasMuteParticipantOn OR muteAtStart. Example: muteAtStart false with
            // mute-participants on joins muted; if the query fails, muteAtStart alone is used.
            if (ChatClientInternal.isLinked()) {
                LiveMeetManager.getInstance().queryMeet((LiveMeetManager.getInstance()).getMeetId(), true, new Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        Log.i(TAG, "queryMeet: onCompleted");
                        boolean muteNew = new MeetImpl(userBinder).hasMuteParticipantOn() || muteAtStart;
                        joinAudio(muteNew);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "queryMeet: errorCode={}, message={}", errorCode, errorMsg);
                        joinAudio(muteAtStart);
                    }
                });
            } else {
                (LiveMeetManager.getInstance()).getMeetObj(new Callback<Meet>() {
                    @Override
                    public void onCompleted(Meet meetObj) {
                        Log.i(TAG, "getMeetObj: onCompleted");
                        // The cast throws ClassCastException if the manager returns a Meet that is
                        // not a MeetImpl.
                        MeetImpl sdk2Meet = (MeetImpl) meetObj;
                        boolean muteNew = sdk2Meet.hasMuteParticipantOn() || muteAtStart;
                        joinAudio(muteNew);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "getMeetObj: errorCode={}, message={}", errorCode, errorMsg);
                        joinAudio(muteAtStart);
                    }
                });
            }
        }
    }

    private void joinAudio(boolean isMuted) {
        // Shows the ready state before joining. The callback overrides only failure and
        // already-joined, and both return the view to showGettingStarted; on failure the error is
        // also passed to showVideo.
        Log.i(TAG, "joinAudio: isMuted = {}", isMuted);
        if (view != null) {
            view.showReady();
        }
        (LiveMeetManager.getInstance()).joinAudioWithVoip(isMuted, true, new LiveMeetManager.VoipCallback() {
            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.showGettingStarted();
                    view.showVideo(error);
                }
            }

            @Override
            public void onAlreadyJoined() {
                if (view != null) {
                    view.showGettingStarted();
                }
            }
        });
    }

    @Override
    public void toggleVideo() {
        // Starts sharing existing files. On success the view is put into share mode 2; on failure
        // the code and message go to showShareError.
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).startShareExistedFiles(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    view.setShareMode(2);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showShareError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void startAudio() {
        (LiveMeetManager.getInstance()).joinSession(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "lock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "Lock Meet(), code={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void loadMembers(final CompletionCallback<Void> callback) {
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).forceEndShareByHost(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (view != null) {
                    view.hideProgress();
                    view.showSettings();
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {

                if (view != null) {
                    view.hideProgress();
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    @Override
    public void muteAll3() {
        // Uses the static isMeetInProgress, while other methods call it through getInstance. A
        // failed quitCoBrowse is logged at debug level and only hides the progress.
        if (LiveMeetManager.isMeetInProgress()) {
            if (view != null) {
                view.showProgress();
            }
            (LiveMeetManager.getInstance()).quitCoBrowse(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.d(TAG, "stop co-browse failed, code={}, msg={}", error.getCode(), error.getMessage());
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            Log.w(TAG, "stop co-browse canceled, meet not in progress!");
        }
    }

    @Override
    public void showParticipants() {
        (LiveMeetManager.getInstance()).stopPresenter(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "unlock meet success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "unLock Meet(), code={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void hangUp() {
        Log.i(TAG, "muteAll()");
        (LiveMeetManager.getInstance()).muteAll(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.showMessage(R.string.Muted_Successfully);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.showMessage(R.string.Failed_to_Mute);
                }
            }
        });
    }

    @Override
    public void endMeeting() {

        // Moves the recording forward from whatever state it is in: PAUSED becomes RESUMED,
        // STARTED is left alone, and any other value, including null, is set to STARTED. Example:
        // a recording that was never started goes to STARTED on the first call and is left alone
        // on the second.
        com.belrazo.meetsdk.session.MeetSession.RecordingStatus state = getShareState();
        if (state == com.belrazo.meetsdk.session.MeetSession.RecordingStatus.PAUSED) {
            (LiveMeetManager.getInstance()).setRecordingStatus(com.belrazo.meetsdk.session.MeetSession.RecordingStatus.RESUMED);
        } else if (state != com.belrazo.meetsdk.session.MeetSession.RecordingStatus.STARTED) {
            (LiveMeetManager.getInstance()).setRecordingStatus(com.belrazo.meetsdk.session.MeetSession.RecordingStatus.STARTED);
        }
    }

    @Override
    public void addMember(Agent member, AgentFolder role) {
        // Both arguments are needed. If either is null, a fixed error text is shown and nothing is
        // shared, so no progress is left on screen.
        if (member != null && role != null) {
            if (view != null) {
                view.showProgress();
            }
            (LiveMeetManager.getInstance()).startShareAgentFiles(member, role, new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {

                    if (view != null) {
                        view.hideProgress();
                        view.showShareError(error.getCode(), error.getMessage());
                    }
                }
            });
        } else {
            if (view != null) {
                view.showError("Share Agent Files Failed!");
            }
        }
    }

    @Override
    public void dismissDialog() {
        (LiveMeetManager.getInstance()).setRecordingStatus(com.belrazo.meetsdk.session.MeetSession.RecordingStatus.PAUSED);
    }

    @Override
    public void saveCredentials(String strFileName, String strFilePath) {
        // Only the name is checked; an empty path is still passed to startShareWebNote. An empty
        // name returns before progress is shown.
        if (TextUtils.isEmpty(strFileName)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).startShareWebNote(strFileName, strFilePath, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {

                if (view != null) {
                    view.hideProgress();
                    view.showShareError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void shareWebContent(String strFileName, String strFilePath) {
        // Same guard and callbacks as saveCredentials, but shares through startShareUrlFile with
        // the name and path.
        if (TextUtils.isEmpty(strFileName)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).startShareUrlFile(strFileName, strFilePath, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {

                if (view != null) {
                    view.hideProgress();
                    view.showShareError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void sendMessage(ShareData.WebNote webNote, String strFilePath) {
        // Title, size, id and thumbnail come from the web note, the path from the argument; a null
        // note stops the share before any progress is shown.
        if (webNote == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).startShareGeoLocation(webNote.title, strFilePath, webNote.width, webNote.height, webNote.id, webNote.thumbPath, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {

                if (view != null) {
                    view.hideProgress();
                    view.showShareError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void updateTitle(String charData) {
        // Sends only the first character as a DTMF code. Example: "123" sends '1'. commons-lang
        // isEmpty treats null and "" as empty, so those are ignored, as is any input without a
        // call session.
        if (callSession != null && !StringUtils.isEmpty(charData)) {
            callSession.sendDtmfCode(charData.charAt(0));
        }
    }

    @Override
    public void leaveMeet() {

        // This returns before the progress is shown, so no progress is left on screen; a call
        // with no meet session goes on to be hung up.
        if (callSession == null && !LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // The call path hangs up through retryConnect. The meet path leaves through
        // endMeetAndCleanup, which hides the progress on both success and failure.
        if (callSession != null) {
            retryConnect();
        } else {
            endMeetAndCleanup();
        }
    }

    @Override
    public void setLayout(int option) {

        (LiveMeetManager.getInstance()).turnOnMyVideo(option, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

            }

            @Override
            public void onFailed(MeetError error) {

                if (1283 == error.getCode() && view != null) {
                    view.showError(AppContext.getString(R.string.There_Is_No_Connected_Camera));
                }
            }
        });
    }

    @Override
    public void loadRecordings(final CompletionCallback<Void> callback) {

        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).endFilePresenting(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                    view.showMeetingEnded();
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                if (view != null) {
                    view.hideProgress();
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    @Override
    public void bindCallback(VideoPicker.VideoInfo result) {
        // Both the result and its file path must be non-null; otherwise an error text is shown and
        // nothing is shared.
        if (result != null && result.filePath != null) {
            if (view != null) {
                view.showProgress();
            }
            LiveMeetManager.getInstance().startShareVideoFile(result, new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {

                    if (view != null) {
                        view.hideProgress();
                        view.showShareError(error.getCode(), error.getMessage());
                    }
                }
            });
        } else {
            if (view != null) {
                view.showError("The file uri is empty!");
            }
        }
    }

    @Override
    public void sendChatMessage(String filePath) {
        // TextUtils2.isEmpty guards the path before anything else runs. On failure with code 775,
        // the attachment-limit notice and the general share error are both shown, one after the
        // other.
        if (TextUtils2.isEmpty(filePath)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).shareFile(filePath, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    if (775 == error.getCode()) {
                        view.showAttachmentLimit();
                    }
                    view.showShareError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void startWhiteBoard(String name) {
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).startShareWhiteBoard(name, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startWhiteBoard failed, error code = {}", error.getCode());
                if (view != null) {
                    view.hideProgress();
                    view.showShareError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public void turnOffVideo() {
        // With audio enabled, only the local camera is turned off and a failure is logged; without
        // audio, quitVideo leaves video altogether.
        if ((LiveMeetManager.getInstance()).isAudioEnabled()) {
            (LiveMeetManager.getInstance()).turnOffMyVideo(new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void o) {

                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}", error.getCode(), error.getMessage());
                }
            });
        } else {
            (LiveMeetManager.getInstance()).quitVideo();
        }
    }

    @Override
    public void refreshUi() {
        // Checked in this order: audio enabled and not sharing joins video; audio enabled and
        // sharing does nothing; audio disabled with no video provider while sharing quits video;
        // any other case does nothing. Only join failure 1285 raises an alert.
        if ((LiveMeetManager.getInstance()).isAudioEnabled()) {

            if (!(LiveMeetManager.getInstance()).isSharing()) {
                (LiveMeetManager.getInstance()).joinVideo(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void o) {

                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}", error.getCode(), error.getMessage());
                        if (1285 == error.getCode() && view != null) {
                            view.showAlert(error.getCode(), AppContext.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                        }
                    }
                });
            }
        } else if (!(LiveMeetManager.getInstance()).hasVideoProvider() && (LiveMeetManager.getInstance()).isSharing()) {
            (LiveMeetManager.getInstance()).quitVideo();
        }
    }

    @Override
    public void rejoinAudio() {
        // Shows ready first, then showGettingStarted whether the rejoin succeeds or fails; the
        // error itself is not shown.
        if (view != null) {
            view.showReady();
        }
        (LiveMeetManager.getInstance()).rejoinAudio(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.showGettingStarted();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.showGettingStarted();
                }
            }
        });
    }

    @Override
    public void joinMeeting() {

        (LiveMeetManager.getInstance()).resetChatMessageCount();
        try {
            if (view != null) {
                view.setChatBadge(0);
            }
        } catch (MeetView.ChatBadgeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends without removing duplicates, so the same team can appear twice and be counted twice
     * in countTotalMembers.
     */
    @Override
    public void onTeamsAdded(List<Actor> teams) {

        (this.teams).addAll(teams);
    }

    /**
     * List.removeAll removes every element equal to one in the argument, including duplicates that
     * onTeamsAdded added.
     */
    @Override
    public void onTeamsRemoved(List<Actor> teams) {

        (this.teams).removeAll(teams);
    }

    /**
     * Member changes within a team are ignored; counts are computed fresh each time
     * countTotalMembers runs.
     */
    @Override
    public void onMembersChanged(List<Actor> team) {

    }

    /**
     * Returns the field itself, so callers see later additions, removals and the replacement done
     * in subscribeTeams only if they call again.
     */
    @Override
    public List<Actor> getTeams() {
        return teams;
    }

    /**
     * Called for SubscribeEvent 137, or directly. A null list does nothing. If the invitees plus
     * current attendees exceed the limit, it returns before any request is sent.
     */
    public void inviteContacts(List<ContactInfo> infoList) {

        if (infoList != null) {
            // Attendees are the total member count minus one. Example: 5 members and 3 invitees
            // gives isOverLimit(true, 4 + 3), that is 7.
            int attendees = (countTotalMembers() - 1);
            if (InviteUtils.isOverLimit(true, InviteUtils.countInvitees(infoList) + attendees)) {
                return;
            }

            for (ContactInfo contactInfo : infoList) {
                if (!TextUtils.isEmpty(contactInfo.getUniqueId())) {
                    selectedUniqueIds.add(contactInfo.getUniqueId());
                }
            }

            InviteesVO inviteesVO = buildInvitees(infoList);

            // The invite text is the formatted resource filled with the meet URL from the manager.
            String msg = AppContext.getFormattedString(R.string.Please_join_my_Meet_, (LiveMeetManager.getInstance()).getMeetUrl());

            (LiveMeetManager.getInstance()).inviteInvitees(inviteesVO, msg, new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.showShareSheet();
                    }
                    if (callSession != null) {
                        callSession.switchToMeet();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    InviteUtils.showInviteError(error.getCode());
                    if (view != null) {
                        view.showWarning(error.getCode(), error.getMessage());
                    }
                }
            });

        }
    }

    @Override
    public boolean isSpeakerOn() {

        // Returns the manager's video-enabled flag; attachView, isMeetingStarted and joinFileShare
        // use it under this name.
        return (LiveMeetManager.getInstance()).isVideoEnabled();
    }

    @Override
    public boolean isMediaJoined() {
        // True when this participant's roster entry exists and either its video or its audio
        // status is not None.
        Participant participant = (LiveMeetManager.getInstance()).getMyRoster();
        return participant != null && (participant.getVideoStatus() != Participant.VideoStatus.None
                || participant.getAudioStatus() != Participant.AudioStatus.None);
    }

    @Override
    public void sendFilesToChat(String strMessage, List<BinderFile> files) {
        // Null and empty lists are both rejected before progress is shown.
        if (files == null || files.size() == 0) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).startShareBinderFiles(strMessage, files, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {

                // Here code 775 shows only the attachment-limit notice; unlike sendChatMessage and
                // shareFile, the general share error is shown only for other codes.
                if (view != null) {
                    view.hideProgress();
                    if (775 == error.getCode()) {
                        view.showAttachmentLimit();
                    } else {
                        view.showShareError(error.getCode(), error.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public List<PageElement> subscribeElements(Page page) {

        // A new interactor is created and attached to the page on each call.
        ImageUploaderImpl binderContentInteractor = new ImageUploaderImpl();
        binderContentInteractor.attachListener(page, null);
        binderContentInteractor.fetchPages(new Callback<List<PageElement>>() {

            @Override
            public void onCompleted(List<PageElement> pages) {
                // The fetched list is stored when the callback runs; the return below reads the
                // reference as it stands when that line runs.
                MeetPresenter2.this.elements.set(pages);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errCode, errMsg);
            }
        });

        return elements.get();
    }

    @Override
    public void retryConnect() {

        // Hangs up only when a call session exists. Both outcomes are only logged, and the begin
        // and end logs run at once because hangup is asynchronous.
        Log.i(TAG, "endCall: begin");
        if (callSession != null) {
            callSession.hangup(new ApiCallback<String>() {
                @Override
                public void onCompleted(String status) {
                    Log.i(TAG, "onCompleted: result={}", status);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }
        Log.i(TAG, "endCall: end");
    }

    @Override
    public void shareFile(Uri uri) {
        Log.d(TAG, "startShareFile() uri={}", uri);
        // A null Uri shows an error and returns before progress is shown. Failures follow
        // sendChatMessage: code 775 adds the attachment-limit notice before the share error.
        if (uri == null) {
            if (view != null) {
                view.showError("The file uri is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        (LiveMeetManager.getInstance()).shareUriFile(uri, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "startShareFile() onCompleted");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startShareFile() onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    if (775 == error.getCode()) {
                        view.showAttachmentLimit();
                    }
                    view.showShareError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    @Override
    public CoBrowseTab getMeetingInfo() {
        // Returns this participant's roster entry; muteMyself and unmuteMyself send it as the only
        // peer, and attachView and the CONNECTED call event show it.
        return (LiveMeetManager.getInstance()).getMyRoster();
    }

    @Override
    public boolean isRecording() {
        // Reports whether a file is being presented; attachView uses this to decide whether to
        // join the file share.
        return LiveMeetManager.getInstance().isFilePresenting();
    }

    @Override
    public boolean isConnected() {
        // Reports whether co-browsing is active; attachView uses this as the last of its share
        // checks.
        return LiveMeetManager.getInstance().isCoBrowsing();
    }

    @Override
    public boolean isInMeeting() {
        // Reports the broadcasting flag. attachView and the CONNECTED call event use it to enable
        // controls, and isHost, isPasswordRequired and showMxPeerInfo use it too.
        return (LiveMeetManager.getInstance()).isBroadcasting();
    }

    @Override
    public com.belrazo.meetsdk.session.MeetSession.RecordingStatus getShareState() {

        // Returns the recording status that endMeeting reads to pick its next state.
        return (LiveMeetManager.getInstance()).getRecordingStatus();
    }

    @Override
    public boolean isScreenSharing() {

        // Depends only on the two config flags, not on whether a share is currently running.
        return BinderConfig.isScreenShareEnabled() || BinderConfig.isAppShareEnabled();
    }

    @Override
    public boolean isLocked() {

        // Reports whether screen sharing has started; this is the first branch attachView checks
        // when choosing what to join.
        return (LiveMeetManager.getInstance()).isScreenSharingStarted();
    }

    /**
     * Video is supported only if all of these hold: video is enabled in config, the org allows it,
     * no API_disable_video tag is set to "1", and the user is broadcasting or guest video is
     * enabled. Example: everything allowed but a guest with guest video off gives false.
     */
    @Override
    public boolean isPasswordRequired() {
        boolean videoAllowed = true;
        CoreSession session = BelrazoCore.getInstance().getOrgConfig();
        // With no org config, videoAllowed stays true.
        if (session != null) {
            videoAllowed = BelrazoCore.getInstance().getOrgConfig().isVideoAllowed();
        }
        boolean disabled = false;
        BinderInfo binder = LiveMeetManager.getInstance().getBinder();
        if (binder != null) {
            List<Tag> tags = binder.getTags();
            if (tags != null) {
                // The loop does not stop at a match, and nothing sets disabled back to false, so
                // one matching tag anywhere in the list is enough.
                for (Tag tag : tags) {
                    if (tag != null && "API_disable_video".equals(tag.getName()) && tag.getValue().equals("1")) {
                        disabled = true;
                    }
                }
            }
        }
        Log.d(TAG, "isVideoSupported: disableVideoTagValue={}", disabled);
        return BinderConfig.isVideoEnabled() && videoAllowed && !disabled && (isInMeeting() || BinderConfig.isGuestVideoEnabled());
    }

    @Override
    public boolean isLoading() {

        // Reports whether the meet is active in the manager.
        return (LiveMeetManager.getInstance()).isMeetActive();
    }

    @Override
    public UserBinder getMeeting() {

        // Null when the manager has no binder; otherwise the binder's user binder.
        BinderInfo binderData = (LiveMeetManager.getInstance()).getBinder();
        if (binderData != null) {
            return binderData.getUserBinder();
        }
        return null;
    }

    @Override
    public boolean isMeetingStarted() {
        BelrazoCore core = BelrazoCore.getInstance();
        // Each license needs both the org permission and the app config; a guest has no current
        // user, so isHost is false for a guest.
        boolean hasAudioLicense = core.getOrgConfig().isMeetRecordingAllowed() && BinderConfig.isMeetRecordingEnabled();
        boolean hasVideoLicense = core.getOrgConfig().isCloudRecordingAllowed() && BinderConfig.isCloudRecordingEnabled();
        Member me = SessionManager.getInstance().getCurrentUser(); // a guest has no user
        boolean isHost = me != null && me.canRecord();

        // Returns false only when neither license is present and the user cannot record. Otherwise
        // the result is in-meet or isSpeakerOn. Example: audio license present but not in meet and
        // video off gives false.
        if (!hasAudioLicense && !hasVideoLicense && !isHost) {
            return false;
        }
        return LiveMeetManager.getInstance().isInMeet() || isSpeakerOn();

    }

    @Override
    public boolean isHost() {
        // True only while broadcasting, when the opened binder's id equals the meet id; with no
        // opened binder it is false.
        return SessionManager.getInstance().getOpenedBinder() != null && isInMeeting() && SessionManager.getInstance().getOpenedBinder().getId().equals((LiveMeetManager.getInstance()).getMeetId());
    }

    @Override
    public void onEvent(Object event) {
        if (view != null) {
            view.showProgress();
        }

        (LiveMeetManager.getInstance()).startScreenShare(event, new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted");
                if (view != null) {
                    view.hideProgress();
                    view.showHostControls();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                }
                if (518 == error.getCode() || 514 == error.getCode()) {
                    if (view != null) {
                        view.showJoinFailed();
                    }
                }
            }
        });
    }

    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");
        // With a local audio provider, the mute is done locally with no callback and no progress.
        // Otherwise a mute request listing only this participant is sent, with progress shown
        // until it returns.
        if ((LiveMeetManager.getInstance()).getAudioProvider() != null) {
            (LiveMeetManager.getInstance()).getAudioProvider().mute(null);
        } else {
            Log.i(TAG, "muteMyself: send mute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> list = new ArrayList<>();
            list.add(getMeetingInfo());
            (LiveMeetManager.getInstance()).mutePeers(list, new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void unmuteMyself() {
        Log.i(TAG, "unmuteMyself()");
        // Mirrors muteMyself: a local unmute when an audio provider exists, otherwise an unmute
        // request for this participant alone.
        if ((LiveMeetManager.getInstance()).getAudioProvider() != null) {
            (LiveMeetManager.getInstance()).getAudioProvider().unmute(null);
        } else {
            Log.i(TAG, "unmuteMyself: send unmute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> list = new ArrayList<>();
            list.add(getMeetingInfo());
            (LiveMeetManager.getInstance()).unmutePeers(list, new CompletionCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup: ");
        // EventBus re-delivers sticky events to each new subscriber on registration. Removing the
        // sticky MeetEvent here stops a later presenter from receiving a stale 5001 event.
        EventBus.getDefault().removeStickyEvent(MeetEvent.class);
        // After unregistering, no further events reach this presenter, so view updates come only
        // from callbacks still pending.
        EventBusHelper.unregister(this);

        // The null check makes a second cleanup harmless. After this, attachView or subscribeTeams
        // would hit the null interactor.
        if (teamInteractor != null) {
            teamInteractor.cleanup();
            teamInteractor = null;
        }
    }

    @Override
    public void detachView() {
        Log.i(TAG, "onViewDestroy()");
        // Pending callbacks and event handlers check view for null after this and skip their UI
        // updates.
        view = null;
    }

    @Override
    public void attachView(MeetView meetView) {
        this.view = meetView;
        Log.i(TAG, "onViewCreate()");
        // Both checks use instanceof, which is false for null, so callSession is non-null inside
        // this block. A session of any other type skips the peer info and the call-state update.
        boolean isAudioCall = isAudioCall();
        boolean isSipCall = isSipCall();
        if (isAudioCall || isSipCall) {
            if (isAudioCall) {
                showMxPeerInfo();
            } else if (isSipCall) {
                showPbxPeerInfo();
            }
            view.onCallStateChanged(callSession.getCallState());
        }

        // With no meet in progress, only the reconnecting state is shown; the team wiring below
        // still runs in both cases.
        if ((LiveMeetManager.getInstance()).isMeetInProgress()) {
            String url = LiveMeetManager.getInstance().getSessionKey();
            view.showHostName(url);

            SessionProvider.RecordingState state = LiveMeetManager.getInstance().getRecordingState();
            view.setRecordingState(state);
            view.setControlsEnabled(isInMeeting());
            CoBrowseTab myRosterInfo = getMeetingInfo();
            view.showMeetingInfo(myRosterInfo);
            try {
                view.setChatBadge((LiveMeetManager.getInstance()).getChatMessageCount());
            } catch (MeetView.ChatBadgeException e) {
                e.printStackTrace();
            }
            BinderInfo binderObject = (LiveMeetManager.getInstance()).getBinder();
            if (binderObject != null && binderObject.getOrgId() != null) {
                view.setOrgId(binderObject.getOrgId());
            }

            view.showFileSharing((LiveMeetManager.getInstance()).getMeetUrl());

            view.setAudioState(isMeetingStarted());
            // The speaker state starts false and is set true below only by the screen-share branch
            // when video is enabled.
            view.setSpeakerState(false);

            // Only the first matching share is handled: screen share, then file presenting, then
            // co-browse. Within screen share, enabled video sets the speaker state; otherwise,
            // unless video is hidden, an existing share hides the toolbar and a missing one is
            // joined.
            if (isLocked()) {
                if (!isSpeakerOn()) {
                    if (!(LiveMeetManager.getInstance()).isVideoHiddenState()) {
                        if ((LiveMeetManager.getInstance()).getScreenShare() != null) {
                            view.hideToolbar();
                        } else {
                            (LiveMeetManager.getInstance()).joinScreenShare(new CompletionCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                }

                                @Override
                                public void onFailed(MeetError error) {
                                    if (view == null) {
                                        return;
                                    }
                                    // Only code 520 shows a message; the null check is needed
                                    // because the view may detach before the join fails.
                                    if (520 == error.getCode()) {
                                        view.showError(AppContext.getString(R.string.There_Are_No_Active_Screen_Share_Sessions_To_Join));
                                    }
                                }
                            });
                        }
                    }
                } else {
                    view.setSpeakerState(true);
                }
            } else if (isRecording()) {
                Log.d(TAG, "onViewCreate fileSharing is started, join it");
                (LiveMeetManager.getInstance()).joinFileShare(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideNotice();
                            view.setSpeakerState(isSpeakerOn());
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else if (isConnected()) {
                if ((LiveMeetManager.getInstance()).getCoBrowse() != null) {
                    view.showScreenShareStopped();
                } else {
                    (LiveMeetManager.getInstance()).joinCoBrowse(null);
                }
            }

            // The toolbar listener is attached only for a participant who can annotate;
            // refreshState pushes the current undo, redo and attachment state to it.
            if ((LiveMeetManager.getInstance()).getMyRoster() != null && (LiveMeetManager.getInstance()).getMyRoster().canAnnotate()) {
                AnnotationManager proximityController = (LiveMeetManager.getInstance()).getScreenShare();
                if (proximityController != null) {
                    proximityController.addListener(meetStateListener);
                    proximityController.refreshState();
                }
            }

        } else {
            view.showReconnecting();
        }

        // Of all the listener methods, only the team flag change does anything, and only when
        // teamsSubscribed was true at init, in which case the teams are fetched again.
        teamInteractor.setListener(new BinderInteractor.SignatureUpdateListener() {
            @Override
            public void onTeamFlagChanged(boolean enable) {
                if (teamsSubscribed) {
                    subscribeTeams();
                }
            }

            @Override
            public void onTeamsCreated(List<Actor> teams) {

            }

            @Override
            public void onTeamsCleared() {

            }

            @Override
            public void onTeamsReloaded() {

            }

            @Override
            public void onTeamsUpdated(List<Actor> updateTeams) {

            }

            @Override
            public void onTeamsDeleted(List<Actor> removeTeams) {

            }
        });

        if (teamsSubscribed) {
            // Member updates reach onTeamsAdded and onTeamsRemoved only when teams were enabled at
            // init.
            teamInteractor.setMembersListener(this);
        }

        Entity binder = (LiveMeetManager.getInstance()).getBinder();
        if (binder != null) {
            // The sync result is ignored either way; team data arrives through the listeners set
            // above.
            teamInteractor.syncTeams(binder.getObjectId(), new Callback<SyncResult>() {

                @Override
                public void onCompleted(SyncResult result) {
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        } else {
            Log.e(TAG, "onViewCreate binder object is null");
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(MeetEvent event) {

        // Only code 5001 is handled, and it opens the participants list if a view is attached.
        switch (event.code) {
            case 5001:

                if (view != null) {
                    view.showParticipantsList();
                }
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(EventBusHelper.ValueEvent event) {
        // Without a threadMode, EventBus calls this on the posting thread rather than the main
        // thread used by the handlers marked MAIN.
        switch (event.getType()) {
            // Audio connected: the toolbar listener is attached again, since a disconnect removes
            // it, and the view is marked as audio-connected.
            case 1794: {
                AnnotationManager annotationManager = (LiveMeetManager.getInstance()).getScreenShare();
                if (annotationManager != null) {
                    annotationManager.addListener(meetStateListener);
                    annotationManager.refreshState();
                }
                if (view != null) {
                    view.showGettingStarted();
                    view.setAudioConnected(true);
                }
                break;
            }
            case 1795: {
                AnnotationManager annotationManager = (LiveMeetManager.getInstance()).getScreenShare();
                if (annotationManager != null) {
                    annotationManager.removeListener(meetStateListener);
                    // Calling the listener directly sets undo, redo and attachment to false, so
                    // the toolbar does not keep the last state once the manager stops reporting to
                    // it.
                    meetStateListener.onToolbarStateChanged(false, false, false);
                }
                if (view != null) {
                    view.showGettingStarted();
                    // The event data is cast to MeetError and shown as the audio error.
                    MeetError error = (MeetError) event.getData();
                    view.showAudioError(error);
                    view.setAudioConnected(false);
                }
                break;
            }
            case 1798:
                if (view != null) {
                    view.setSpeakerphone(true);
                }
                break;
            case 1799:
                if (view != null) {
                    view.setSpeakerphone(false);
                }
                break;
            case 1800:
                if (view != null) {
                    view.showReady();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallEvents.Event event) {
        CallEvents.Type eventType = event.getType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        // Every state change goes to the view. On CONNECTED, the header, recording state,
        // controls, roster info and audio state are refreshed as attachView does; PEER_UPDATED
        // reloads the peer shown for an audio call.
        if (eventType == CallEvents.Type.CALL_STATE_CHANGED) {
            CallState state = (CallState) event.getData();
            Log.i(TAG, "onCallEvent: state={}", state);

            if (view != null) {
                view.onCallStateChanged(state);

                if (state == CallState.CONNECTED) {
                    if (callSession != null) {
                        Meet meet = callSession.getMeet();
                        if (meet != null) {
                            view.showHostName(meet.getTopic());
                        }
                    }

                    SessionProvider.RecordingState recordingState = LiveMeetManager.getInstance().getRecordingState();
                    view.setRecordingState(recordingState);
                    view.setControlsEnabled(isInMeeting());

                    CoBrowseTab myRosterInfo = getMeetingInfo();
                    view.showMeetingInfo(myRosterInfo);
                    view.setAudioState(isMeetingStarted());
                }
            }
        } else if (eventType == CallEvents.Type.PEER_UPDATED) {
            showMxPeerInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallUpdates.CallsEvent event) {
        if (event.getType() == CallUpdates.CallsEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");
            // Only a CallSessionImpl has a Call, and only updates whose call equals this session's
            // call update the view.
            if (callSession instanceof CallSessionImpl) {
                Call call = ((CallSessionImpl) callSession).getCall();
                if (call != null && call.equals(event.getCall())) {
                    if (view != null) {
                        view.onCallStateChanged(event.getCall().getState());
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallUpdates.ConnectionEvent event) {
        CallUpdates.ConnectionEventType eventType = event.getType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        // A failed reconnect is shown as an ended call; other connection events are only logged.
        if (eventType == CallUpdates.ConnectionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");
            if (view != null) {
                view.onCallStateChanged(CallState.ENDED);
            }
        }
    }

    /**
     * Every SubscribeEvent reaches both this subscriber and the one at 1808; each reacts only to its
     * own action ids.
     */
    @Subscribe
    public void onSubscribeActionEvent(SubscribeEvent event) {
        // Action 139 copies the meet's files into another binder. A missing UserBinder stops it, a
        // missing folder VO leaves the target folder null, and the copy starts only after the
        // binder lookup succeeds.
        if (event.getType() == 139) {
            BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getBundle().getParcelable("BinderFolderVO"));

            Folder folder = null;
            if (folderVO != null) {
                folder = folderVO.toBinderFolder();
            }
            final UserBinder myBinder = (UserBinder) event.getData();
            if (myBinder == null) {
                return;
            }
            final Folder targetFolder = folder;

            new UserBindersInteractor().findUserBinder(myBinder.getBinderId(), new Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    copyFilesToFolder(myBinder, targetFolder);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "errorCode {} message {}", errCode, errMsg);
                    if (view != null)
                        view.hideParticipants();
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.MeetingEvent event) {
        CoBrowseTab info;
        switch (event.getType()) {
            // A join update refreshes the joined count, broadcasters included.
            case 1025:
                info = event.meeting;
                int count = countJoinedParticipants(true);
                if (view != null) {
                    view.showParticipantCount(count);
                }

                if (callSession != null) {
                    // This participant is on hold when the entry is not its own and the status is
                    // waiting. The password prompt shows when more than 2 have joined, or when on
                    // hold with more than 2 call participants. Example: 3 joined shows it.
                    boolean isCurUserOnHold = !info.isMyself() && info.getStatus() == CoBrowseTab.Status.WAIT_FOR_RESPONSE;
                    if ((view != null) && (count > 2 || (isCurUserOnHold && countParticipants() > 2))) {
                        view.showPasswordPrompt();
                    }
                    // The retry button appears when someone other than the current user joins.
                    if ((view != null) && (info.getStatus() == CoBrowseTab.Status.JOINED) && (!SessionManager.getInstance().getCurrentUser().getUserId().equals(info.getUserId()))) {
                        view.showRetryButton();
                    }
                }

                // start recording once two or more participants have joined
                if ("Belrazo SDK".equals(AppContext.getInstance().getSdkConfig().getProvider().getProviderName()) &&
                        (LiveMeetManager.getInstance()).getRecordingState() == SessionProvider.RecordingState.None &&
                        BinderConfig.isAutoRecordingEnabled() && count >= 2) {
                    (LiveMeetManager.getInstance()).setRecordingStatus(com.belrazo.meetsdk.session.MeetSession.RecordingStatus.STARTED);
                }
                break;

            case 1027: // someone left
                if (view != null) {
                    view.showParticipantCount(countJoinedParticipants(true));
                }
                break;

            // Only this participant's own roster updates enable or disable the controls and
            // refresh the info.
            case 1026:
                info = event.meeting;
                if (info.isMyself()) {
                    if (view != null) {
                        view.setControlsEnabled(info.isBroadcaster());
                        view.showMeetingInfo(info);
                    }
                }
                break;

            case 1028:
                if (view != null) {
                    if ((LiveMeetManager.getInstance()).isMeetInProgress()) {
                        view.showPresenter((LiveMeetManager.getInstance()).getPresenter());
                    }
                }
                break;

            case 1030:
                // In the background this returns from the handler without joining video.
                if (foreground.isBackground()) {
                    return;
                }
                (LiveMeetManager.getInstance()).joinVideo(new CompletionCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {

                    }

                    @Override
                    public void onFailed(MeetError error) {
                        Log.e(TAG, "joinVideo(), errorCode={}, message={}", error.getCode(), error.getMessage());
                        if (1285 == error.getCode()) {
                            if (view != null) {
                                view.showAlert(error.getCode(), AppContext.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }

                    }

                });
                break;

            case 1031:
                (LiveMeetManager.getInstance()).quitVideo();
                break;

            case 1032:
                if (view != null) {
                    // Boolean.TRUE.equals treats a null or non-Boolean extra as false, so that
                    // case shows retry.
                    if (Boolean.TRUE.equals(event.extra)) {
                        view.hideRetryButton();
                    } else {
                        view.showRetry();
                    }
                }
                break;

            case 1033:
                if (view != null) {
                    // A true extra hides the keyboard and calls onCameraStarted. Anything else,
                    // including null, shows the ended dialog and calls onCameraStopped.
                    if (Boolean.TRUE.equals(event.extra)) {
                        view.hideKeyboard();
                        onCameraStarted();
                    } else {
                        view.showEndedDialog();
                        onCameraStopped();
                    }
                }
                break;

            case 1034:
                if (view != null) {
                    if ((LiveMeetManager.getInstance()).isMeetInProgress()) {
                        view.showBroadcastState((LiveMeetManager.getInstance()).isBroadcasting());
                    }
                }
                break;

            case 1035:
                if (view != null) {
                    view.showRecordingStopped();
                }
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.QuadEvent event) {
        // Each code maps to one view call. Codes 523, 527 and 529 cast the event's fields to the
        // types the view expects, and a wrong type throws ClassCastException.
        switch (event.getType()) {
            case 514:
                if (view != null) {
                    view.showShareStarted();
                }
                break;

            case 517:
                if (view != null) {
                    view.hideNotice();
                }
                break;

            case 518:
                if (view != null) {
                    view.showMeetingEnded();
                }
                break;

            case 519:
                if (view != null) {
                    if ((LiveMeetManager.getInstance()).isMeetInProgress()) {
                        if (!(LiveMeetManager.getInstance()).isVideoEnabled()) {
                            view.hideToolbar();
                        }
                    }
                }
                break;

            case 520:
                if (view != null) {
                    view.showSettings();
                }
                break;

            case 521:
                if (view != null) {
                    view.showVideoPreview();
                }
                break;

            case 522:
                if (view != null) {
                    view.showShareStopped();
                }
                break;

            case 523:
                if (view != null) {
                    view.drawAnnotation((RectF) event.second, (AnnotationTool) event.third, (Boolean) event.fourth);
                }
                break;

            case 524:
                if (view != null) {
                    view.hideLoading();
                }
                break;

            case 525:
                if (view != null) {
                    view.showPayload(event.second);
                }
                break;

            case 526:
                if (view != null) {
                    view.showEvent(event.second);
                }
                break;

            case 527:
                if (view != null) {
                    view.updateHighlight((Boolean) event.second, (RectF) event.third);
                }
                break;

            case 528:
                if (view != null) {
                    view.showScreenShareStopped();
                }
                break;

            case 529:
                if (view != null) {
                    view.onRemoteVideo((MeetError) event.first);
                }
                break;

            case 530:
                if (view != null) {
                    view.hideProgress();
                    view.showWaiting();
                }
                break;

            case 531:
                if (view != null) {
                    view.showCameraSwitch();
                }
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.ObjectEvent event) {
        switch (event.getType()) {
            // If the badge update throws, the chat count is reset so a later update starts from
            // zero.
            case 2058:
                try {
                    if (view != null) {
                        view.setChatBadge((LiveMeetManager.getInstance()).getChatMessageCount());
                    }
                } catch (MeetView.ChatBadgeException e) {
                    (LiveMeetManager.getInstance()).resetChatMessageCount();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.PairEvent event) {
        switch (event.getType()) {
            case 2305:
                AnnotationController controller = (AnnotationController) event.first;
                break;
            case 2306:
                // controller is declared in the 2305 case; switch cases share one scope, so it is
                // assigned again here before use.
                controller = (AnnotationController) event.first;
                if (view != null && controller != null) {
                    view.drawListener(controller.getId(), controller.getName());
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.SimpleEvent event) {
        switch (event.getType()) {
            case 4097:

                if (view != null) {
                    view.showPermissionDenied();
                }
                break;
            case 4098:
                if (view != null) {
                    view.showBlocked();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.FlagEvent event) {

        switch (event.getType()) {
            // The event data is cast to a RecordingState and passed to the view.
            case 1281:
                if (view != null) {
                    view.setRecordingState((SessionProvider.RecordingState) event.getData());
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(EventBusHelper.SingleObjectEvent event) {

        switch (event.getType()) {
            // The listener is told about the end only while a meet is in progress and has an id.
            // The view finishes in every case.
            case 257:
                if (MeetListeners.getMeetListener() != null) {
                    String meetId = null;
                    if ((LiveMeetManager.getInstance()).isMeetInProgress()) {
                        meetId = (LiveMeetManager.getInstance()).getMeetId();
                    }
                    if (meetId != null) {
                        MeetListeners.getMeetListener().onMeetEnded(meetId);
                    }
                }
                if (view != null) {
                    view.finishMeet();
                }
                break;
            case 265:
                if (view != null) {
                    view.hideProgress();
                }
                break;
            case 267:
                if (view != null) {
                    view.setVideoVisible((Boolean) event.value);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        switch (event.getType()) {
            case 137:
                // An unchecked cast; inviteContacts ignores a null list.
                List<ContactInfo> infoList = (List<ContactInfo>) event.getData();
                inviteContacts(infoList);
                break;

            case 142:
                shareScreenshot(event);
                break;

            case 124:
                shareBinderFile(event);
                break;
        }
    }

    private void subscribeTeams() {

        // The list is cleared before the fetch, so counts see no teams until the callback replaces
        // the reference; on error it stays empty.
        teams.clear();
        teamInteractor.subscribeTeams(new Callback<List<Actor>>() {
            @Override
            public void onCompleted(List<Actor> result) {
                Log.d(TAG, "subscribeTeams teams = {}", result);
                // The result list itself becomes the field, so later onTeamsAdded and
                // onTeamsRemoved calls change that list.
                teams = result;
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }

    /**
     * With teams enabled, each team counts its member size and each non-disabled user counts 1;
     * otherwise every actor counts 1. Example: 3 active users, 1 disabled user and a 4-person team
     * gives 7; with teams off, 4.
     */
    private int countTotalMembers() {
        List<Actor> actors;
        int memberCount = 0;
        actors = (LiveMeetManager.getInstance()).getBinder().getMembers(true);
        if (SessionManager.getInstance().getUserCaps().isTeamEnabled()) {
            // addAll appends the team actors to the list returned by getMembers.
            actors.addAll(teams);
            for (Actor actor : actors) {
                if (actor.isTeam()) {
                    // a team counts with its size
                    memberCount += actor.getTeamMemberCount();
                } else if (!actor.isDisabled()) {
                    memberCount += 1;
                }
            }
        } else {
            memberCount = actors.size();
        }
        return memberCount;
    }

    private void shareBinderFile(SubscribeEvent event) {

        Bundle bundle = event.getBundle();
        if (bundle != null) {
            // Only action module 1 is handled, and only when the meet has a binder and the entity
            // is a BinderFileVO.
            int action_module = bundle.getInt("action_module");
            if (action_module == 1) {
                BinderInfo binderObject = (LiveMeetManager.getInstance()).getBinder();
                if (binderObject == null) {
                    return;
                }
                Object entityVO = Parcels.unwrap(bundle.getParcelable("entity"));
                if (entityVO instanceof BinderFileVO) {
                    // The file is built from the VO's item id and object id only, which is all
                    // copyFiles receives to identify it.
                    BinderFile file = new BinderFile();
                    file.setItemId(((BinderFileVO) entityVO).getItemId());
                    file.setObjectId(((BinderFileVO) entityVO).getObjectId());
                    BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getBundle().getParcelable("BinderFolderVO"));
                    Folder folder = null;
                    if (folderVO != null) {
                        folder = folderVO.toBinderFolder();
                    }

                    if (view != null)
                        view.showProgress();
                    UserBinder myBinder = (UserBinder) event.getData();
                    // The loader is initialized with the meet binder as the source; the target is
                    // the UserBinder from the event and the optional folder.
                    final SignerInteractor loader = new SignatureFileLoader();
                    loader.init(binderObject, null, null);
                    loader.copyFiles(Arrays.asList(file), myBinder, folder, new Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> result) {

                            if (view != null) {
                                view.showParticipantAdded();
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            if (view != null) {
                                view.showErrorMessage(errCode, errMsg);
                                view.hideProgress();
                            }
                        }
                    });
                }
            }
        }
    }

    private InviteesVO buildInvitees(List<ContactInfo> infoList) {
        InviteesVO inviteesVO = new InviteesVO();

        if (infoList == null) {
            return inviteesVO;
        }

        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> teamIds = new ArrayList<>();
        List<String> phoneList = new ArrayList<>();

        // The lists are set on the VO before the loop and then filled in place.
        inviteesVO.setEmails(emails);
        inviteesVO.setUserIds(userIds);
        inviteesVO.setTeamIds(teamIds);
        inviteesVO.setPhoneNumbers(phoneList);

        Object obj;
        // The entity type decides first: Assignee gives a user id, Contact a team id, LocalContact
        // a phone number. The email is used only when the entity is none of these. Example: an
        // Assignee contact with an email adds only its user id.
        for (ContactInfo info : infoList) {
            obj = info.getEntity();
            if (obj instanceof Assignee) {
                userIds.add(((Assignee) obj).getUserId());
            } else if (obj instanceof Contact) {
                teamIds.add(((Contact) obj).getTeamId());
            } else if (obj instanceof LocalContact) {
                phoneList.add(((LocalContact) obj).getPhoneNum());
            } else if (!StringUtils.isEmpty(info.getEmail())) {
                emails.add(info.getEmail());
            }
        }
        return inviteesVO;
    }

    private void shareScreenshot(SubscribeEvent event) {

        Bundle bundle = event.getBundle();
        // Only action module 1 is handled. The target is a fresh BinderInfo holding just the
        // destination binder id.
        if (bundle != null && bundle.getInt("action_module") == 1) {
            UserBinder myBinder = (UserBinder) event.getData();
            if (view != null)
                view.showProgress();
            BinderInfo info = new BinderInfo();
            info.setObjectId(myBinder.getBinderId());

            String file = event.getBundle().getString("screen_bmp_path");
            String thumbPath = event.getBundle().getString("screen_bmp_thumb_path");
            BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getBundle().getParcelable("BinderFolderVO"));

            Folder folder = null;
            if (folderVO != null) {
                folder = folderVO.toBinderFolder();
            }
            // The image's width and height are read from the file and passed to the upload along
            // with the thumbnail path.
            Pair<Integer, Integer> sizes = ImageUtils.getImageSize(file);
            ChatInteractorImpl infor = new ChatInteractorImpl();
            infor.deleteChatContent(info);
            infor.uploadImage(folder, file, null, (Integer) sizes.first, (Integer) sizes.second, thumbPath, file, false, null,
                    new Callback<BinderFile>() {

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                            if (view != null) {
                                view.showErrorMessage(errCode, errMsg);
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onCompleted(BinderFile result) {

                            if (view != null) {
                                view.showParticipantAdded();
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    private void copyFilesToFolder(final UserBinder binder, final Folder folder) {

        BinderInfo binderInfo = null;
        List<File2> filePage = null;

        // Pages and binder are read only while a meet is in progress; otherwise both stay null and
        // the method returns.
        if ((LiveMeetManager.getInstance()).isMeetInProgress()) {
            filePage = (LiveMeetManager.getInstance()).getPages();
            binderInfo = (LiveMeetManager.getInstance()).getBinder();
        }

        if (filePage == null || filePage.isEmpty() || binderInfo == null) {
            return;
        }

        if (view != null) {
            view.showLeaveConfirm();
        }

        final List<File2> files = new ArrayList<>();
        // Only files with at least one page and a creator that is not deleted are copied.
        for (File2 obj : filePage) {
            if (obj.getPages() != null && !obj.getPages().isEmpty() && !obj.getCreator().isDeleted()) {
                files.add(obj);
            }
        }

        // Two loaders are used: fileLoader reads from the meet binder, and loader creates the
        // folder in the target binder.
        final SignerInteractor fileLoader = new SignatureFileLoader();
        fileLoader.init(binderInfo, null, null);

        final SignerInteractor loader = new SignatureFileLoader();
        binderInfo = new BinderInfo();
        binderInfo.setObjectId(binder.getBinderId());
        loader.init(binderInfo, null, null);
        // A new folder named by the manager is created inside the chosen folder, and the files are
        // copied into it. The callback's folder argument shadows the outer one.
        loader.createFolder(((LiveMeetManager.getInstance()).genMeetFilesFolderName()), folder, new Callback<Folder>() {
            @Override
            public void onCompleted(final Folder folder) {


                fileLoader.copyFiles(files, binder, folder, new Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> result) {
                        Log.i(TAG, "copyFiles: success");
                        if (view != null) {
                            view.showParticipant(binder, folder);
                        }

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "copyFiles: errorCode = {}, message = {}", errCode, errMsg);
                        if (view != null) {
                            view.showSwitchCamera();
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "createFolder: errorCode={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.showSwitchCamera();
                }
            }
        });
    }

    /**
     * Shows the audio call peer. A null peer clears the name and credentials. Otherwise it shows
     * the name, then the avatar or null with the display name.
     */
    private void showMxPeerInfo() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForMXAudio: no call session!");
            return;
        }
        User user = callSession.getPeer();
        if (user == null) {
            view.showPasscodeError(null);
            view.showCredentials(null, null);
            return;
        }

        UserImpl impl = (UserImpl) user;
        final Assignee assignee = impl.getUserObject();

        final String id = assignee.getName();
        if (!StringUtils.isEmpty(id)) {
            view.showPasscodeError(id);
        } else {
            view.showPasscodeError(null);
        }

        user.fetchAvatar(new ApiCallback<String>() {
            @Override
            public void onCompleted(String s) {
                if (view != null) {
                    view.showCredentials(s, DisplayNames.getDisplayName(assignee));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showCredentials(null, DisplayNames.getDisplayName(assignee));
                }
            }
        });

        // before the call connects, query the peer's presence so the UI does not show it as offline
        if (callSession.getCallState() != CallState.CONNECTED &&
                (LiveMeetManager.getInstance()).isBroadcasting()) {
            // The online state is shown only when the status is not 100, no push is pending, a
            // view exists, the user is in a call and there are at most 2 participants.
            new UserPresenceInteractorImpl(com.belrazo.isdk.SdkClient.getInstance()).queryPresence(assignee, new Callback<PresenceInteractor.PresenceData>() {
                @Override
                public void onCompleted(final PresenceInteractor.PresenceData result) {
                    List<Participant> list = LiveMeetManager.getInstance().getParticipants();
                    if (result.status != 100 &&
                            !result.isPendingPush() &&
                            view != null && (LiveMeetManager.getInstance()).isInCall() &&
                            (list != null && list.size() <= 2)) {
                        view.showOnlineState(id, result.status);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }
    }

    private boolean isAudioCall() {
        // instanceof is false for a null session, so both checks are false in meet-only mode.
        return callSession instanceof AudioCallSessionImpl;
    }

    private boolean isSipCall() {
        return callSession instanceof CallSessionImpl;
    }

    /**
     * attachView calls this only when callSession is a CallSessionImpl, which the cast below
     * depends on.
     */
    private void showPbxPeerInfo() {
        if (callSession == null) {
            Log.w(TAG, "showPeerInfoForPBX: no call session!");
            return;
        }

        Call call = ((CallSessionImpl) callSession).getCall();
        if (call == null) {
            Log.w(TAG, "showPeerInfoForPBX: no call object!");
            return;
        }

        final String peerName = call.getPeerName();
        // Without a peer name, the title is cleared and the peer's SIP number is searched on the
        // server.
        if (!StringUtils.isEmpty(peerName)) {
            view.showPasscodeError(peerName);
        } else {
            view.showPasscodeError(null);
            // search for the peer online
            String peerNumber = call.getPeerSipNumber();
            searchPeerOnline(peerNumber);
        }

        call.fetchPeerAvatar(new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                if (view != null) {
                    // The display name falls back to "" when there is no peer name.
                    view.showCredentials(result, (peerName == null ? "" : peerName));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showCredentials(null, (peerName == null ? "" : peerName));
                }
            }
        });
    }

    private int countParticipants() {
        // Any missing step, whether the call session, the meet session or its list, yields 0.
        if (callSession != null) {
            MeetSession meetSession = callSession.getMeetSession();
            if (meetSession != null) {
                List<MeetParticipant> participants = meetSession.getParticipants();
                if (participants != null) {
                    return participants.size();
                }
            }
        }
        return 0;
    }

    /**
     * Searches the server for users matching the peer's number and adds the first match as a contact.
     */
    private void searchPeerOnline(final String number) {

        if (!StringUtils.isEmpty(number)) {
            Log.i(TAG, "searchOnline(), search from server.");
            // With an empty number no search is made. The number is the search text, and the start
            // and size arguments are passed as given.
            new OrgTeamInteractorImpl().searchGroupMembers(null, number, 0, 20, new Callback<List<GroupMember>>() {
                @Override
                public void onCompleted(List<GroupMember> result) {
                    Log.i(TAG, "searchOnline(), completed.");
                    if (result != null) {
                        for (GroupMember member : result) {
                            // PhoneNumberUtils.compare matches the number against the mobile, work
                            // and extension fields; break stops at the first match, so at most one
                            // contact is added.
                            if (PhoneNumberUtils.compare(member.getPhoneNumber(), number)
                                    || PhoneNumberUtils.compare(member.getWorkPhoneNumber(), number)
                                    || PhoneNumberUtils.compare(member.getExtension(), number)) {
                                String userId = member.getUserId();
                                ChatClientImpl.getInstance().addContactWithUserId(userId, new ApiCallback<User>() {
                                    @Override
                                    public void onCompleted(User result) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}", errorCode, errorMsg);
                                    }
                                });
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "searchOnline(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void onCameraStarted() {
    }

    private void onCameraStopped() {
    }

    private void endMeetAndCleanup() {

        // The meet id is captured before leaveMeet is called, so both callbacks use that value.
        final String meetId = (LiveMeetManager.getInstance()).getMeetId();
        (LiveMeetManager.getInstance()).leaveMeet(new CompletionCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.hideProgress();
                }
                if (MeetListeners.getMeetListener() != null && meetId != null) {
                    MeetListeners.getMeetListener().onMeetEnded(meetId);
                }

                // When the opened binder is the meet binder, it is closed, loaded again by id and
                // reopened; a load error leaves it closed.
                if (SessionManager.getInstance().getOpenedBinder() != null && SessionManager.getInstance().getOpenedBinder().getId().equals(meetId)) {
                    SessionManager.getInstance().closeBinder(meetId);
                    SessionManager.getInstance().loadBinder(meetId, new Callback<BinderInfo>() {
                        @Override
                        public void onCompleted(BinderInfo binder) {

                            SessionManager.getInstance().openBinder(binder);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {

                        }
                    });
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (view != null) {
                    view.hideProgress();
                }
                // Failures are sent to the external listener and to the view as a leave error.
                if (MeetListeners.getMeetListener() != null) {
                    MeetListeners.getMeetListener().onMeetFailed(error.getCode(), error.getMessage());
                }
                if (view != null) {
                    view.showLeaveError(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Only CoBrowseTab entries count; other Participant types and a null list add nothing.
     * Example: 3 joined CoBrowseTab entries including 1 broadcaster give 3 with true and 2 with
     * false.
     */
    private int countJoinedParticipants(boolean includeBroadcasters) {
        int count = 0;
        List<Participant> list = (LiveMeetManager.getInstance()).getParticipants();
        if (list != null) {
            for (Participant obj : list) {
                if (obj instanceof CoBrowseTab) {
                    CoBrowseTab memberObj = (CoBrowseTab) obj;
                    // With includeBroadcasters false, broadcasters are skipped. Only CoBrowseTab
                    // entries in JOINED are counted.
                    if (includeBroadcasters || !memberObj.isBroadcaster()) {
                        if (memberObj.getStatus() == CoBrowseTab.Status.JOINED) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }
}
