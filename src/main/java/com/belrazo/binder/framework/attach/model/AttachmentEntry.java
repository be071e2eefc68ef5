package com.belrazo.binder.framework.attach.model;

/**
 * One file picked to attach: its name and where it is (a path or a content URI).
 */
public class AttachmentEntry {
    private final String name;
    private final String location;

    public AttachmentEntry(String name, String location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }
}
