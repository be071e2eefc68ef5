package com.belrazo.binder.common.file;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.mepsdk.R;

import java.util.Locale;

/**
 * A file's type, read from the extension of its name, and the images that stand for it: a small
 * type icon, and a placeholder shown until the file's thumbnail is there.
 */
public class FileIconHelper {

    /** The lower-case extension of the file's name, or "" when it has none. */
    public static String getFileExtension(File2 file) {
        String name = file == null ? null : file.getName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The small icon of the file's type. */
    public static int getFileTypeIcon(File2 file) {
        return isImage(getFileExtension(file)) ? R.drawable.ic_file_type_image : R.drawable.ic_file_type_document;
    }

    /** The thumbnail placeholder for files with this extension. */
    public static int getPlaceholderRes(String extension) {
        return isImage(extension) ? R.drawable.file_placeholder_image : R.drawable.file_placeholder_document;
    }

    private static boolean isImage(String extension) {
        switch (extension) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "heic":
                return true;
            default:
                return false;
        }
    }
}
