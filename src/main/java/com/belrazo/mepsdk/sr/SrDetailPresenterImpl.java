/*
 * Presenter for a service request screen. initialize must store the UserBinder before attachView,
 * because every board id comes from it. attachView subscribes to the request's replies and loads
 * its file list. The RepliesListener callbacks keep the replies list matching what the view shows.
 * User actions go through the shared ServiceRequestInteractor with a reportErrors callback, which
 * sends failures to the attached view. cleanup releases the interactor and forgets the replies.
 */
package com.belrazo.mepsdk.sr;

import android.net.Uri;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.framework.attach.model.AttachmentData;
import com.belrazo.binder.framework.attach.model.AttachmentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the request's reply feed subscribed while the view is attached, and sends the user's
 * replies, edits, deletions, files and status changes.
 */
public class SrDetailPresenterImpl extends BasePresenter<SrDetailView, UserBinder> implements SrDetailPresenter,
        ServiceRequestInteractor.RepliesListener {
    /**
     * One interactor serves the whole life of the presenter, both the reply subscription and every
     * request, and cleanup releases it.
     */
    private final ServiceRequestInteractor interactor = new ServiceRequestInteractor();
    private UserBinder userBinder;
    /** The replies shown, in feed order. */
    private final List<Feed> replies = new ArrayList<>();

    @Override
    public void initialize(UserBinder data) {
        userBinder = data;
    }

    /**
     * Throws a NullPointerException if initialize has not run.
     */
    private String boardId() {
        return userBinder.getBoardId();
    }

    @Override
    public void attachView(SrDetailView view) {
        super.attachView(view);
        // The subscription starts before the first file listing, and its callbacks arrive through
        // the RepliesListener methods below.
        interactor.subscribeReplies(boardId(), this);
        refreshAttachments();
    }

    /**
     * Success runs onDone if one is given; failure only shows the error on an attached view, and
     * onDone is then skipped.
     */
    private <T> Callback<T> reportErrors(final Runnable onDone) {
        return new Callback<T>() {
            @Override
            public void onCompleted(T result) {
                if (onDone != null) onDone.run();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) view.showError(errorCode, errorMsg);
            }
        };
    }

    @Override
    public void sendMessage(String text) {
        // Success needs no action here; the shown feed changes only through the RepliesListener
        // callbacks.
        interactor.sendReply(boardId(), text, reportErrors(null));
    }

    @Override
    public void updateReply(Feed reply, String text) {
        interactor.updateReply(reply, text, reportErrors(null));
    }

    @Override
    public void deleteReply(Feed reply) {
        interactor.deleteReply(reply, reportErrors(null));
    }

    @Override
    public void updateStatus(final int status) {
        // The view hears of the new status only after the server accepts it: updateStatus(30)
        // calls only onStatusChanged(30), while updateStatus(40) also calls onRequestCompleted.
        interactor.updateStatus(boardId(), status, reportErrors(() -> {
            if (view == null) return;
            view.onStatusChanged(status);
            if (status == 40) view.onRequestCompleted();
        }));
    }

    private void upload(Folder folder, List<String> names, List<String> paths, Callback<Void> callback) {
        // A null folder uploads with a null folder id.
        String folderId = folder == null ? null : folder.getId();
        // After a successful upload the attachment count is reloaded before the caller's callback
        // gets null.
        interactor.uploadFiles(boardId(), folderId, names, paths, this.<Void>reportErrors(() -> {
            refreshAttachments();
            if (callback != null) callback.onCompleted(null);
        }));
    }

    @Override
    public void addItems(Folder folder, List<String> items) {
        // The items are sent as names with no paths.
        upload(folder, items, null, null);
    }

    @Override
    public void uploadFiles(Folder folder, List<Uri> uris) {
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            names.add(uri.getLastPathSegment());
            paths.add(uri.toString());
        }
        upload(folder, names, paths, null);
    }

    @Override
    public void uploadAttachment(AttachmentEntry entry, Callback<Void> callback) {
        List<AttachmentEntry> entries = new ArrayList<>();
        entries.add(entry);
        uploadAttachments(entries, callback);
    }

    @Override
    public void uploadAttachments(List<AttachmentEntry> entries, Callback<Void> callback) {
        List<String> names = new ArrayList<>();
        for (AttachmentEntry entry : entries) names.add(entry.getName());
        // Only the entries' names are sent, with no folder and no paths.
        upload(null, names, null, callback);
    }

    @Override
    public void uploadAttachmentData(AttachmentData data, Callback<Void> callback) {
        uploadAttachments(data.getEntries(), callback);
    }

    private void refreshAttachments() {
        interactor.listFiles(boardId(), new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> ids) {
                // Each file id gets the board id as its object id before the view receives the
                // list.
                List<File2> files = new ArrayList<>();
                for (String id : ids) {
                    File2 file = new File2();
                    file.setObjectId(boardId());
                    file.setId(id);
                    files.add(file);
                }
                if (view != null) view.updateAttachmentCount(files);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) view.showError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onRepliesLoaded(List<Feed> feeds) {
        // A loaded batch goes at the front, the way FeedAdapter.insertFeeds and the view's
        // insertItems do.
        replies.addAll(0, feeds);
        if (view != null) view.insertItems(feeds);
    }

    @Override
    public void onRepliesAdded(List<Feed> feeds) {
        replies.addAll(feeds);
        if (view != null) view.appendItems(feeds);
    }

    @Override
    public void onRepliesUpdated(List<Feed> feeds) {
        // Updated replies leave the replies list as it is and are only passed on to the view.
        if (view != null) view.onFeedChanged(feeds);
    }

    @Override
    public void onRepliesDeleted(List<Feed> feeds) {
        // Deleted replies are matched with equals; the view then gets a copy of the whole
        // remaining list, so it never holds this presenter's own list.
        replies.removeAll(feeds);
        if (view != null) view.replaceItems(new ArrayList<>(replies));
    }

    @Override
    public void cleanup() {
        // The interactor is released first so no reply callback refills the list after it is
        // cleared.
        interactor.cleanup();
        replies.clear();
        super.cleanup();
    }
}
