/*
 * Shows a single meeting page in a pager holder, lets the user annotate it from an action panel,
 * and places the shared presenting video in a corner frame above that panel. onViewCreated
 * inflates the panel, finds the views, measures button metrics, refreshes the toolbar, clears the
 * shared undo history and shows the page. refreshAnnotationToolbar can run again later to
 * recompute which tools and buttons appear. Panel events go to actionListener, which flips the
 * annotating flag and pushes tool, color and width to the meeting's annotation controller, the
 * screen-share drawer or both, and moves the video frame. While annotating, touches on the page
 * image become stroke points, and each finished stroke becomes an undo step that redraws the page.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.settings.BinderConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationColors;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.history.UndoRedoManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.meet.mode.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.VideoWindow;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolItem;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolsFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.core.BelrazoCore;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession2;
import com.belrazo.meetsdk.screen.AnnotationDrawer;
import com.belrazo.meetsdk.screenshare.AnnotationManager;
import com.belrazo.meetsdk.session.AnnotationSession;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LiveMeetPageFragment extends BaseFragment2 {
    private static final String TAG = LiveMeetPageFragment.class.getSimpleName();
    /**
     * Width in pixels of the annotation_rect bitmap, shared by every instance. It is measured once
     * in onViewCreated; 0 means it has not been measured yet. It is used in the video frame margin
     * sums.
     */
    private static int buttonSize = 0;
    private int buttonMargin;
    /**
     * Last expanded state reported by the panel's annotation toggle. It picks between default and
     * wide video margins whenever annotation starts or the video is shown.
     */
    private boolean toolbarExpanded;
    private LiveMeetPageFragment.ToolbarVisibilityChecker visibilityChecker;
    private LiveMeetFragmentContainer.MotionEventListener motionListener;
    private PageHost pageHost;
    private LiveMeetFragmentContainer pagerContainer;
    private LiveSharingActionPanel actionPanel;
    private MXVideoFrame videoFrame;
    private ProgressBar loadingBar;
    /**
     * Set when the panel starts annotation and cleared when it stops or the toolbar is refreshed.
     * While false, draw ignores touches. While true, pager motion events leave the panel's
     * visibility unchanged.
     */
    private boolean annotating;
    /**
     * When set before onStart, the presenting video is moved into this fragment's frame as soon as
     * it starts.
     */
    private boolean visibleOnStart = false;

    /**
     * True if the account may annotate, or the meeting is broadcasting, or video is enabled. Any
     * one of the three is enough.
     */
    private boolean canEditAnnotation() {
        return BelrazoCore.getInstance().getAccount().getPermissions().canAnnotate() || LiveMeetManager.getInstance().isBroadcasting() || LiveMeetManager.getInstance().isVideoEnabled();
    }

    /**
     * A null page, a page without a file name, and .eml or .html pages are skipped. Otherwise the
     * page's vector file is downloaded and its text is opened in the web note editor. Download
     * errors are only logged, and progress is ignored.
     */
    private void downloadAndEditWebNote(final Page page) {
        if (page != null) {
            String filename = page.getFileName();
            if (filename != null && !filename.endsWith(".eml") && !filename.endsWith(".html")) {
                page.downloadVectorPath(new com.belrazo.binder.model.entity.Entity.CompletionCallback() {
                    @Override
                    public void onCompleted(String data, String result) {
                        Log.i(LiveMeetPageFragment.TAG, "downloadVectorPath(), result={}", result);
                        // The callback's result is taken as a local file path. Its content is read
                        // before the editor is asked to lock and open the note.
                        String content = LiveMeetPageFragment.this.readWebContent(result);
                        LiveMeetPageFragment.this.openWebNoteEditor(page, content);
                    }

                    @Override
                    public void onError(String pageId, int errorCode, String errorMessage) {
                        Log.e(LiveMeetPageFragment.TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMessage);
                    }

                    @Override
                    public void onProgress(String pageId, long completed, long total) {
                    }
                });
            }
        }
    }

    /**
     * Null when no file share provider is present, so callers fall back to the screen-share
     * drawer.
     */
    private AnnotationController getAnnotationController() {
        MeetSession2 meetSession = LiveMeetManager.getInstance().getFileShareProvider();
        return meetSession == null ? null : meetSession.getAnnotationController();
    }

    /**
     * Null when no screen share exists. The panel handlers then act only on the annotation
     * controller.
     */
    private AnnotationDrawer getAnnotationDrawer() {
        AnnotationManager annotationManager = LiveMeetManager.getInstance().getScreenShare();
        return annotationManager == null ? null : annotationManager.getDrawer();
    }

    // Screen-share annotation needs a started share without video, a presenter, and a ready screen share if one exists.
    private static boolean isAnnotationSupported() {
        return !LiveMeetManager.getInstance().isScreenSharingStarted() ? false : (LiveMeetManager.getInstance().isVideoEnabled() ? false : (LiveMeetManager.getInstance().getPresenter() == null ? false : LiveMeetManager.getInstance().getScreenShare() == null || LiveMeetManager.getInstance().getScreenShare().isReady()));
    }

    /**
     * False when there is no page host or no current page; otherwise PageUtils decides from the
     * page.
     */
    private boolean isPageAnnotatable() {
        if (this.pageHost != null) {
            Page currentPage = this.pageHost.getCurrentPage();
            return currentPage == null ? false : PageUtils.isEditable(currentPage);
        } else {
            return false;
        }
    }

    /**
     * The laser pointer is offered only for file pages, and only when a host and a current page
     * exist.
     */
    private boolean isLaserPointerSupported() {
        if (this.pageHost != null) {
            Page currentPage = this.pageHost.getCurrentPage();
            return currentPage == null ? false : PageUtils.isFilePage(currentPage);
        } else {
            return false;
        }
    }

    /**
     * True only when a page is being shared, it has an owner, and that owner is the current user.
     * It feeds the delete button state.
     */
    private static boolean isOwnedByMyself() {
        Page sharingPage = LiveMeetManager.getInstance().getSharingPage();
        if (sharingPage == null) {
            return false;
        } else {
            Actor owner = sharingPage.getOwner();
            return owner != null && owner.isMyself();
        }
    }

    /**
     * A page counts as blank when its page type is 0. Without a host or a current page the result
     * is false.
     */
    private boolean isBlankPage() {
        if (this.pageHost != null) {
            Page currentPage = this.pageHost.getCurrentPage();
            return currentPage == null ? false : currentPage.getPageType() == 0;
        } else {
            return false;
        }
    }

    /**
     * Runs when annotation stops. It puts the video frame back at the default spacing: right
     * margin buttonMargin, bottom margin two buttonMargins plus buttonSize, which clears one row
     * of panel buttons.
     */
    private void resetVideoFrameMargins() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = 85;
        layoutParams.setMargins(0, 0, buttonMargin, buttonMargin + buttonMargin + buttonSize);
        videoFrame.setLayoutParams(layoutParams);
    }

    /**
     * Example: buttonMargin 16 and buttonSize 48 give a right margin of 16 and a bottom margin of
     * 16+16+48 = 80.
     */
    private void setVideoFrameDefaultMargins() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = 85;
        layoutParams.setMargins(0, 0, buttonMargin, buttonMargin + buttonMargin + buttonSize);
        videoFrame.setLayoutParams(layoutParams);
    }

    /**
     * With the panel expanded the frame moves left by one button and up by one more margin. With
     * buttonMargin 16 and buttonSize 48 that is right 80 and bottom 96.
     */
    private void setVideoFrameWideMargins() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = 85;
        layoutParams.setMargins(0, 0, buttonMargin + buttonMargin + buttonSize, buttonMargin + buttonMargin + buttonMargin + buttonSize);
        videoFrame.setLayoutParams(layoutParams);
    }

    private void setupActionPanel(View view) {
        this.inflateActionPanel(view);
    }

    /**
     * An empty or null path returns null. A file that cannot be opened returns an empty string.
     */
    private String readWebContent(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        } else {
            StringBuilder html = new StringBuilder();

            String line;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e(TAG, "readWebContent()", e);
            }

            if (reader != null) {
                try {
                    // readLine drops line terminators, so lines are joined with no separator: a
                    // file holding "a" and "b" on two lines yields "ab".
                    while ((line = reader.readLine()) != null) {
                        html.append(line);
                    }

                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "readWebContent()", e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return html.toString();
        }
    }

    /**
     * Tool setup used for screen-share annotation. Colors and sizes are fixed, and undo and redo
     * are enabled whatever the history holds. The more button is hidden, and the listener is not
     * set here: it is set by the earlier setupAnnotationTools call from inflateActionPanel.
     */
    private void setupDsAnnotationTools() {
        this.actionPanel.setDefaultPenSize(4);
        this.actionPanel.setDefaultPenColor(-256);
        this.actionPanel.setDefaultHighlightSize(9);
        this.actionPanel.setDefaultHighlightColor(-256);
        this.actionPanel.setDefaultArrowSize(1);
        this.actionPanel.setDefaultArrowColor(-256);
        this.setUndoEnabled(true);
        this.setRedoEnabled(true);
        this.actionPanel.setAnnotationMoreButtonVisibility(false);
        // Tool ids are added in this order, and the panel shows them as its active tools.
        List<AnnotationToolItem> tools = new ArrayList<>(8);
        tools.add(new AnnotationToolItem(11, true));
        tools.add(new AnnotationToolItem(4, true));
        tools.add(new AnnotationToolItem(5, true));
        tools.add(new AnnotationToolItem(3, true));
        tools.add(new AnnotationToolItem(2, true));
        tools.add(new AnnotationToolItem(0, true));
        this.actionPanel.setActiveTools(tools);
    }

    /**
     * Default tool setup for file sharing. Pen, highlight and arrow defaults come from the preset
     * color table, the more button is shown, and actionListener is attached, so every panel event
     * arrives there.
     */
    private void setupAnnotationTools() {
        this.actionPanel.setDefaultPenSize(4);
        this.actionPanel.setDefaultPenColor(AnnotationColors.presetColors[3]);
        this.actionPanel.setDefaultHighlightSize(9);
        this.actionPanel.setDefaultHighlightColor(AnnotationColors.presetColors[6]);
        this.actionPanel.setDefaultArrowSize(9);
        this.actionPanel.setDefaultArrowColor(AnnotationColors.presetColors[6]);
        this.actionPanel.setOnActionEventListener(this.actionListener);
        this.actionPanel.setAnnotationMoreButtonVisibility(true);
        // Attendees are hidden from the panel when the configuration forbids attendee annotation.
        // Otherwise the panel shows when the checker asks for it or when it is already checked and
        // visible; with no checker it always shows.
        if (!BinderConfig.canAttendeeAnnotate() && LiveMeetManager.getInstance().isAttendee()) {
            this.actionPanel.setVisibility(View.GONE);
        } else if (this.visibilityChecker != null) {
            this.actionPanel.setVisibility(!this.visibilityChecker.shouldShowActionPanel() && !this.actionPanel.isCheckedAndVisible() ? View.GONE : View.VISIBLE);
        } else {
            this.actionPanel.setVisibility(View.VISIBLE);
        }

        this.actionPanel.refreshActiveTools();
    }

    /**
     * The stub can be inflated only once, so this must run a single time per view. Later tool
     * changes go through setupAnnotationTools or setupDsAnnotationTools on the panel it stores.
     */
    private void inflateActionPanel(View view) {
        ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        stub.setLayoutResource(R.layout.live_sharing_action_panel);
        View v = stub.inflate();
        this.actionPanel = (LiveSharingActionPanel) v.findViewById(R.id.MX_PageDetail_ActionPanel);
        this.setupAnnotationTools();
    }

    /**
     * Asks LiveMeetManager to lock the note first. On success the editor opens with request code
     * 302 on the parent fragment, or on this fragment when there is no parent. On failure it shows
     * a dialog saying another user is editing.
     */
    private void openWebNoteEditor(final Page page, final String vectorPath) {
        LiveMeetManager.getInstance().lockWebEditor(page, true, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                BinderPageVO vo = new BinderPageVO();
                vo.setItemId(page.getId());
                vo.setObjectId(page.getObjectId());
                // The editor is started against the outermost of this fragment and its direct
                // parent.
                Fragment fragment = LiveMeetPageFragment.this.getParentFragment() == null ? LiveMeetPageFragment.this : LiveMeetPageFragment.this.getParentFragment();
                WEditorFragment.startEditor(LiveMeetPageFragment.this.getHostActivity(), fragment, 302, PageUtils.getDisplayName(page), vectorPath, vo);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(LiveMeetPageFragment.this.getHostActivity());
                builder.setMessage(AppContext.getString(R.string.Another_user_is_editing_this_note)).setPositiveButton(R.string.OK, LiveMeetPageFragment.this);
                LiveMeetPageFragment.this.showDialog(builder.build(), "dlg_tag_note_editing_conflict");
            }
        });
    }

    /**
     * Only read in onStart, so it must be called before the fragment starts to take effect.
     */
    public void setVisibleOnStart(boolean visible) {
        this.visibleOnStart = visible;
    }

    /**
     * The host supplies the current page and receives tool and annotation start and stop
     * callbacks. Most checks here treat a null host as "no page".
     */
    public void setPageHost(PageHost host) {
        this.pageHost = host;
    }

    /**
     * This and the stroke helpers below cast the file share provider's annotation controller to
     * AnnotationSession and call it directly. They require a file share provider to be present.
     */
    public void addTextNote(String text) {
        AnnotationSession annotationSession = (AnnotationSession) LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController();
        annotationSession.addText(text);
    }

    public void clearAnnotations() {
        AnnotationSession annotationSession = (AnnotationSession) LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController();
        annotationSession.clearAnnotations();
    }

    /**
     * Moves the shared video window into this fragment's frame in presenting mode, with margins
     * that match the toolbar state. With no video provider the frame is hidden instead. Nothing
     * happens before the view exists or when no video window is present.
     */
    public void showPresentingVideo() {
        if (this.videoFrame != null) {
            VideoWindow videoWindow = LiveMeetManager.getInstance().getVideoView();
            if (videoWindow == null) {
                return;
            }

            // The window's owner is set only when a provider exists. Without one the frame is
            // hidden and the window is left where it was.
            if (LiveMeetManager.getInstance().hasVideoProvider()) {
                this.videoFrame.setVisibility(View.VISIBLE);
                videoWindow.setOwnerView(this.videoFrame);
                videoWindow.setVideoWindowMode(VideoWindowMode.kAVVideoWindowModePresenting);
                if (this.toolbarExpanded) {
                    this.setVideoFrameWideMargins();
                } else {
                    this.setVideoFrameDefaultMargins();
                }
            } else {
                this.videoFrame.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Resumes the current stroke on the meeting's annotation session.
     */
    public void resumeAnnotation() {
        AnnotationSession annotationSession = (AnnotationSession) LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController();
        annotationSession.resumeStroke();
    }

    public void endAnnotationStroke() {
        AnnotationSession annotationSession = (AnnotationSession) LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController();
        annotationSession.endStroke();
    }

    public void cancelAnnotation() {
        AnnotationSession annotationSession = (AnnotationSession) LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController();
        annotationSession.cancelStroke();
    }

    public LiveSharingActionPanel getActionPanel() {
        return actionPanel;
    }

    /**
     * Forwards raw stroke coordinates, already in the page's point space, to the meeting
     * annotation. draw sends one x,y pair per touch event.
     */
    public void addStrokePoints(int[] data) {
        AnnotationSession annotationSession = (AnnotationSession) LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController();
        annotationSession.addStrokePoints(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PageViewFragment onCreateView");
        this.mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);
        return this.mRootView;
    }

    /**
     * Releases the video window from this frame only when the frame holds a child, so a window
     * owned elsewhere is left alone.
     */
    @Override
    public void onDestroyView() {
        if (this.videoFrame != null && this.videoFrame.getChildCount() != 0 && LiveMeetManager.getInstance().getVideoView() != null) {
            LiveMeetManager.getInstance().getVideoView().setOwnerView(null);
        }

        super.onDestroyView();
    }

    /**
     * Calling showPresentingVideo here re-attaches the video each time the fragment becomes
     * visible, not only on first creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.visibleOnStart) {
            this.showPresentingVideo();
        }

    }

    /**
     * Order matters. The panel must exist before refreshAnnotationToolbar, which otherwise skips
     * all its work. buttonSize and buttonMargin must be known before any margin is set. The shared
     * undo history is cleared before the page is first shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflating the panel also runs setupAnnotationTools, which reads visibilityChecker. A
        // checker set after this point only affects later refreshes and motion events.
        this.setupActionPanel(view);
        this.loadingBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        this.loadingBar.setVisibility(View.GONE);
        this.pagerContainer = (LiveMeetFragmentContainer) view.findViewById(R.id.fl_pager_holder);
        this.videoFrame = (MXVideoFrame) view.findViewById(R.id.video_container_presenting);
        // Each pager motion event is forwarded to the outside listener and toggles the panel,
        // except while co-browsing, when nothing happens.
        this.pagerContainer.setMotionEventListener(new LiveMeetFragmentContainer.MotionEventListener() {
            @Override
            public void onMotionEvent() {
                if (!LiveMeetManager.getInstance().isCoBrowsing()) {
                    if (LiveMeetPageFragment.this.motionListener != null) {
                        LiveMeetPageFragment.this.motionListener.onMotionEvent();
                    }

                    if (!LiveMeetPageFragment.this.annotating) {
                        // A visible panel with nothing checked is hidden. Otherwise the panel is
                        // shown again when the checker allows it or a tool is checked. For
                        // example, a visible panel with no checked tool hides on one tap and, if
                        // the checker says show, reappears on the next.
                        if (LiveMeetPageFragment.this.actionPanel.getVisibility() == View.VISIBLE && !LiveMeetPageFragment.this.actionPanel.isCheckedAndVisible()) {
                            LiveMeetPageFragment.this.actionPanel.setVisibility(View.GONE);
                        } else if (LiveMeetPageFragment.this.visibilityChecker != null) {
                            LiveMeetPageFragment.this.actionPanel.setVisibility(!LiveMeetPageFragment.this.visibilityChecker.shouldShowActionPanel() && !LiveMeetPageFragment.this.actionPanel.isCheckedAndVisible() ? View.GONE : View.VISIBLE);
                        } else {
                            LiveMeetPageFragment.this.actionPanel.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        });
        this.videoFrame.removeClickListener();
        this.buttonMargin = AppContext.getDimensionPixelSize(R.dimen.page_detail_button_margin);
        // The static value is filled only on the first view creation across all instances.
        if (buttonSize == 0) {
            buttonSize = ((BitmapDrawable) AppContext.getDrawable(R.drawable.annotation_rect)).getBitmap().getWidth();
        }

        this.refreshAnnotationToolbar();
        // UndoRedoManager is a single shared instance, so steps from an earlier page view are
        // dropped here.
        UndoRedoManager.getInstance().clear();
        this.showPage();
    }

    /** The shared page (a whiteboard: a blank page) with its strokes, in the pager holder. */
    private void showPage() {
        Page page = this.pageHost == null ? null : this.pageHost.getCurrentPage();
        MultiPagesContainer pages = new MultiPagesContainer(getContext(), null);
        // Each page touch is routed to draw, which only acts while annotating.
        pages.setOnPageTouchListener(this::draw);
        // A missing page gives the container a null list rather than an empty one.
        pages.setListItems(page == null ? null : Collections.singletonList(page));
        // The old container is removed before the new one is added, so the holder always has
        // exactly one page view.
        this.pagerContainer.removeAllViews();
        this.pagerContainer.addView(pages);
    }

    /** While annotating, a stroke on the page's image (in the page's points) goes to the meet's annotation, then the page shows it. */
    private boolean draw(View image, MotionEvent event) {
        // Returning false outside annotation leaves the touch unhandled here.
        if (!this.annotating) {
            return false;
        }
        // the touch on the picture as the view fits it (centred, with bands beside it where the share area is short), in the page's points
        float[] at = {event.getX(), event.getY()};
        Matrix toPicture = new Matrix();
        ((ImageView) image).getImageMatrix().invert(toPicture);
        toPicture.mapPoints(at);
        // Converts picture pixels to page points. Example: a page 1024 points wide shown by a
        // 512-pixel-wide drawable gives scale 2, so a touch at picture (100, 50) becomes the
        // stroke point (200, 100). The view's tag must hold the Page.
        float scale = (float) ((Page) image.getTag()).getWidth() / ((ImageView) image).getDrawable().getIntrinsicWidth();
        // Every event, down, move and up alike, adds one point to the current stroke.
        this.addStrokePoints(new int[]{Math.round(at[0] * scale), Math.round(at[1] * scale)});
        // On release the stroke is closed and one undo step is recorded. That step calls undo and
        // redo on the same session that drew the stroke.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.endAnnotationStroke();
            final AnnotationSession session = (AnnotationSession) this.getAnnotationController();
            UndoRedoManager.getInstance().add(new UndoRedoManager.Step() {
                @Override
                public void undo() {
                    session.undo();
                }

                @Override
                public void redo() {
                    session.redo();
                }
            });
            // Rebuilds the page view so the finished stroke shows, and refreshes the undo and redo
            // buttons.
            this.showPageHistory();
        }
        // The touch is consumed while annotating.
        return true;
    }

    /** After a stroke, an undo or a redo of the page's history: the page as it is now, and what can be undone and redone. */
    private void showPageHistory() {
        this.showPage();
        this.setUndoEnabled(UndoRedoManager.getInstance().canUndo());
        this.setRedoEnabled(UndoRedoManager.getInstance().canRedo());
    }

    /**
     * Safe to call before the panel exists; the call is simply ignored.
     */
    public void setRedoEnabled(boolean enabled) {
        if (this.actionPanel != null) {
            this.actionPanel.setRedoEnabled(enabled);
        }

    }

    public void setUndoEnabled(boolean enabled) {
        if (this.actionPanel != null) {
            this.actionPanel.setUndoEnabled(enabled);
        }

    }

    /**
     * Recomputes the toolbar for the current share. Any running annotation is ended first, and the
     * host is told it stopped. The panel is hidden while co-browsing. Otherwise the screen-share
     * or file tool set is chosen, the tool mask and delete state are applied, and the annotation
     * and laser buttons are set. On a blank page a tool is then picked.
     */
    public void refreshAnnotationToolbar() {
        if (this.annotating) {
            this.annotating = false;
            if (this.pageHost != null) {
                this.pageHost.onAnnotationStopped();
            }
        }

        if (this.actionPanel != null) {
            if (LiveMeetManager.getInstance().isCoBrowsing()) {
                this.actionPanel.setVisibility(View.GONE);
            } else {
                this.actionPanel.setVisibility(View.VISIBLE);
                // Ends any annotation the panel still shows for a running screen share.
                if (LiveMeetManager.getInstance().isScreenSharingStarted()) {
                    this.actionPanel.endAnnotation();
                }

                if (!LiveMeetManager.getInstance().isVideoEnabled()) {
                    BinderConfig.refresh();
                }

                // The delete button state depends on whether video is enabled and whether the user
                // owns the shared page.
                this.actionPanel.setDeleteButtonState(LiveMeetManager.getInstance().isVideoEnabled(), isOwnedByMyself());
                this.actionPanel.setPageSnapVisible(false);
                boolean annotationSupported = true;
                boolean laserPointerSupported = false;
                // The meeting's session controller is looked up by meet id. When it and its config
                // exist, their annotation tool mask limits the panel's tools.
                MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
                if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null) {
                    this.actionPanel.setToolMask(meetSessionController.getMeetSessionConfig().getAnnotationToolsConfig());
                }

                // Screen-share tools need both the enable_ds_annotation flag and
                // isAnnotationSupported. In that case annotation stays allowed and the laser stays
                // off. Otherwise the file tools are set up and both are derived from the current
                // page.
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_ds_annotation) && isAnnotationSupported()) {
                    this.setupDsAnnotationTools();
                } else {
                    this.setupAnnotationTools();
                    annotationSupported = this.isPageAnnotatable();
                    laserPointerSupported = this.isLaserPointerSupported();
                }

                boolean showAnnotation;
                // A session config, when present, decides whether annotation is shown instead of
                // the page check. Example: a config with annotation disabled hides the button even
                // on an editable page.
                if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null) {
                    showAnnotation = meetSessionController.getMeetSessionConfig().isAnnotationEnabled();
                } else {
                    showAnnotation = annotationSupported;
                }

                // Annotation also needs edit rights and the global annotation feature; the laser
                // needs only edit rights.
                showAnnotation = showAnnotation && this.canEditAnnotation() && BelrazoCore.getInstance().getFeatures().isAnnotationEnabled();
                boolean showLaser = laserPointerSupported && this.canEditAnnotation();
                Log.d(TAG, "refreshAnnotationToolbar: showAnnotation={}, showLaser={}", showAnnotation, showLaser);
                this.actionPanel.updateAnnotationButton(showAnnotation, showLaser);
                // For a blank page, tool 0 is selected after 100 ms on the calling thread's
                // looper. Then the selection is shown and the first available tool is checked.
                if (this.isBlankPage()) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LiveMeetPageFragment.this.actionPanel.selectTool(0);
                            LiveMeetPageFragment.this.actionPanel.showSelectedTool();
                            LiveMeetPageFragment.this.actionPanel.checkFirstAvailable();
                        }
                    }, 100L);
                }

            }
        }
    }

    /**
     * Changes only the bottom margin and keeps the other margins. It has no effect before the view
     * exists.
     */
    public void setVideoFrameBottomMargin(int margin) {
        if (this.videoFrame != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.videoFrame.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, margin);
            this.videoFrame.setLayoutParams(layoutParams);
        }

    }

    /**
     * Adds a bubble tag through the meeting annotation session; a file share provider must be
     * present.
     */
    public void addBubbleTag(BubbleTagData bubbleTagData) {
        AnnotationSession annotationSession = (AnnotationSession) LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController();
        annotationSession.addBubbleTag(bubbleTagData);
    }

    /**
     * Consulted when the panel is set up and on pager motion events.
     */
    public void setVisibilityChecker(LiveMeetPageFragment.ToolbarVisibilityChecker checker) {
        this.visibilityChecker = checker;
    }

    /**
     * Receives each pager motion event outside co-browsing, before the panel visibility is
     * toggled.
     */
    public void setMotionEventListener(LiveMeetFragmentContainer.MotionEventListener listener) {
        this.motionListener = listener;
    }

    /**
     * Handles every action panel event. Undo, redo, color, tool and stop prefer the meeting
     * annotation controller or screen-share drawer when one is present. When neither drawer
     * applies, undo and redo use the local history.
     */
    private LiveSharingActionPanel.OnActionEventListener actionListener = new LiveSharingActionPanel.OnActionEventListener() {
        // Undo action. It goes to the screen-share drawer when present; otherwise it pops the
        // local history and redraws the page with updated buttons.
        @Override
        public void onEditClicked(View undoButton) {
            Log.d(LiveMeetPageFragment.TAG, "onUndoButtonClicked");
            AnnotationDrawer drawer = LiveMeetPageFragment.this.getAnnotationDrawer();
            if (drawer != null) {
                drawer.undo();
            } else {
                UndoRedoManager.getInstance().undo();
                LiveMeetPageFragment.this.showPageHistory();
            }

        }

        // Redo action, mirroring the undo handler: drawer first, else local history and a page
        // redraw.
        @Override
        public void onMenuClicked(View redoButton) {
            Log.d(LiveMeetPageFragment.TAG, "onRedoButtonClicked");
            AnnotationDrawer drawer = LiveMeetPageFragment.this.getAnnotationDrawer();
            if (drawer != null) {
                drawer.redo();
            } else {
                UndoRedoManager.getInstance().redo();
                LiveMeetPageFragment.this.showPageHistory();
            }

        }

        @Override
        public void onFlipClicked(View view) {
            Log.d(LiveMeetPageFragment.TAG, "onColorSelectButtonClicked");
        }

        // Checking selects the laser pointer and notifies the host that the tool changed.
        // Unchecking clears the tool type and reports annotation stopped.
        @Override
        public void onSelectionChanged(View laserPointer, boolean checked) {
            Log.d(LiveMeetPageFragment.TAG, "onLaserPointerClicked");
            if (checked) {
                AnnotationController.AnnotationToolType toolType = AnnotationController.AnnotationToolType.LaserPointer;
                if (LiveMeetManager.getInstance().getFileShareProvider() != null) {
                    LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController().setToolType(toolType);
                }

                if (LiveMeetPageFragment.this.pageHost != null) {
                    LiveMeetPageFragment.this.pageHost.onToolChanged();
                }
            } else {
                AnnotationController.AnnotationToolType toolType = AnnotationController.AnnotationToolType.None;
                if (LiveMeetManager.getInstance().getFileShareProvider() != null) {
                    LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController().setToolType(toolType);
                }

                if (LiveMeetPageFragment.this.pageHost != null) {
                    LiveMeetPageFragment.this.pageHost.onAnnotationStopped();
                }
            }

        }

        // The width is applied to both the controller and the drawer when each is present, unlike
        // color and tool, which use only one of them.
        @Override
        public void onSizeChanged(int toolType, int strokeSize) {
            Log.d(LiveMeetPageFragment.TAG, "onStrokeSizeChanged");
            if (LiveMeetManager.getInstance().getFileShareProvider() != null) {
                LiveMeetManager.getInstance().getFileShareProvider().getAnnotationController().setStrokeWidth(strokeSize);
            }

            AnnotationDrawer drawer = LiveMeetPageFragment.this.getAnnotationDrawer();
            if (drawer != null) {
                drawer.setStrokeWidth(strokeSize);
            }

        }

        // Enabled only when the current page has page type 20; with no host or no page it is
        // false.
        @Override
        public boolean isPanelEnabled() {
            Log.d(LiveMeetPageFragment.TAG, "isWebNotePage");
            if (LiveMeetPageFragment.this.pageHost != null) {
                Page current = LiveMeetPageFragment.this.pageHost.getCurrentPage();
                return current != null && current.getPageType() == 20;
            } else {
                return false;
            }
        }

        @Override
        public void onPanelHidden() {
            Log.d(LiveMeetPageFragment.TAG, "onAnnotationClicked");
        }

        @Override
        public void onRefresh() {
            Log.d(LiveMeetPageFragment.TAG, "onStrokeSizeWindowClosed");
        }

        // Asks for confirmation, then deletes the shared file through the file share provider. The
        // outcome of the deletion is ignored.
        @Override
        public void onDeleteClicked(View deleteButton) {
            Log.d(LiveMeetPageFragment.TAG, "onDeleteButtonClicked");
            MXAlertDialog.showConfirmDialog(LiveMeetPageFragment.this.getActivity(), null, LiveMeetPageFragment.this.getString(R.string.Do_you_want_to_delete_the_file), R.string.Delete, R.string.Cancel, new MXAlertDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    if (LiveMeetManager.getInstance().getFileShareProvider() != null) {
                        LiveMeetManager.getInstance().getFileShareProvider().deleteFile(new CompletionCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean data) {
                            }

                            @Override
                            public void onFailed(MeetError error) {
                            }
                        });
                    }

                }

                @Override
                public void onCancel() {
                }
            });
        }

        // The stored state is always updated, but margins move only while annotating. Otherwise
        // the next start or showPresentingVideo applies it.
        @Override
        public void onAnnotationToggled(boolean expanded) {
            LiveMeetPageFragment.this.toolbarExpanded = expanded;
            if (LiveMeetPageFragment.this.annotating) {
                if (!LiveMeetPageFragment.this.toolbarExpanded) {
                    LiveMeetPageFragment.this.setVideoFrameDefaultMargins();
                } else {
                    LiveMeetPageFragment.this.setVideoFrameWideMargins();
                }
            }

        }

        // Opens the current page in the web note editor by downloading it; pages rejected by
        // downloadAndEditWebNote do nothing.
        @Override
        public void onAnnotationClosed() {
            Log.d(LiveMeetPageFragment.TAG, "onWebPageEditStarted");
            if (LiveMeetPageFragment.this.pageHost != null) {
                Page page = LiveMeetPageFragment.this.pageHost.getCurrentPage();
                LiveMeetPageFragment.this.downloadAndEditWebNote(page);
            }

        }

        // Opens the annotation tools screen, passing the session's tool mask when the session
        // config is available.
        @Override
        public void onSnapPageClicked(View view) {
            Log.d(LiveMeetPageFragment.TAG, "onMoreButtonClicked");
            Bundle args = new Bundle();
            MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
            if (meetSessionController != null && meetSessionController.getMeetSessionConfig() != null) {
                args.putInt("extra_annotation_config", meetSessionController.getMeetSessionConfig().getAnnotationToolsConfig());
            }

            FragmentLauncher.launch(LiveMeetPageFragment.this.getHostActivity(), ContainerIds.getActivityClass(8), AnnotationToolsFragment.class.getName(), args, null);
        }

        // Snapshots are delegated to the host; without a host nothing happens.
        @Override
        public void onPageViewClicked(View view) {
            Log.d(LiveMeetPageFragment.TAG, "onSnapButtonClicked");
            if (LiveMeetPageFragment.this.pageHost != null) {
                LiveMeetPageFragment.this.pageHost.takeSnapshot();
            }

        }

        @Override
        public void onItemClicked(View view) {
            Log.d(LiveMeetPageFragment.TAG, "onToolSelectedClicked");
        }

        @Override
        public void onItemLongClicked(View view) {
            Log.d(LiveMeetPageFragment.TAG, "onDoneButtonClicked");
        }

        // Stops annotation. It clears the flag, notifies the host, clears the controller's tool or
        // stops the drawer when there is no controller, and resets the video margins.
        @Override
        public void onStopSharing() {
            Log.d(LiveMeetPageFragment.TAG, "onAnnotationStopped");
            LiveMeetPageFragment.this.annotating = false;
            if (LiveMeetPageFragment.this.pageHost != null) {
                LiveMeetPageFragment.this.pageHost.onAnnotationStopped();
            }

            AnnotationController controller = LiveMeetPageFragment.this.getAnnotationController();
            AnnotationDrawer annotationDrawer = LiveMeetPageFragment.this.getAnnotationDrawer();
            if (controller != null) {
                controller.setToolType(AnnotationController.AnnotationToolType.None);
            } else if (annotationDrawer != null) {
                annotationDrawer.stop();
            }

            // Returns the frame to the default margins regardless of toolbarExpanded.
            LiveMeetPageFragment.this.resetVideoFrameMargins();
        }

        // Starts annotation. Setting the flag here is what lets draw accept touches. Margins
        // follow the toolbar state, and the screen-share drawer is started when it exists.
        @Override
        public void onPageChanged(int toolId) {
            Log.d(LiveMeetPageFragment.TAG, "onAnnotationStarted");
            LiveMeetPageFragment.this.annotating = true;
            if (LiveMeetPageFragment.this.pageHost != null) {
                LiveMeetPageFragment.this.pageHost.onAnnotationStarted();
            }

            if (!LiveMeetPageFragment.this.toolbarExpanded) {
                LiveMeetPageFragment.this.setVideoFrameDefaultMargins();
            } else {
                LiveMeetPageFragment.this.setVideoFrameWideMargins();
            }

            AnnotationDrawer annotationDrawer = LiveMeetPageFragment.this.getAnnotationDrawer();
            if (annotationDrawer != null) {
                annotationDrawer.start();
            }

        }

        // With a controller the color goes only to it. With only a drawer, the color also becomes
        // the panel's default arrow, highlight and pen color.
        @Override
        public void onIndexChanged(int color) {
            Log.d(LiveMeetPageFragment.TAG, "onColorPicked");
            AnnotationController controller = LiveMeetPageFragment.this.getAnnotationController();
            AnnotationDrawer annotationDrawer = LiveMeetPageFragment.this.getAnnotationDrawer();
            if (controller != null) {
                controller.setColor(color);
            } else if (annotationDrawer != null) {
                annotationDrawer.setColor(color);
                LiveMeetPageFragment.this.actionPanel.setDefaultArrowColor(color);
                LiveMeetPageFragment.this.actionPanel.setDefaultHighlightColor(color);
                LiveMeetPageFragment.this.actionPanel.setDefaultPenColor(color);
            }

        }

        // Panel ids are resolved through the panel's toolKeys. An id with no entry, or a tool not
        // listed below, leaves the type None.
        @Override
        public void onTabSelected(int toolType) {
            Log.d(LiveMeetPageFragment.TAG, "onAnnotationToolSelected id=" + toolType);
            // Map the panel's tool to the meeting annotation type.
            AnnotationTool tool = LiveMeetPageFragment.this.actionPanel.toolKeys.get(toolType);
            AnnotationSession.AnnotationType at = AnnotationSession.AnnotationType.None;
            if (tool == AnnotationTool.Points) {
                at = AnnotationSession.AnnotationType.Handwriting;
            } else if (tool == AnnotationTool.Highlight) {
                at = AnnotationSession.AnnotationType.Highlight;
            } else if (tool == AnnotationTool.Line) {
                at = AnnotationSession.AnnotationType.Line;
            } else if (tool == AnnotationTool.Rect) {
                at = AnnotationSession.AnnotationType.RoundRect;
            } else if (tool == AnnotationTool.ArrowLine) {
                at = AnnotationSession.AnnotationType.Arrow;
            } else if (tool == AnnotationTool.Eraser) {
                at = AnnotationSession.AnnotationType.Eraser;
            } else if (tool == AnnotationTool.LaserPointer) {
                at = AnnotationSession.AnnotationType.LaserPointer;
            } else if (tool == AnnotationTool.Ellipse) {
                at = AnnotationSession.AnnotationType.Ellipse;
            } else if (tool == AnnotationTool.Select) {
                at = AnnotationSession.AnnotationType.Select;
            } else if (tool == AnnotationTool.Text) {
                at = AnnotationSession.AnnotationType.Text;
            } else if (tool == AnnotationTool.Image) {
                at = AnnotationSession.AnnotationType.Image;
            } else if (tool == AnnotationTool.Signature) {
                at = AnnotationSession.AnnotationType.Signature;
            } else if (tool == AnnotationTool.AudioBubble) {
                at = AnnotationSession.AnnotationType.AudioBubble;
            } else if (tool == AnnotationTool.VoiceTag) {
                at = AnnotationSession.AnnotationType.VoiceTag;
            } else if (tool == AnnotationTool.UserPointer) {
                at = AnnotationSession.AnnotationType.UserPointer;
            }

            // The annotation session takes precedence. The drawer gets the type only when no file
            // share session exists.
            AnnotationSession annotationSession = (AnnotationSession) LiveMeetPageFragment.this.getAnnotationController();
            AnnotationDrawer annotationDrawer = LiveMeetPageFragment.this.getAnnotationDrawer();
            if (annotationSession != null) {
                annotationSession.setType(at);
            } else if (annotationDrawer != null) {
                annotationDrawer.setType(at);
            }

            if (LiveMeetPageFragment.this.pageHost != null) {
                LiveMeetPageFragment.this.pageHost.onToolChanged();
            }

            if (LiveMeetPageFragment.this.actionPanel != null) {
                LiveMeetPageFragment.this.actionPanel.showSelectedTool();
            }

        }
    };

    /**
     * Lets the owner decide whether the action panel should be visible when it is set up or
     * toggled by a motion event.
     */
    public interface ToolbarVisibilityChecker {
        boolean shouldShowActionPanel();
    }

    /**
     * Implemented by the owner to provide the current page and to receive tool changes, snapshot
     * requests and annotation start and stop.
     */
    public interface PageHost {
        Page getCurrentPage();

        void onToolChanged();

        void takeSnapshot();

        void onAnnotationStarted();

        void onAnnotationStopped();
    }
}
