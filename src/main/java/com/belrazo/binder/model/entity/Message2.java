/*
 * Message2 is a message entity whose values come from the base Entity property store, with an
 * optional offline mode that keeps some values in local fields instead. When not offline, the
 * media, flag and time getters re-read the store on every call and cache what they read; when
 * offline, the matching setters fill those fields and the getters return them untouched. getPage
 * and getActor wrap a stored id in a session-bound object that is rebuilt only when the id
 * changes. uploadMedia writes a random token to "media_path" through a PropertyRequestCallback
 * that reports to the caller's callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.isdk.protocol.JsonResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class Message2 extends Entity {
    private Actor       actor;
    private long        createdTime;
    private long        updatedTime;
    private boolean     hasMedia;
    private String      mediaPath;
    private long        mediaDuration;
    private String      uploadToken;
    /**
     * Fixed at construction or by setOfflineMode; false makes getters read the store, true makes
     * them return the locally set fields.
     */
    private boolean     offlineMode;
    private Page        page;

    public Message2() {
        this(false);
    }

    public Message2(boolean offline) {
        offlineMode = offline;
    }

    public long getMediaDuration() {
        if (!offlineMode) {
            mediaDuration = super.getLong("media_duration");
        }
        // Rounds up to whole seconds and stores the result back: 1500 gives ceil(1.5) = 2, so
        // 2000; 2000 stays 2000; 0 stays 0.
        double d = mediaDuration;
        d = Math.ceil(d / 1e3);
        return mediaDuration = (long) (d * 1e3);
    }

    public String getMediaPath() {
        if (!offlineMode) {
            mediaPath = super.getString("media_path");
        }
        return mediaPath;
    }

    public Page getPage() {
        String s = super.getString("page");
        if (StringUtils.isNotEmpty(s)) {
            // An unchanged id keeps the same Page object across calls; a new id builds a fresh one
            // bound to this session.
            if (page == null || !StringUtils.equals(page.getId(), s)) {
                page = new Page();
                page.setId(s);
                page.setSession(this.mSdk);
            }
        } else {
            // An empty id yields a new blank Page on every call, never null.
            page = new Page();
        }
        return page;
    }

    public String getPin() {
        return getString("pin");
    }

    public String getRichText() {
        return super.getString("rich_text");
    }

    public String getText() {
        return super.getString("text");
    }

    public String getUrlPreview() {
        return getString("url_preview");
    }

    public boolean hasMedia() {
        if (!offlineMode) {
            hasMedia = super.getBoolean("has_media");
        }
        return hasMedia;
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isModified() {
        return super.getBoolean("is_modified");
    }

    /**
     * Each setter throws unless offline, because when not offline the next getter would replace
     * the value with the stored one.
     */
    public void setCreatedTime(long l) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.createdTime = l;
    }

    public void setHasMedia(boolean hasMedia) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.hasMedia = hasMedia;
    }

    /**
     * Turning offline mode on keeps whatever the getters last read into the fields, so those
     * values stay visible until a setter replaces them.
     */
    public void setOfflineMode(boolean b) {
        if (offlineMode != b) {
            offlineMode = b;
        }
    }

    public void setMediaPath(String s) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.mediaPath = s;
    }

    public void setUpdatedTime(long l) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.updatedTime = l;
    }

    public long getCreatedTime() {
        if (!offlineMode) {
            this.createdTime = super.getLong("created_time");
        }
        return createdTime;
    }

    public long getUpdatedTime() {
        if (!offlineMode) {
            this.updatedTime = super.getLong("updated_time");
        }
        return updatedTime;
    }

    public void uploadMedia(final CompletionCallback cb) {
        // While a token is set, further calls do nothing and never call cb, so only one upload
        // runs at a time.
        if (StringUtils.isEmpty(uploadToken)) {
            uploadToken = UUID.randomUUID().toString();
            // uploadToken is cleared when any response arrives, before the base callback runs, so
            // a failed upload can be started again.
            super.setString("media_path", uploadToken, new PropertyRequestCallback("media_path", cb) {
                @Override
                public void onResponse(JsonResponse error, String interaction) {
                    uploadToken = null;
                    super.onResponse(error, interaction);

                    boolean done = error.isSuccess();
                    if (done) {
                        uploadToken = null;
                    }
                }
            });           
        }
    }

    public Actor getActor() {
        String s = super.getString("actor");
        if (StringUtils.isNotEmpty(s)) {
            if (actor == null || !StringUtils.equals(actor.getId(), s)) {
                actor = new Actor();
                actor.setId(s);
                // Unlike getPage, the actor is also given this message's object id.
                actor.setObjectId(mObjectId);
                actor.setSession(this.mSdk);
            }
        } else {
            actor = new Actor();
        }
        return actor;
    }
}
