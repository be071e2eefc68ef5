// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.net.Uri;

import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetComponent;
import com.belrazo.meetsdk.MeetSession2;
import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.meetsdk.session.AnnotationSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The file-presenting side of a session as joined by this device: the pages shared so far, the
 * page presented now, and its annotation layer.
 */
public class FileShareProvider implements MeetSession2 {
    /** Hears hyperlink and video-link events on the presented page. */
    public interface DrawListener {
        void onHyperLinkPositionUpdated(MeetSession2 meetSession, RectF position,
                                        AnnotationController.AnnotationToolType toolType,
                                        boolean showHyperLinkAndQuickAction);

        void onHyperLinkReleased(MeetSession2 meetSession);

        void onHyperLinkHovered(MeetSession2 meetSession);

        void onYouTubeLinkPlayed(MeetSession2 meetSession, Object object);

        void onYouTubeLinkPaused(MeetSession2 meetSession, Object object);

        void onYouTubeLinkPositionUpdated(MeetSession2 meetSession, boolean showQuickAction, RectF position);

        void onYouTubeLinkReleased(MeetSession2 meetSession);

        void onPositionUpdateRequested();
    }

    /** One shared page: what kind of content it is, its name and where it comes from. */
    public static class SharedPage {
        public final String kind;
        public final String name;
        public final Object source;

        SharedPage(String kind, String name, Object source) {
            this.kind = kind;
            this.name = name;
            this.source = source;
        }
    }

    /** Tells the session that file presenting was left. */
    public interface Owner {
        void onFileShareClosed(FileShareProvider provider);

        /** The page of the meet's binder that a shared web page becomes; the address when there is none. */
        Object webPage(String address, String name);

        /** The page of the meet's binder that a presented file (its path or content address) becomes; the address when there is none. */
        Object filePage(String address, String name);

        /** The blank page of the meet's binder that a shared whiteboard becomes; "WxH" when there is none. */
        Object blankPage(long width, long height, String name);

        /** Keeps a stroke (x,y pairs in the page's points) drawn on a shared page with that page; answers the page's annotation. */
        Object annotate(Object page, List<Integer> points, int color);

        /** Drops from the page an annotation that annotate answered. */
        void unannotate(Object page, Object annotation);
    }

    private final Owner owner;
    private final MeetSession2.Listener listener;
    private final AnnotationSession annotationController = new AnnotationSession() {
        @Override
        protected Object onStroke(List<Integer> points, int color) {
            return owner != null && current >= 0 ? owner.annotate(pages.get(current).source, points, color) : null;
        }

        @Override
        protected void onStrokeRemoved(Object kept) {
            if (owner != null && current >= 0 && kept != null) {
                owner.unannotate(pages.get(current).source, kept);
            }
        }
    };
    private final List<SharedPage> pages = new ArrayList<>();
    private int current = -1;
    private boolean presenting;
    private boolean closed;
    private DrawListener drawListener;
    private Object contentFilteredListener;

