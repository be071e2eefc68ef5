package com.belrazo.binder.ui.meet;
import android.app.Application;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.core.settings.AppSettings;
import com.belrazo.binder.model.entity.TelConfNumber;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.vo.UriUtils;
import com.belrazo.binder.sdk.BinderSdkProvider;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.call.CallProvider;
import com.belrazo.binder.ui.call.impl.DefaultCallProvider;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.InputChecks;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.JsonNode;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.CoBrowseSession;
import com.belrazo.binder.ui.meet.MeetCallback;
import com.belrazo.meetsdk.MeetChat;
import com.belrazo.meetsdk.MeetChatMessage;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession2;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.provider.SessionProvider;
import com.belrazo.meetsdk.share.FilePresentingProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMeetManager implements Foreground.ForegroundCallback, SensorEventListener {
    private static final String TAG = "LiveMeetManager";
    private static final List<String> floatViewClassNames = new ArrayList<>();
    private static volatile LiveMeetManager instance;

    private MeetChat chat;
    private FilePresentingProvider filePresenter;
    private CoBrowseSession coBrowse;
    /**
     * A co-browse error reported by the session stops co-browse, passing that error along.
     */
    private final CoBrowseSession.Listener coBrowseListener = new CoBrowseSession.Listener() {

        @Override
        public void onError(MeetError error) {
            stopCoBrowse(error);
        }
    };

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private CallProvider callManager;

    private static ActionListener<Meet> meetListener;
    private AtomicInteger counter = new AtomicInteger(0);

    private volatile boolean active = true;

    private boolean isVoipConnecting;

    private boolean audioRouted;

    private boolean cameraOn = false;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    private long lastActivityTime = 0L;
    Foreground foreground;
    Application application;
    private Toast toast;

    /**
     * Checks run in a fixed order: an invalid url fails with 772 before a missing session fails
     * with 274. File share is joined on demand, and a join failure is passed to callback
     * unchanged.
     */
    public void shareWebNote3(final String url, final String title, final MeetCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");

        if (InputChecks.isInvalidInput(url)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare2(new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share web note, join file share successfully!");

                    shareWebNote2(url, title, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share web note failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            shareWebNote2(url, title, callback);
        }
    }


    /**
     * Returns "" rather than null when no session is joined, so callers can pass the result on
     * without a null check.
     */
    public String getMeetId() {
        if (getSession() == null) {
            return "";
        }

        return getSession().getMeetId();
    }

    /**
     * The call provider is created on first use and reused for every later call.
     */
    public void joinAudioCall(Meet meet, ApiCallback<CallSession> apiCallback) {
        Log.i(TAG, "joinAudioCall");
        if (callManager == null) {
            callManager = new DefaultCallProvider();
        }
        callManager.joinCall(meet, apiCallback);
    }


    /**
     * Same flow as shareWebNote3 but without input validation. The whiteboard is sized to the
     * screen size read at share time, after any join has completed.
     */
    public void shareWhiteBoard3(final String title, final MeetCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare2(new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                    int[] screenSize = UiUtils.getScreenSize(application);

                    shareWhiteBoard2(screenSize[0], screenSize[1], title, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            int[] screenSize = UiUtils.getScreenSize(application);

            shareWhiteBoard2(screenSize[0], screenSize[1], title, callback);
        }
    }

    /**
     * Failures never reach onError. No session, a failed anonymous user lookup and a failed meet
     * query all complete with null, so callers must null-check the result.
     */
    public void getMeetObj(final Callback<Meet> callback) {
        if (getSession() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        final String meetId = getSession().getMeetId();
        Log.i(TAG, "getMeetObj: meetId={}", meetId);

        // A linked client builds the Meet from the session's own UserBinder without any request.
        // Otherwise an anonymous user key is fetched first and the meet is queried with it.
        if (ChatClientInternal.isLinked()) {
            if (callback != null) {
                callback.onCompleted(new MeetImpl(getSession().getUserBinder()));
            }
        } else if (callback != null) {
            SessionManager.getInstance().getAnonymousUser(new Callback<String>() {

                @Override
                public void onCompleted(String userKey) {
                    InteractorFactory.getInstance().makeUserBindersInteractor()
                            .queryMeetAnonymous(meetId, userKey, new Callback<UserBinder>() {

                                @Override
                                public void onCompleted(UserBinder userBinder) {
                                    Log.i(TAG, "queryMeetAnonymous: userBinder = {}",
                                            userBinder);
                                    if (callback != null) {
                                        callback.onCompleted(new MeetImpl(userBinder));
                                    }
                                }

                                @Override
                                public void onError(int errCode, String msg) {
                                    Log.e(TAG, "queryMeetAnonymous: errCode {} errMsg {} ",
                                            errCode, msg);
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }
                            });
                }

                @Override
                public void onError(int errCode, String msg) {
                    Log.e(TAG, "getAnonymousUser: errCode {} errMsg {} ", errCode, msg);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        }
    }

    /**
     * Does nothing without a session or while a chat is already held. Join failures are only
     * logged.
     */
    public void joinChat2() {
        logMeetEvent(TAG, "joinChat()");
        if (getSession() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }

        if (chat != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }


        // An exception thrown while starting the join is only printed, and no caller is notified.
        try {
            getSession().joinChat(new MeetChat.Listener() {
                @Override
                public void onMessagesRemoved(MeetChat meetChat, List<MeetChatMessage> list) {
                    EventBusHelper.ObjectEvent objectEvent = new EventBusHelper.ObjectEvent(2060);
                    objectEvent.value = list;
                    EventBusHelper.post(objectEvent);
                }

                @Override
                public void onMessagesAdded(MeetChat meetChat, List<MeetChatMessage> list) {
                    // Each message is prepared and counted before event 2058 is posted, so
                    // subscribers receive prepared messages. A null list still posts the event,
                    // with a null value.
                    if (list != null) {
                        for (MeetChatMessage chatContent : list) {
                            chatContent.prepare();
                            counter.incrementAndGet();
                        }
                    }
                    EventBusHelper.ObjectEvent objectEvent = new EventBusHelper.ObjectEvent(2058);
                    objectEvent.value = list;
                    EventBusHelper.post(objectEvent);
                }
            }, new MeetCallback<MeetChat>(){

                @Override
                public void onCompleted(MeetChat entity) {
                    Log.i(TAG, "Join chat successfully!");
                    logMeetEvent(TAG, "joinChat() onCompleted");

                    LiveMeetManager.this.chat = entity;
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join chat failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    logMeetFormatted(TAG, "joinChat() onFailed, error={}", error);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a session the digit is dropped after a warning.
     */
    public void sendDtmfCode(char digit) {
        if (getSession() != null) {
            getSession().sendDtmf(digit);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    /**
     * The uri is resolved to a path only to validate it; shareFileUri is given the uri itself.
     */
    public void shareUriFile(final Uri uri, final MeetCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile() uri=" + uri);

        if (InputChecks.isInvalidPath(UriUtils.getPath(AppContext.getContext(), uri))) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare2(new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share files, join file share successfully!");

                    shareFileUri(uri, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            shareFileUri(uri, callback);
        }
    }

    /**
     * Returns lastActivityTime, which stays 0 until it is set.
     */
    public long getStartTime() {
        return lastActivityTime;
    }

    /**
     * An existing co-browse session counts as success, so repeated calls are harmless.
     */
    public void joinCoBrowse2(final MeetCallback<Void> callback) {
        logMeetEvent(TAG, "joinCoBrowse");
        SessionProvider session = getSession();
        if (session == null) {
            Log.i(TAG, "join co-browse failed, not in session!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (coBrowse != null) {
            Log.i(TAG, "join co-browse failed, already in co-browse!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        // An exception thrown while starting the join is only printed, and the callback is not
        // invoked in that case.
        try {
            Log.i(TAG, "join co-browse...");
            final String displayName = DisplayNames.getDisplayName(LiveMeetManager.getInstance().getMyRoster());
            final String uid = AppSettings.getInstance().getUserId();
            session.joinCoBrowse(CoBrowseSession.Factory.create(displayName, uid), coBrowseListener,
                    new MeetCallback<CoBrowseSession>() {

                        @Override
                        public void onCompleted(CoBrowseSession entity) {
                            Log.d(TAG, "join co-browse successfully!");
                            logMeetEvent(TAG, "joinCoBrowse() onCompleted");

                            // The caller is notified before setCurrentPresenter runs, so code in
                            // onCompleted sees the session before it becomes the current
                            // presenter.
                            if (callback != null) {
                                callback.onCompleted(null);
                            }

                            setCurrentPresenter(entity);
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.i(TAG, "join co-browse failed, error=" + error);
                            logMeetFormatted(TAG, "joinCoBrowse() onFailed, error={}", error);
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setAudioRouted(boolean routed) {
        this.audioRouted = routed;
    }

    /**
     * Same check order and on-demand file share join as shareWebNote3, sharing by path.
     */
    public void shareFile(final String filePath, final MeetCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");

        if (InputChecks.isInvalidInput(filePath)) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(772));
            }
            return;
        }

        if (getSession() == null) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() == null) {
            // join file share firstly.
            joinFileShare2(new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "Start share files, join file share successfully!");

                    shareFilePath(filePath, callback);
                }

                @Override
                public void onFailed(MeetError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getCode() + ", error message is "
                            + error.getMessage());
                }
            });
        } else {
            shareFilePath(filePath, callback);
        }
    }

    /**
     * Results come back in three ways. A failed response goes to onError. A response with no
     * telephone_conf, or one that cannot be parsed, completes with null. Otherwise the parsed list
     * is returned. An empty sessionKey or a missing BinderSdk returns without calling the callback
     * at all.
     */
    public void getTelConf(final String sessionKey, final Callback<List<TelConfNumber>> callback) {
        if (TextUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "getMeetTelConf(), <sessionKey> cannot be empty!");
            return;
        }

        BinderSdk binderSdk = BinderSdkProvider.getBinderSdk();
        if (binderSdk != null) {
            JsonRequest req = new JsonRequest("READ_ORG_TELEPHONY_DOMAIN");
            req.setRequestId(UUID.randomUUID().toString());
            Log.i(TAG, "getMeetTelConf(), req={}", req);
            binderSdk.sendRequest(req, new BinderSdk.ResponseHandler() {

                @Override
                public void onResponse(JsonResponse rsp, String s) {
                    Log.i(TAG, "getMeetTelConf(), response={}", rsp);
                    if (rsp.getType() == JsonResponse.Type.SUCCESS) {
                        JsonNode doc = rsp.getData();
                        if (doc != null) {
                            String telConfs = doc.getValue("telephone_conf");
                            if (!TextUtils.isEmpty(telConfs)) {
                                try {
                                    JSONObject root = new JSONObject(telConfs);
                                    List<TelConfNumber> telConfList = new ArrayList<>();
                                    // The telephone_conf value is itself a JSON string, so it is
                                    // parsed a second time here and the entries are read from its
                                    // "numbers" array.
                                    JSONArray tels = (JSONArray) root.opt("numbers");
                                    for (int i = 0; i < tels.length(); i++) {
                                        TelConfNumber tel = new TelConfNumber();
                                        JSONObject telJSON = tels.optJSONObject(i);
                                        // A missing is_default becomes false and a missing
                                        // location becomes "". A missing number makes getString
                                        // throw, so one such entry turns the whole result into
                                        // null rather than a shorter list.
                                        tel.setDefault(telJSON.optBoolean("is_default"));
                                        tel.setLocation(telJSON.optString("location"));
                                        tel.setNumber(telJSON.getString("number"));
                                        telConfList.add(tel);
                                    }

                                    if (callback != null) {
                                        callback.onCompleted(telConfList);
                                    }
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                    return;
                                }
                            }
                        }

                        // Reached when the response succeeded but carried no data or an empty
                        // telephone_conf.
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(rsp.getErrorCode(), rsp.getErrorMessage());
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    /**
     * An already joined file share completes successfully at once. This is what lets the share
     * methods join on demand and then continue in onCompleted.
     */
    public void joinFileShare2(final MeetCallback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        logMeetEvent(TAG, "joinFileShare()");
        if (getSession() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(MeetErrors.create(274));
            }
            return;
        }

        if (getFileShareProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            getSession().logEvent(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }


        try {
            getSession().joinFileShare(new MeetSession2.Listener() {

                @Override
                public void onClosed(MeetSession2 session) {
                    // Clearing the provider on close makes the next share call join file share
                    // again before sharing.
                    filePresenter = null;
                    EventBusHelper.QuadEvent event = new EventBusHelper.QuadEvent(518);
                    EventBusHelper.post(event);
                }

                @Override
                public void onRenderImageError() {
                    EventBusHelper.post(new EventBusHelper.QuadEvent(530));
                }

            }, new MeetCallback<MeetSession2>() {

                @Override
                public void onCompleted(MeetSession2 session) {
                    Log.i(TAG, "Join file presenting successfully!");

                    // The presenting, annotation and content-filter listeners are attached before
                    // the callback fires, so a share started from onCompleted already has them in
                    // place.
                    filePresenter = (FilePresentingProvider) session;
                    filePresenter.setFilePresentingListener(filePresentingListener);
                    session.getAnnotationController().addListener(annotationListener);

                    filePresenter.setChatContentFilteredListener(new OnChatContentFilteredListener() {

                        @Override
                        public void onChatContentFiltered(ChatContent chat, ChatContentFilter filter) {
                            // Disallowed file types are rejected with handle(false) and the user
                            // gets an alert. Allowed types are accepted with handle(true). A null
                            // filter skips the decision, but the alert still shows.
                            if (!UiUtils.isAllowedFileType(chat)) {
                                if (filter != null) {
                                    filter.handle(false);
                                }
                                MXAlertDialog.showAlert(AppContext.getContext(), AppContext.getString(R.string.file_type_not_allowed), new MXAlertDialog.OnButtonClickListener() {

                                    @Override
                                    public void onButtonClick() {
                                        // the alert only informs the user
                                    }
                                });
                            } else {
                                if (filter != null) {
                                    filter.handle(true);
                                }
                            }
                        }
                    });

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "Join file presenting failed and error code is " + error.getCode() + ", error message is " + error.getMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without a session the host change is dropped after an error log.
     */
    public void setHostTo2(final Participant participant) {
        logMeetFormatted(TAG, "setHostTo(), participant={}", participant);
        if (getSession() == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
            return;
        }

        Log.i(TAG, "set host to " + participant);
        getSession().setHostTo(participant);
    }

    /**
     * cameraId is an ordinal into VideoProvider.Camera.values(). -1 is rejected here with code 2,
     * and any other value outside that range throws when indexed below.
     */
    public void turnOnMyVideo3(int cameraId, final MeetCallback<Void> cb) {
        if (cameraId == -1) {
            logMeetMessage("<cameraId> invalid!");
            if (cb != null) {
                cb.onFailed(new MeetError() {
                    @Override
                    public String getMessage() {
                        return "<cameraId> invalid!";
                    }

                    @Override
                    public int getCode() {
                        return 2;
                    }
                });
            }
            return;
        }

        // A null cb is replaced by a logging callback, so turnOnMyVideo2 always receives one.
        if (hasVideoProvider()) {
            turnOnMyVideo2(VideoProvider.Camera.values()[cameraId], (cb == null) ?
                new MeetCallback<Void>() {

                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                }
            } : cb);
        } else {
            // Without a video provider, video is joined first and the camera is turned on only
            // after the join completes. A join failure goes to cb and the camera stays off.
            joinVideo2(new MeetCallback<Void>() {

                @Override
                public void onCompleted(Void entity) {
                    turnOnMyVideo2(VideoProvider.Camera.values()[cameraId],
                        (cb == null) ? new MeetCallback<Void>() {

                        @Override
                        public void onCompleted(Void entity) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getCode(), error.getMessage());
                        }
                    } : cb);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}", error.getCode(), error.getMessage());
                    if (cb != null) {
                        cb.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Empty string, not null, when no session is joined.
     */
    public String getSessionKey() {
        if (getSession() == null) {
            return "";
        }

        return getSession().getSessionKey();
    }

}
