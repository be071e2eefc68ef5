/*
 * Meeting record built on binder info, exposing its auto-recording flag and description straight
 * from the stored fields.
 */
package com.belrazo.binder.model.entity;

import java.util.concurrent.atomic.AtomicReference;

public class MeetingEntity extends BinderInfo {

    private AtomicReference<String> unusedCache = new AtomicReference<>();

    public boolean hasAutoRecording() {
        return getBoolean("auto_recording");
    }

    public String getDescription() {
        return getString("description");
    }
}
