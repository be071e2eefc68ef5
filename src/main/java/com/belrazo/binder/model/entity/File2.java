package com.belrazo.binder.model.entity;

/**
 * A file of a binder: item mId of the binder object.
 */
public class File2 extends Entity {
    /** Upload and conversion state while the file is being uploaded (10 uploading, 30 done, 40 failed). */
    private int convertStatus;
    private float progress;

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** The file's number within its binder. */
    public long getFileId() {
        return getLong("sequence");
    }

    public String getName() {
        return getString("name");
    }
}
