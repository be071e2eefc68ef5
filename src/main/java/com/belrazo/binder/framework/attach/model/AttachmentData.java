package com.belrazo.binder.framework.attach.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachments picked together (a photo set, a scan) and sent as one.
 */
public class AttachmentData {
    private final List<AttachmentEntry> entries = new ArrayList<>();

    public AttachmentData add(AttachmentEntry entry) {
        entries.add(entry);
        return this;
    }

    public List<AttachmentEntry> getEntries() {
        return entries;
    }
}
