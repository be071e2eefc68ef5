package com.belrazo.binder.model.entity;

/**
 * A page of a file in a binder: item mId of the binder object.
 */
public class Page extends Entity {
    /** 0 whiteboard, 20 web page, 40 video, 60 audio, 70 image, 1 document page, ... */
    public int getPageType() {
        return getInt("page_type");
    }

    /** The page's size in points; 0 when not known. */
    public long getWidth() {
        return getLong("width");
    }

    public long getHeight() {
        return getLong("height");
    }

    /** The local path of the page's content (the image or document page); null until fetched. */
    public String getContentPath() {
        return getString("content_path");
    }

    /** Goes up by one each time the page (or its annotations) changes. */
    public long getRevision() {
        return getLong("revision");
    }

    /** Clockwise rotation in degrees. */
    public long getRotation() {
        return getLong("rotation");
    }

    public String getName() {
        return getString("name");
    }

    /** The name of the file that the page was made from, with its extension. */
    public String getOriginalName() {
        return getString("original_name");
    }

    /** The text of a note, web or clip page. */
    public String getContentText() {
        return getString("content_text");
    }

    public boolean isFavorite() {
        return getBoolean("is_favorite");
    }

    /** Whether the binder keeps the page from being downloaded or previewed by its members. */
    public boolean isRestricted() {
        return getBoolean("is_restricted");
    }

    /** Whether the page may be shared out of the binder; true unless the binder turns it off. */
    public boolean isShareEnabled() {
        return !"false".equals(getString("share_enabled"));
    }

    /** Whether the server has finished rendering the page's content. */
    public boolean isRenderFinished() {
        return getBoolean("render_finished");
    }

    /** The page's tags (such as geo_location) by name; empty when it has none. */
    public java.util.Map<String, String> getPageTags() {
        java.util.Map<String, String> tags = new java.util.HashMap<>();
        String json = getString("tags");
        if (json == null) return tags;
        try {
            org.json.JSONObject object = new org.json.JSONObject(json);
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tags.put(key, object.optString(key));
            }
        } catch (org.json.JSONException e) {
            return null;
        }
        return tags;
    }

    /** The file that holds the page, or null for a page on its own. */
    public File2 getFile() {
        String fileId = getString("file_id");
        if (fileId == null) return null;
        File2 file = new File2();
        file.setObjectId(mObjectId);
        file.setId(fileId);
        return file;
    }

    /** Tells the callback the local path of the page's preview image, or an error 404 when it has none. */
    public void fetchPreview(CompletionCallback callback) {
        String path = getString("preview_path");
        if (path == null) callback.onError(mId, 404, "no preview of page " + mId);
        else callback.onCompleted(mId, path);
    }

    /** The local path of the page's thumbnail image; null until fetched. */
    public String getThumbnailPath() {
        return getString("thumbnail_path");
    }

    /** Tells the callback the local path of the page's thumbnail, or an error 404 when it has none. */
    public void fetchThumbnail(CompletionCallback callback) {
        String path = getThumbnailPath();
        if (path == null) callback.onError(mId, 404, "no thumbnail of page " + mId);
        else callback.onCompleted(mId, path);
    }

    public boolean isDeleted() {
        return getBoolean("is_deleted");
    }

    /** The name of the file that holds the page; null for a page on its own. */
    public String getFileName() {
        File2 file = getFile();
        return file == null ? null : file.getName();
    }

    /** Tells the callback the local path of the page's vector (web note) content, or an error 404 when it has none. */
    public void downloadVectorPath(CompletionCallback callback) {
        String path = getString("vector_path");
        if (path == null) callback.onError(mId, 404, "no vector content of page " + mId);
        else callback.onCompleted(mId, path);
    }

    /** The member of the binder who added the page; null when not known. */
    public Actor getOwner() {
        String creatorId = getString("creator_id");
        if (creatorId == null) return null;
        for (Actor actor : new BinderInfo(mObjectId).getMembers()) {
            if (creatorId.equals(actor.getUserId())) return actor;
        }
        return null;
    }
}
