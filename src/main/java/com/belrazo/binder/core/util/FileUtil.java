package com.belrazo.binder.core.util;

import android.net.Uri;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /** The local file of a path or file: URI; a relative path is taken inside dataDir. */
    public static File getLocalFile(String pathOrUri, String dataDir) {
        String path = pathOrUri.startsWith("file:") ? Uri.parse(pathOrUri).getPath() : pathOrUri;
        File file = new File(path);
        return file.isAbsolute() ? file : new File(dataDir, path);
    }

    /**
     * Lets a row of a drag-sort list start a drag only from its drag handle
     * (R.id.drag_move_imageview): touching the handle enables dragging on the list.
     */
    public static void attachDragHandler(android.widget.ListAdapter adapter, android.view.View row) {
        android.view.View handle = row.findViewById(com.belrazo.mepsdk.R.id.drag_move_imageview);
        if (handle == null) return;
        handle.setOnTouchListener((v, event) -> {
            android.view.ViewParent parent = row.getParent();
            if (parent instanceof com.mobeta.android.dslv.DragSortListView) {
                ((com.mobeta.android.dslv.DragSortListView) parent).setDragEnabled(true);
            }
            return false;
        });
    }
}
