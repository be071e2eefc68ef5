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

    public boolean isUploading() {
        return convertStatus == 10;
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
        java.util.List<Page> pages = getPages();
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** The file's pages, in order. */
    public java.util.List<Page> getPages() {
        java.util.List<Page> pages = new java.util.ArrayList<>();
        com.belrazo.isdk.protocol.JsonRequest req = new com.belrazo.isdk.protocol.JsonRequest("RETRIEVE_LIST");
        req.setObjectId(getObjectId());
        req.setItemId(getId());
        req.addDataItem("property", "pages");
        com.belrazo.isdk.protocol.JsonResponse response = mSdk.sendRequest(req, null);
        if (!response.isSuccess() || response.getData() == null) return pages;
        for (com.belrazo.isdk.protocol.JsonResponseData item : response.getData().getList("pages")) {
            Page page = new Page();
            page.setObjectId(getObjectId());
            page.setId(item.getString("id"));
            pages.add(page);
        }
        return pages;
    }

    public int getPageCount() {
        return getPages().size();
    }

    /** Whether the file is shared out of the binder (by a public link). */
    public boolean isShared() {
        return getBoolean("is_shared");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }

    /** The file's size in bytes. */
    public long getSize() {
        return getLong("size");
    }

    /** The user who added the file, or null. */
    public Member getCreator() {
        String id = getString("creator_id");
        if (id == null || id.isEmpty()) return null;
        Member creator = new Member();
        creator.setObjectId(id);
        return creator;
    }
}
