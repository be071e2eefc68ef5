/*
 * Declares what a page viewer host offers: page navigation and counts; edit, selection and lock
 * queries; toggles for toolbar, grid, zoom and full screen; click handlers for its action buttons;
 * dialog and state screens; and MeetSession updates. It carries no state or code of its own.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.session.MeetSession;

public interface PageViewListener {

	public void setCurrentPage(int page);

	public void showPageNumber(int page);

	public void showPreviousPage();

	public void showNextPage();

	public boolean isEditing();

	public boolean isMultiSelect();

	public void exitEditMode();

	public void setPageCount(int n);

	public boolean isPageLocked();

	public void showPageList();

	public void refreshPages();

	public void hideToolbar();

	public void showGrid();

	public void hideGrid();

	public void setFullScreen(boolean enable);

	public void resetZoom();

	public void scrollToTop();

	public void showProgress();

	public void dismissDialog();

	public void clearSelection();

	public boolean canUndo();

	/**
	 * The on...Click methods take the clicked View, the same shape as
	 * View.OnClickListener.onClick, so they can serve as button handlers.
	 */
	public void onSelectAllClick(View view);

	public void onEmailClick(View view);

	public void onCommentClick(View view);

	public void onCloseClick(View view);

	public void onFavoriteClick(View view);

	public void onZoomClick(View view);

	public void onSnapshotClick(View view);

	public void onDeleteClick(View view);

	public void onRotateClick(View view);

	public void onOverflowClick(View view);

	public void onSignClick(View view);

	public void onShareClick(View view);

	public void onPrintClick(View view);

	public void onRecordClick(View view);

	public void onAnnotateClick(View view);

	public void showDeleteDialog();

	public void showEmptyState();

	public void showError();

	/**
	 * Each meeting callback gets the MeetSession it refers to.
	 */
	public void onMeetParticipantUpdate(MeetSession binderMeetSession);

	public void onMeetUserLeft(MeetSession binderMeetSession);

	public void onMeetSessionChanged(MeetSession binderMeetSession);

	public void onPageClick(View view);

	/**
	 * Adds the new checked state to the View, while onPageMenuItem adds a menu id instead.
	 */
	public void onPageSelectChanged(View view, boolean checked);

	public void onPageMenuItem(View view, int menuId);

	public void showRetry();

	public void onReady();

	public void setScrollPosition(int pos, int offset);

	public void hideKeyboard();

	public void reloadView();

	public void notifyDataChanged();
}
