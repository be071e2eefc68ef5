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

    /** The file's first page, or null when it has none. */
    public Page getPage() {
        com.belrazo.isdk.protocol.JsonRequest req = new com.belrazo.isdk.protocol.JsonRequest("RETRIEVE_LIST");
        req.setObjectId(getObjectId());
        req.setItemId(getId());
        req.addDataItem("property", "pages");
        com.belrazo.isdk.protocol.JsonResponse response = mSdk.sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return null;
        java.util.List<com.belrazo.isdk.protocol.JsonResponseData> pages = response.getData().getList("pages");
        if (pages.isEmpty()) return null;
        Page page = new Page();
        page.setObjectId(getObjectId());
        page.setId(pages.get(0).getString("id"));
        return page;
    }
}