    public FileShareProvider(Owner owner, MeetSession2.Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public MeetComponent.Type getComponentType() {
        return MeetComponent.Type.FilePresenting;
    }

    @Override
    public AnnotationController getAnnotationController() {
        return annotationController;
    }

    public void setFilePresentingListener(DrawListener listener) {
        drawListener = listener;
    }

    public DrawListener getFilePresentingListener() {
        return drawListener;
    }

    /** Keeps the chat-content filter listener handed in by the app. */
    public void setChatContentFilteredListener(Object listener) {
        contentFilteredListener = listener;
    }

    public Object getChatContentFilteredListener() {
        return contentFilteredListener;
    }

    public boolean isFilePresenting() {
        return presenting && !closed;
    }

    public List<SharedPage> getPages() {
        return Collections.unmodifiableList(pages);
    }

    public SharedPage getCurrentPage() {
        return current < 0 ? null : pages.get(current);
    }

    public void shareFileUri(Uri fileUri, CompletionCallback<Void> callback) {
        String name = fileUri == null ? null : fileUri.getLastPathSegment();
        share("file", name, owner == null || fileUri == null ? fileUri : owner.filePage(fileUri.toString(), name), callback);
    }

    public void shareFilePath(String filePath, CompletionCallback<Void> callback) {
        share("file", nameOf(filePath), owner == null || filePath == null ? filePath : owner.filePage(filePath, nameOf(filePath)), callback);
    }

    public void shareAgentFiles(Object file, Object folder, CompletionCallback<Void> callback) {
        share("agent_file", String.valueOf(file), folder, callback);
    }

    public void shareBinderFiles(String binderId, List<?> files, CompletionCallback<Void> callback) {
        if (files == null || files.isEmpty()) {
            fail(callback, 772, "no files to share");
            return;
        }
        if (!check(callback)) {
            return;
        }
        for (Object f : files) {
            pages.add(new SharedPage("binder_file", String.valueOf(f), binderId));
        }
        present(pages.size() - files.size(), callback);
    }

    /** Presents again the pages that were shared before. */
    public void shareExistedFile(CompletionCallback<Void> callback) {
        if (!check(callback)) {
            return;
        }
        if (pages.isEmpty()) {
            fail(callback, 772, "no shared files");
            return;
        }
        present(current < 0 ? 0 : current, callback);
    }

    public void shareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath,
                                 Map<String, String> urls, CompletionCallback<Void> callback) {
        share("geo_location", fileName, path, callback);
    }

    public void shareUrlFile(String url, String fileName, CompletionCallback<Void> callback) {
        share("url", fileName, owner == null ? url : owner.webPage(url, fileName), callback);
    }

    public void shareVideo(String filePath, String fileName, CompletionCallback<Void> callback) {
        share("video", fileName, filePath, callback);
    }

    public void shareVideoFile(String filePath, String fileName, CompletionCallback<Void> callback) {
        share("video", fileName, filePath, callback);
    }

    public void shareWebNote(String filePath, String fileName, CompletionCallback<Void> callback) {
        share("web_note", fileName, owner == null ? filePath : owner.webPage(filePath, fileName), callback);
    }

    public void shareWhiteBoard(long width, long height, String fileName, CompletionCallback<Void> callback) {
        share("whiteboard", fileName, owner == null ? width + "x" + height : owner.blankPage(width, height, fileName), callback);
    }

    @Override
    public void deleteFile(CompletionCallback<Boolean> callback) {
        if (!check(callback)) {
            return;
        }
        boolean deleted = current >= 0;
        if (deleted) {
            pages.remove(current);
            current = pages.isEmpty() ? -1 : Math.min(current, pages.size() - 1);
            presenting = current >= 0;
        }
        if (callback != null) {
            callback.onCompleted(deleted);
        }
    }

    /** Stops presenting; the file share stays joined. */
    public void endPresenting(CompletionCallback<Void> callback) {
        if (!check(callback)) {
            return;
        }
        if (!presenting) {
            fail(callback, 260, "not presenting");
            return;
        }
        presenting = false;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Leaves file presenting. */
    public void stop(CompletionCallback<Void> callback) {
        if (!check(callback)) {
            return;
        }
        close();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Closes the file share; the listener hears it. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        presenting = false;
        if (owner != null) {
            owner.onFileShareClosed(this);
        }
        if (listener != null) {
            listener.onClosed(this);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void share(String kind, String name, Object source, CompletionCallback<Void> callback) {
        if (source == null || (source instanceof String && ((String) source).length() == 0)) {
            fail(callback, 772, "nothing to share");
            return;
        }
        if (!check(callback)) {
            return;
        }
        pages.add(new SharedPage(kind, name, source));
        present(pages.size() - 1, callback);
    }

    private void present(int index, CompletionCallback<Void> callback) {
        current = index;
        presenting = true;
        if (drawListener != null) {
            drawListener.onPositionUpdateRequested();
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    private boolean check(CompletionCallback<?> callback) {
        if (closed) {
            fail(callback, 260, "file share already closed");
        }
        return !closed;
    }

    private static void fail(CompletionCallback<?> callback, int code, String message) {
        if (callback != null) {
            callback.onFailed(MeetErrors.create(code, message));
        }
    }

    private static String nameOf(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }
}
