// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

import android.content.Context;
import android.view.View;

import com.belrazo.meetsdk.error.MeetErrors;
import com.belrazo.mxcb.BrowserTab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A co-browse of a session: the open pages (the first opened is selected), the participant in
 * control, the selected annotation tool, and whether it is being recorded.
 */
public class CoBrowseSession implements ComponentProvider {
    /** Hears that the co-browse stopped, with the error if it failed (null when ended normally). */
    public interface StopListener {
        void onStopped(MeetError error);
    }

    /** Hears changes made in the co-browse. */
    public abstract static class Listener {
        public void onToolChanged(int pos) {
        }

        public void onControllerChanged(String rosterId) {
        }

        /** A page asked for a new tab (this stand-in shows no pages, so none asks). */
        public void onOpenUrlRequested() {
        }

        public void onEnded() {
        }
    }

    /** What a co-browse is started or joined with. */
    public static class Factory {
        public final String type;
        public final String displayName;
        public final String userId;
        public final String url;

        private Factory(String type, String displayName, String userId, String url) {
            this.type = type;
            this.displayName = displayName;
            this.userId = userId;
            this.url = url;
        }

        /** For joining a running co-browse. */
        public static Factory create(String displayName, String userId) {
            return new Factory("join", displayName, userId, null);
        }

        /** For starting a co-browse on the given page. */
        public static Factory create(String displayName, String userId, String url) {
            return new Factory("start", displayName, userId, url);
        }
    }

    private final Context context;
    private final StopListener stopListener;
    private final List<String> urls = new ArrayList<>();
    private int selected = -1;
    private String controller;
    private int tool;
    private boolean recording;
    private boolean stopped;
    private Listener listener;
    private View contentView;

    public CoBrowseSession(Context context, Factory factory, StopListener stopListener) {
        this.context = context;
        this.stopListener = stopListener;
        this.controller = factory.userId;
        if (factory.url != null && factory.url.length() > 0) {
            urls.add(factory.url);
            selected = 0;
        }
    }

    @Override
    public MeetComponent.Type getComponentType() {
        return MeetComponent.Type.CoBrowse;
    }

    public View getContentView() {
        if (contentView == null && context != null) {
            contentView = new View(context);
        }
        return contentView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<String> getUrls() {
        return Collections.unmodifiableList(urls);
    }

    public String getSelectedUrl() {
        return selected < 0 ? null : urls.get(selected);
    }

    /** Opens the page as a new, selected tab. */
    public void openUrl(String url, CompletionCallback<Void> callback) {
        if (!check(callback)) {
            return;
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(2051, "invalid url"));
            }
            return;
        }
        urls.add(url);
        selected = urls.size() - 1;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void selectTab(int index) {
        if (index >= 0 && index < urls.size()) {
            selected = index;
        }
    }

    public void removeTab(int index) {
        if (index < 0 || index >= urls.size()) {
            return;
        }
        urls.remove(index);
        if (selected >= urls.size()) {
            selected = urls.size() - 1;
        }
    }

    public String getController() {
        return controller;
    }

    public void setController(String participantId, CompletionCallback<Void> callback) {
        if (!check(callback)) {
            return;
        }
        controller = participantId;
        if (listener != null) {
            listener.onControllerChanged(participantId);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void setTool(int index, CompletionCallback<Void> callback) {
        if (!check(callback)) {
            return;
        }
        tool = index;
        if (listener != null) {
            listener.onToolChanged(index);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void getCurrentTool(CompletionCallback<Integer> callback) {
        if (check(callback) && callback != null) {
            callback.onCompleted(tool);
        }
    }

    /** Starts recording the co-browse. */
    public void start(CompletionCallback<Void> callback) {
        if (!check(callback)) {
            return;
        }
        recording = true;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void stop(CompletionCallback<Void> callback) {
        if (stopped) {
            if (callback != null) {
                callback.onFailed(MeetErrors.create(260, "co-browse already ended"));
            }
            return;
        }
        end(null);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** Ends the co-browse; the stop listener hears it with the given error. */
    public void end(MeetError error) {
        if (stopped) {
            return;
        }
        stopped = true;
        recording = false;
        if (listener != null) {
            listener.onEnded();
        }
        if (stopListener != null) {
            stopListener.onStopped(error);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    private boolean check(CompletionCallback<?> callback) {
        if (stopped && callback != null) {
            callback.onFailed(MeetErrors.create(260, "co-browse already ended"));
        }
        return !stopped;
    }

    /** The open pages as tabs, the selected one active. */
    public List<BrowserTab> getTabs() {
        List<BrowserTab> tabs = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) tabs.add(new BrowserTab(urls.get(i), i == selected));
        return tabs;
    }

    public void selectTab(BrowserTab tab) {
        selectTab(urls.indexOf(tab.getUrl()));
    }

    public void removeTab(BrowserTab tab) {
        removeTab(urls.indexOf(tab.getUrl()));
    }
}
