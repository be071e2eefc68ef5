/*
 * Drives the binder screen for one UserBinder, and setBinder (or initialize) must come first,
 * since every request reads its board id. activate opens the binder once, and notifyLoaded reports
 * the load to the view. Both the load's completion and attachView call notifyLoaded, so the view
 * hears of the load whichever of the two comes last. Uploads all funnel through upload, which
 * shows import progress and hands parallel name and path lists to the request interactor.
 * Whiteboards, invites and meets each use their own interactor or manager, and every callback
 * checks the view first, as it may be detached by then.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.core.media.MediaResult;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.ServiceRequestInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Opens the binder (subscribed) and adds what the screen hands it to the binder: files by name, with
 * where they are read from, whiteboards (opened in the file viewer as new files, to be drawn on);
 * sends invites; starts or joins the binder's meet.
 */
public class BinderPresenterImpl implements BinderPresenter {
    /**
     * Opens the binder in activate; released in cleanup.
     */
    private final BinderInteractorImpl binderInteractor = new BinderInteractorImpl();
    /**
     * Sends every file upload of this presenter.
     */
    private final ServiceRequestInteractor files = new ServiceRequestInteractor();
    /**
     * Creates whiteboard files; it needs the binder info that setBinder gives it.
     */
    private final BinderFileInteractor whiteboards = new BinderFileInteractor();
    private UserBinder binder;
    private BinderView view;
    /**
     * active limits activate to one open; loaded records that the open finished, so a view
     * attached later still hears of it.
     */
    private boolean active;
    private boolean loaded;

    @Override
    public void setBinder(UserBinder binder) {
        this.binder = binder;
        // The binder must not be null, as its board id is read at once.
        whiteboards.setBinderInfo(new BinderInfo(binder.getBoardId()));
    }

    @Override
    public void initialize(UserBinder data) {
        setBinder(data);
    }

