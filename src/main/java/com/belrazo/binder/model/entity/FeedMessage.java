package com.belrazo.binder.model.entity;

/**
 * A feed of a binder as a row of a chat or a comment list shows it: the feed, the message it
 * carries (a comment), and the file or page it attached.
 */
public class FeedMessage extends Feed {

    /** The comment the feed carries; null for a feed without one. */
    public Message2 getFeed() {
        return getTodoComment();
    }

    /** The to-do reference the feed attached; null for a feed without one. */
    public Attachment2 getAttachment() {
        String id = getString("reference_id");
        if (id == null) {
            return null;
        }
        Attachment2 attachment = new Attachment2();
        attachment.setObjectId(mObjectId);
        attachment.setId(id);
        return attachment;
    }
}
