package com.belrazo.binder.config;

/**
 * Settings of the running meet.
 */
public class MeetSettings {
    /** The media that the user chose for the meet: audio and video on or off, screen share allowed. */
    public static class MediaFlags {
        public boolean audioOn;
        public boolean videoOn;
        public boolean screenSharePermitted;

        @Override
        public String toString() {
            return "MediaFlags{audioOn=" + audioOn + ", videoOn=" + videoOn
                    + ", screenSharePermitted=" + screenSharePermitted + "}";
        }
    }
}
