package com.belrazo.binder.model.vo;

import java.io.File;

/**
 * A local file picked for upload: either a File or a path, under the id the picker gave it.
 */
public class FileInfo {
    private final String fileId;
    private final File file;
    private final String path;

    public FileInfo(String fileId, File file, String path) {
        this.fileId = fileId;
        this.file = file;
        this.path = path;
    }

    public String getFileId() {
        return fileId;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }
}
