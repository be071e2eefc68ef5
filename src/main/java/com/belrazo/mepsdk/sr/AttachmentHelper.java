/*
 * Runs a reply box's attach menu for a host fragment. showAttachMenu records the fragment manager
 * and board id, then shows a dialog with one "Files" item. That item runs pickFiles through
 * PermissionHelper once read-storage permission is held. pickFiles opens the system document
 * picker. The host must forward its onActivityResult here, and the picked URIs go to
 * AttachmentListener.onFilesPicked. cleanup dismisses the menu and drops the fragment and both
 * listeners, after which the menu no longer opens and results are ignored.
 */
package com.belrazo.mepsdk.sr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.framework.attach.model.AttachmentData;
import com.belrazo.binder.framework.attach.model.AttachmentEntry;
import com.belrazo.binder.framework.mvp.PermissionHelper;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The attach menu of a reply box: picks files from the device (after the storage permission) and
 * hands them to the AttachmentListener; the ActionListener hears the menu's other actions.
 */
public class AttachmentHelper {
    /**
     * One code serves both the permission request and the picker's result, and onActivityResult
     * accepts only results with this code.
     */
    static final int REQUEST_PICK_FILES = 2001;

    public interface AttachmentListener {
        void onLinksAdded(Folder folder, List<String> urls);

        void onFilePathsPicked(Folder folder, List<String> paths, boolean checked);

        void onFilesPicked(Folder folder, List<Uri> uris, boolean checked);

        void onAttachmentsSelected(List<AttachmentEntry> attachments);

        void onNamedAttachments(String name, List<File2> files);

        void onAttachmentPicked(AttachmentData attachment);

        void onAttachmentNamed(AttachmentEntry attachment, String name);
    }

    public interface ActionListener {
        void onCloseRequested();

        void onTextPairA(String text1, String text2);

        void onTextPairB(String text1, String text2);
    }

    /**
     * Not final because cleanup sets it to null; the null check in showAttachMenu depends on that.
     */
    private Fragment fragment;
    private final PermissionHelper permissionHelper;
    private AttachmentListener attachmentListener;
    private ActionListener actionListener;
    private FragmentManager fragmentManager;
    private String boardId;
    private AlertDialog menu;

    public AttachmentHelper(Fragment fragment, PermissionHelper permissionHelper, AttachmentListener attachmentListener, ActionListener actionListener) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.attachmentListener = attachmentListener;
        this.actionListener = actionListener;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void bindFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The fragment manager and board id are stored even when the menu cannot be shown.
     */
    public void showAttachMenu(FragmentManager fragmentManager, String boardId) {
        bindFragmentManager(fragmentManager);
        setBoardId(boardId);
        // Without a fragment or a context (after cleanup, or when detached) no dialog is built.
        if (fragment == null || fragment.getContext() == null) return;
        // The dialog is kept so that cancel can dismiss it later.
        menu = new AlertDialog.Builder(fragment.getContext())
                .setItems(new CharSequence[]{fragment.getString(R.string.Files)}, (dialog, which) ->
                        permissionHelper.runWithPermissions(REQUEST_PICK_FILES, this::pickFiles, Manifest.permission.READ_EXTERNAL_STORAGE))
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    private void pickFiles() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // The result comes back to the fragment's onActivityResult, which has to call this
        // helper's onActivityResult.
        fragment.startActivityForResult(intent, REQUEST_PICK_FILES);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, cancelled picks, empty intents, and results after cleanup
        // (null listener) are all dropped.
        if (requestCode != REQUEST_PICK_FILES || resultCode != Activity.RESULT_OK || data == null || attachmentListener == null) return;
        List<Uri> uris = new ArrayList<>();
        // A multi-pick returns its files as ClipData and a single pick returns them through
        // getData; for example, three picked files give ClipData with 3 items and so 3 URIs.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // No callback when nothing was picked; the folder is always null and checked is false for
        // picked files.
        if (!uris.isEmpty()) attachmentListener.onFilesPicked(null, uris, false);
    }

    /** Closes the menu if it is open. */
    public void cancel() {
        if (menu != null && menu.isShowing()) menu.dismiss();
        // Cleared even when the menu was already closed, so a later cancel has nothing to dismiss.
        menu = null;
    }

    /**
     * The permissionHelper is final and stays set; only the menu, the fragment, the listeners and
     * the fragment manager are released.
     */
    public void cleanup() {
        cancel();
        fragment = null;
        attachmentListener = null;
        actionListener = null;
        fragmentManager = null;
    }
}
