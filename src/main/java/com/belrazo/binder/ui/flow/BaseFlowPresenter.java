package com.belrazo.binder.ui.flow;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MessageInteractor;
import com.belrazo.binder.model.interactor.MessageInteractorImpl;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.StringResultCallback;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of a flow detail presenter (a to-do, a text message). initialize keeps the flow object and
 * loads its binder; once loaded, onBinderLoadSuccess runs with the binder session set. The
 * editing calls are hooks that each flow type overrides as it supports them.
 */
public abstract class BaseFlowPresenter<V extends FlowView, T extends Entity> extends BasePresenter<V, T> {
    private static final String TAG = "BaseFlowPresenter";

    /** The binder the flow object lives in. */
    public static class Session {
        private final String binderId;
        private final UserBinder binder;

        Session(String binderId) {
            this.binderId = binderId;
            this.binder = new UserBinder(null, binderId);
        }

        public String getApi() {
            return binderId;
        }

        public UserBinder getCurrentBinder() {
            return binder;
        }
    }

    /** Uploads a local file or path into the binder; returns the request id. */
    public interface FileUploader {
        String uploadFile(Folder folder, File file, String requestId, boolean silent, String name, StringResultCallback<File2> callback);

        String uploadPath(Folder folder, String path, String requestId, boolean silent, String name, StringResultCallback<File2> callback);
    }

    public T baseObject;
    public Session session;
    protected Member currentUser;
    protected FileUploader fileInteractor;
    protected final Map<String, File2> pendingFiles = new HashMap<>();
    private final List<String> uploadRequests = new ArrayList<>();
    private BinderInteractor binderInteractor;

    private final BinderInteractor.SignatureUpdateListener binderListener = new BinderInteractor.SignatureUpdateListener() {
        @Override
        public void onBinderLoadSuccess(boolean upToDate) {
            BaseFlowPresenter.this.onBinderLoadSuccess(upToDate);
        }
    };

    @Override
    public void initialize(T data) {
        baseObject = data;
        currentUser = SessionManager.getInstance().getCurrentUser();
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (RuntimeException e) {
                // A presenter without @Subscribe methods takes no events.
            }
        }
        if (data != null) {
            session = new Session(data.getBinderId());
            if (messageInteractor != null) {
                messageInteractor.cleanup();
            }
            messageInteractor = new MessageInteractorImpl();
            messageInteractor.setBinder(new BinderInfo(data.getBinderId()), feedListener);
            if (binderInteractor != null) {
                binderInteractor.cleanup();
            }
            binderInteractor = new BinderInteractorImpl();
            binderInteractor.setListener(binderListener);
            binderInteractor.loadBinder(data.getBinderId(), null);
        }
    }

    /** The binder of the flow object has loaded. */
    public void onBinderLoadSuccess(boolean success) {
        Log.d(TAG, "onBinderLoadSuccess: {}", success);
        if (view != null && baseObject != null) {
            BinderObject binder = new BinderObject();
            binder.setObjectId(baseObject.getBinderId());
            view.onBinderChanged(binder);
        }
    }

    @Override
    public void cleanup() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (messageInteractor != null) {
            messageInteractor.cleanup();
        }
        super.cleanup();
    }

    /** A callback that only hides the progress and logs a failure under the given tag. */
    protected <R> Callback<R> newCallback(Class<R> type, final String tag) {
        return new Callback<R>() {
            @Override
            public void onCompleted(R result) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(tag, "errorCode={}, message={}", errorCode, message);
                hideProgress();
                showErrorMessage(message);
            }
        };
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
    }

    public void showErrorMessage(String message) {
        Log.w(TAG, "showErrorMessage: {}", message);
    }

    protected void addFileRequest(String requestId) {
        uploadRequests.add(requestId);
    }

    protected void addPathRequest(String requestId) {
        uploadRequests.add(requestId);
    }

    /** An upload finished: the file is attached once its descriptor arrives, or now if it has. */
    protected void attachUploadedFile(String fileId, File2 file) {
        List<File2> files = new ArrayList<>();
        files.add(file);
        createAttachments(files, null);
    }

    protected void createAttachments(List<File2> files, List<Page> pages) {
    }

    public void createComment(String text, List<String> mentionIds) {
    }

    public void createMediaComment(String mediaPath, long duration, String content) {
    }

    public void setDueDate(long date) {
    }

    public void setRemindMe(long date) {
    }

    public void updateNote(String content) {
    }

    public void updateName(String name, List<String> mentionIds) {
    }

    public void uploadResourceFile(Folder folder, FileInfo fileInfo, String requestId, boolean attach) {
    }

    public void assignTo(Assignee assignee) {
    }

    public void completeTodo(boolean complete) {
    }

    public void flagTodo(boolean flagged) {
    }

    public void onLoadStarted() {
    }

    public void onLoadFinished() {
    }

    public void onRefreshed() {
    }

    // The binder's feed around the flow object: the replies to it and the feed's changes.

    /** The messages of the flow object's binder; made by initialize. */
    protected MessageInteractor messageInteractor;

    private final MessageInteractor.FeedListener feedListener = new MessageInteractor.FeedListener() {
        @Override
        public void onFeedsLoaded(List<Feed> feeds) {
            BaseFlowPresenter.this.onFeedsLoaded(feeds);
        }

        @Override
        public void onFeedsUpdated(List<Feed> feeds) {
            BaseFlowPresenter.this.onFeedsUpdated(feeds);
        }

        @Override
        public void onFeedsRemoved(List<Feed> feeds) {
            BaseFlowPresenter.this.onFeedsRemoved(feeds);
        }
    };

    public void onFeedsLoaded(List<Feed> feeds) {
    }

    public void onFeedsUpdated(List<Feed> feeds) {
    }

    public void onFeedsRemoved(List<Feed> feeds) {
    }

    /** The binder holds more feeds than the screen loads at once. */
    public void onTooManyFeeds() {
    }

    /** An app-wide event; the flow types that take one subscribe to it. */
    public void onSubscribeEvent(SubscribeEvent event) {
    }

    /** The view is attached and the flow object set (created: the view is new). */
    public void onViewAttached(boolean created) {
    }

    /** Sends a reply to the flow; the feed's change refreshes the screen. */
    public void sendTextMessage(Feed flow, String text, String urlPreview, List<String> mentionedUserIds) {
        if (messageInteractor == null || flow == null) {
            return;
        }
        showProgress();
        messageInteractor.sendTextMessage(flow, text, urlPreview, mentionedUserIds, newCallback(Void.class, TAG));
    }

    /** Drops a voice reply being recorded; a flow without recording has none. */
    public void discardRecording() {
    }
}
