/*
 * A detail-page view for live sharing that adapts the PageDetailView callback surface to a smaller
 * OnActionEventListener. On inflation it installs panelListener as the base class's action-panel
 * listener. panelListener forwards a subset of the base-class events, under different names, to
 * whatever listener setOnActionEventListener supplied, and ignores the rest. Each forward is
 * skipped while no listener is set, and boolean queries then answer false. The class also wires
 * the snapshot and delete buttons and adjusts the annotation and laser-point controls.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.pageview.PageDetailView;
import com.belrazo.binder.ui.pageview.PageViewListener;
import com.belrazo.meetsdk.session.MeetSession;
import com.belrazo.mepsdk.R;

public class LiveSharingActionPanel extends PageDetailView {
    /**
     * Found in onFinishInflate and null before inflation, which is why the two setters below check
     * for null.
     */
    private ImageView pageSnapView;
    private ImageView deleteView;

    /**
     * Set by setOnActionEventListener and may be null; each forward in panelListener checks it.
     */
    private OnActionEventListener actionEventListener;
    /**
     * Maps base-class callbacks to OnActionEventListener. For example, onRotateClick goes to
     * onItemClicked, onShareClick to onFlipClicked, onDeleteClick to onItemLongClicked,
     * setPageCount to onTabSelected, showPreviousPage to onStopSharing and onZoomClick to
     * onDeleteClicked. Because the names differ, the mapping, not the name, decides what the host
     * receives. Empty overrides drop their event.
     */
    private PageViewListener panelListener = new PageViewListener() {
        @Override
        public void clearSelection() {
        }

        @Override
        public void showPageList() {
            if (actionEventListener != null) {
                actionEventListener.onAnnotationClosed();
            }
        }

        @Override
        public void onCloseClick(View v) {
        }

        @Override
        public void onRotateClick(View v) {
            if (actionEventListener != null) {
                actionEventListener.onItemClicked(v);
            }
        }

        @Override
        public void onShareClick(View v) {
            if (actionEventListener != null) {
                actionEventListener.onFlipClicked(v);
            }
        }

        @Override
        public void onAnnotateClick(View v) {
            if (actionEventListener != null) {
                actionEventListener.onPageViewClicked(v);
            }
        }

        @Override
        public void onPrintClick(View v) {
        }

        @Override
        public void onRecordClick(View v) {
        }

        @Override
        public void onEmailClick(View v) {
        }

        @Override
        public void onCommentClick(View v) {
        }

        @Override
        public void onFavoriteClick(View v) {
        }

        @Override
        public void onDeleteClick(View v) {
            if (actionEventListener != null) {
                actionEventListener.onItemLongClicked(v);
            }
        }

        @Override
        public void onSignClick(View v) {
        }

        @Override
        public void onSelectAllClick(View v) {
        }

        @Override
        public void onOverflowClick(View v) {
            if (actionEventListener != null) {
                actionEventListener.onMenuClicked(v);
            }
        }

        @Override
        public void showEmptyState() {
        }

        @Override
        public void hideToolbar() {
        }

        @Override
        public void reloadView() {
        }

        @Override
        public void notifyDataChanged() {
        }

        @Override
        public void showGrid() {
        }

        @Override
        public void hideGrid() {
        }

        @Override
        public boolean isMultiSelect() {
            return false;
        }

        @Override
        public void setCurrentPage(int page) {
            if (actionEventListener != null) {
                // setCurrentPage and showPageNumber both carry a page value but arrive as
                // onPageChanged and onIndexChanged respectively.
                actionEventListener.onPageChanged(page);
            }
        }

        @Override
        public void setPageCount(int tab) {
            if (actionEventListener != null) {
                actionEventListener.onTabSelected(tab);
            }
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void dismissDialog() {
        }

        @Override
        public void showError() {
        }

        @Override
        public void showDeleteDialog() {
        }

        @Override
        public void showRetry() {
        }

        @Override
        public void onPageSelectChanged(View view, boolean selected) {
            if (actionEventListener != null) {
                actionEventListener.onSelectionChanged(view, selected);
            }
        }

        @Override
        public void onPageClick(View view) {
            if (actionEventListener != null) {
                actionEventListener.onEditClicked(view);
            }
        }

        @Override
        public void refreshPages() {
        }

        @Override
        public void scrollToTop() {
        }

        @Override
        public void setFullScreen(boolean enabled) {
            if (actionEventListener != null) {
                actionEventListener.onAnnotationToggled(enabled);
            }
        }

        @Override
        public boolean isEditing() {
            // isEditing and canUndo both answer from the same isPanelEnabled query, so one flag
            // governs both. With no listener, both are false.
            if (actionEventListener != null) {
                return actionEventListener.isPanelEnabled();
            } else {
                return false;
            }
        }

        @Override
        public void exitEditMode() {
        }

        @Override
        public void setScrollPosition(int dx, int dy) {
            if (actionEventListener != null) {
                actionEventListener.onSizeChanged(dx, dy);
            }
        }

        @Override
        public void showNextPage() {
        }

        @Override
        public void resetZoom() {
            if (actionEventListener != null) {
                actionEventListener.onPanelHidden();
            }
        }

        @Override
        public void showPageNumber(int current) {
            if (actionEventListener != null) {
                actionEventListener.onIndexChanged(current);
            }
        }

        @Override
        public void showPreviousPage() {
            if (actionEventListener != null) {
                actionEventListener.onStopSharing();
            }
        }

        @Override
        public void onPageMenuItem(View view, int itemId) {

        }

        @Override
        public boolean isPageLocked() {
            return false;
        }

        @Override
        public boolean canUndo() {
            if (actionEventListener != null) {
                return actionEventListener.isPanelEnabled();
            } else {
                return false;
            }
        }

        @Override
        public void onSnapshotClick(View v) {
            if (actionEventListener != null) {
                actionEventListener.onSnapPageClicked(v);
            }
        }

        @Override
        public void onMeetUserLeft(MeetSession event) {

        }

        @Override
        public void onMeetParticipantUpdate(MeetSession event) {

        }

        @Override
        public void onMeetSessionChanged(MeetSession event) {

        }

        @Override
        public void hideKeyboard() {

        }

        @Override
        public void onReady() {
            if (actionEventListener != null) {
                actionEventListener.onRefresh();
            }
        }

        @Override
        public void onZoomClick(View v) {
            if (actionEventListener != null) {
                actionEventListener.onDeleteClicked(v);
            }
        }
    };

    public LiveSharingActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isAutoHideEnabled() {
        return false;
    }

    @Override
    protected void showMainPanels() {
        super.showMainPanels();
    }

    /**
     * True only when laserPointCheckBox is both shown and checked. Because updateAnnotationButton
     * hides and unchecks the box when laser pointing is off, this then returns false.
     */
    boolean isCheckedAndVisible() {
        return laserPointCheckBox.getVisibility() == VISIBLE && laserPointCheckBox.isChecked();
    }

    /**
     * Does nothing until onFinishInflate has found the button. Passing visible as false uses GONE,
     * so the button leaves the layout rather than keeping its space.
     */
    public void setDeleteButtonState(boolean visible, boolean enable) {
        if (deleteView != null) {
            deleteView.setVisibility(visible ? VISIBLE : GONE);
            deleteView.setEnabled(enable);
        }
    }

    /**
     * Uses the same GONE rule as setDeleteButtonState and changes no enabled state.
     */
    public void setPageSnapVisible(boolean visible) {
        if (pageSnapView != null) {
            pageSnapView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void updateAnnotationButton(boolean annotatePageEnabled, boolean laserPointEnabled) {
        if (annotationButton != null) {
            if (actionListener != null) {
                // The icon resource is reset only when the base class has an actionListener.
                annotationButton.setImageResource(R.drawable.meet_annotation);
            }
            if (annotatePageEnabled) {
                if (isAnnotating()) {
                    endAnnotation();
                }
                annotationButton.setVisibility(View.VISIBLE);
            } else {
                if (isAnnotating()) {
                    endAnnotation();
                }
                annotationButton.setVisibility(View.GONE);
            }
        }
        if (laserPointCheckBox != null) {
            // Shown only when laser pointing is enabled and no recording is under way. Enabled
            // during a recording gives GONE but keeps the checked state, while disabled also
            // clears the check.
            laserPointCheckBox.setVisibility(laserPointEnabled && !isRecording() ? VISIBLE : GONE);
            if (!laserPointEnabled) {
                laserPointCheckBox.setChecked(false);
            }
        }
    }


    @Override
    protected void onFinishInflate() {
        // Installed before super.onFinishInflate, so the base class already holds panelListener
        // while it finishes inflating.
        setOnActionPanelEventListener(panelListener);

        super.onFinishInflate();
        // Looked up after super.onFinishInflate, once the child views exist.
        pageSnapView = (ImageView) super.findViewById(R.id.page_snap);
        // A snapshot-button click goes through onSnapshotClick, which panelListener forwards as
        // onSnapPageClicked.
        pageSnapView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onSnapshotClick(v);
                }
            }
        });

        deleteView = (ImageView) super.findViewById(R.id.detail_page_delete);
        // Delete-button clicks travel as onZoomClick, which panelListener turns into
        // onDeleteClicked.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onZoomClick(v);
            }
        });
    }

    /**
     * Replaces any previous listener; passing null stops all forwarding.
     */
    public void setOnActionEventListener(OnActionEventListener listener) {
        actionEventListener = listener;
    }

    /**
     * Receives the events panelListener forwards. The method names do not match the control that
     * triggers them; see panelListener for the mapping.
     */
    public interface OnActionEventListener {
        void onAnnotationToggled(boolean checked);

        void onAnnotationClosed();

        void onSnapPageClicked(View v);

        void onPageViewClicked(View v);

        void onItemClicked(View v);

        void onItemLongClicked(View v);

        void onStopSharing();

        void onPageChanged(int page);

        void onIndexChanged(int current);

        void onTabSelected(int tab);

        void onRefresh();

        void onMenuClicked(View v);

        void onFlipClicked(View v);

        void onEditClicked(View v);

        void onSelectionChanged(View view, boolean selected);

        void onDeleteClicked(View view);

        void onSizeChanged(int dx, int dy);

        void onPanelHidden();

        /**
         * Queried by both isEditing and canUndo.
         */
        boolean isPanelEnabled();
    }
}