    @Override
    public void activate() {
        // A second call, from PresenterHelper or the screen, does nothing, even while the first
        // open is still running.
        if (active) return;
        active = true;
        binderInteractor.init(binder.getBoardId(), new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                loaded = true;
                notifyLoaded();
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed open leaves loaded false, so no later attachView reports the binder as
                // loaded.
                if (view != null) view.showError(errorCode, message);
            }
        });
    }

    private void notifyLoaded() {
        // Runs only when a view is attached and the open has completed; loaded never resets, so
        // each later attachView replays the whole sequence for the new view.
        if (view == null || !loaded) return;
        // Tabs come first (onBinderLoaded), then pending item requests run (onReady), so those
        // requests find the tabs already there.
        view.updateTodoEnabled(true);
        view.onBinderLoaded();
        view.onReady();
        view.openEntity(null, -1); // what the screen was opened at (its feed_sequence and type arguments)
        view.onBinderUpToDate();
    }

    @Override
    public void attachView(BinderView view) {
        this.view = view;
        notifyLoaded();
    }

    @Override
    public void detachView() {
        // Results that arrive while detached are dropped, not queued; only the loaded state is
        // replayed on the next attach.
        view = null;
    }

    @Override
    public void cleanup() {
        binderInteractor.cleanup();
        files.cleanup();
        whiteboards.cleanup();
    }

    @Override
    public void createWhiteboard(Folder folder, int width, int height, String title) {
        // The whiteboard is made at origin 0,0 with the requested width and height.
        whiteboards.createWhiteboardFile(folder, title, 0, 0, width, height, null, false, new Callback<File2>() {
            @Override
            public void onCompleted(File2 file) {
                if (view != null) view.notifyBinderUpdated();
                // Opened through the application context, so the new file reaches the viewer even
                // when no view is attached.
                ContainerIds.openFile(AppContext.getContext(), new BinderInfo(binder.getBoardId()), file, true);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) view.showError(errorCode, message);
            }
        });
    }

    @Override
    public void createWhiteboardFromPage(Folder folder, int width, int height, String title, Page page) {
        createWhiteboard(folder, width, height, title);
    }

    @Override
    public void uploadPhoto(MediaResult.Item photo, Folder folder) {
        // A single photo goes as one-element lists, its name taken from its path.
        upload(folder, Collections.singletonList(nameOf(photo.path)), Collections.singletonList(photo.path));
    }

    @Override
    public void uploadPhotos(List<MediaResult.Item> photos, Folder folder) {
        // names and paths are parallel: index i of each describes the same photo.
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (MediaResult.Item photo : photos) {
            names.add(nameOf(photo.path));
            paths.add(photo.path);
        }
        upload(folder, names, paths);
    }

    @Override
    public void uploadVideo(MediaResult.VideoItem video, Folder folder) {
        upload(folder, Collections.singletonList(nameOf(video.path)), Collections.singletonList(video.path));
    }

    @Override
    public void uploadLocation(MediaResult.Item location, Folder folder, String title) {
        // The coordinates are written as text (latitude 12.5, longitude -3.25 give "12.5,-3.25")
        // into a cache file. The uploaded name is the title plus ".location", e.g.
        // "Office.location".
        String path = FileUtils.writeToCache(AppContext.getContext(), location.latitude + "," + location.longitude, ".location");
        upload(folder, Collections.singletonList(title + ".location"), Collections.singletonList(path));
    }

    @Override
    public void uploadScannedFile(Folder folder, String path, String name) {
        upload(folder, Collections.singletonList(name), Collections.singletonList(path));
    }

    @Override
    public void uploadFiles(List<Uri> uris, Folder folder) {
        List<String> names = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            names.add(nameOf(uri.toString()));
            paths.add(uri.toString());
        }
        upload(folder, names, paths);
    }

    @Override
    public void uploadContact(Folder folder, String path, String name) {
        upload(folder, Collections.singletonList(name), Collections.singletonList(path));
    }

    private static String nameOf(String path) {
        // A null path is named "file"; otherwise the name is the last path segment, e.g.
        // "/sdcard/DCIM/a.jpg" gives "a.jpg".
        return path == null ? "file" : Uri.parse(path).getLastPathSegment();
    }

    /** Adds files by name, each with the local path or content address it is read from (null: none). */
    private void upload(Folder folder, List<String> names, List<String> paths) {
        // Progress shows before the request and is dismissed on both completion and error, if a
        // view is still attached.
        if (view != null) view.showImportingProgress();
        // A null folder sends a null folder id, which puts the files at the binder's top level.
        files.uploadFiles(binder.getBoardId(), folder == null ? null : folder.getId(), names, paths, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view == null) return;
                view.dismissImportProgress();
                view.notifyBinderUpdated();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view == null) return;
                view.dismissImportProgress();
                view.showError(errorCode, message);
            }
        });
    }

    @Override
    public void inviteMembers(InviteesVO invitees) {
        // A fresh interactor bound to this binder sends the invites; the view hears success or
        // failure through its own two calls.
        new BinderInteractorImpl(new BinderInfo(binder.getBoardId())).inviteMembers(invitees, 0, null, true, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) view.showInviteSent();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) view.onInviteSendFailed(errorCode, message);
            }
        });
    }

    @Override
    public boolean handleScan(Activity activity, Folder folder) {
        return false;
    }

    /** The items of each type are listed under this property of the binder. */
    private static String propertyOf(String type) {
        return "flow".equals(type) ? "transactions" : type + "s";
    }

    @Override
    public void locateEntity(String type, long sequence) {
        // sendRequest returns the response directly, so the whole lookup finishes before this
        // method returns.
        SdkClient client = SdkFactory.getClient();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBoardId());
        req.addDataItem("property", propertyOf(type));
        JsonResponse response = client.sendRequest(req, null);
        String found = null;
        if (response != null && response.isSuccess() && response.getData() != null) {
            // The "sequence" value of each listed id is read back from the client and compared as
            // text. The loop does not stop at a match, so the last matching item wins.
            for (JsonResponseData item : response.getData().getList(propertyOf(type))) {
                String id = item.getString("id");
                if (TextUtils.equals(String.valueOf(sequence), client.getValue(binder.getBoardId(), id, "sequence"))) found = id;
            }
        }
        // A detached view gets nothing, not even the not-found notice.
        if (view == null) return;
        if (found == null) {
            view.notifyFeedNotFound(sequence);
        } else if ("file".equals(type)) {
            // Each branch hands the view a bare entity that carries only the id found and this
            // binder's board id.
            view.shareFile(entity(new File2(), found));
        } else if ("page".equals(type)) {
            view.shareFileEntity(entity(new Page(), found));
        } else if ("signature".equals(type)) {
            view.shareSignature(entity(new SignatureFile(), found));
        } else if ("todo".equals(type)) {
            view.openTodo(entity(new BinderTodo(), found));
        } else {
            // to the chat tab (ChatFragment), once the tab that the binder's load shows is added
            Feed feed = entity(new Feed(), found);
            // Any type not matched above lands here. Posting to the main looper puts the event off
            // to a later pass of the main thread.
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new SubscribeEvent(feed, 128)));
        }
    }

    /**
     * Writes the id and board id into the given empty entity and returns it with its concrete type
     * kept.
     */
    private <E extends Entity> E entity(E entity, String id) {
        entity.setId(id);
        entity.setObjectId(binder.getBoardId());
        return entity;
    }

    @Override
    public void startMeet(UserBinder meet) {
        startScheduledMeet(meet, false);
    }

    @Override
    public void joinMeet(UserBinder meet) {
        startScheduledMeet(meet, true);
    }

    /**
     * join false starts the meet and true joins it. showStarting comes before the call, and
     * dismissProgress ends it on either outcome; an error also adds showError.
     */
    private void startScheduledMeet(UserBinder meet, boolean join) {
        if (view != null) view.showStarting();
        LiveMeetManager.getInstance().startScheduledMeet(meet, null, join, new LiveMeetManager.MeetCallback() {
            @Override
            public void onSuccess(String meetId) {
                if (view != null) view.dismissProgress();
            }

            @Override
            public void onError(int errCode, String errMessage) {
                if (view == null) return;
                view.dismissProgress();
                view.showError(errCode, errMessage);
            }
        });
    }
}
