package com.belrazo.binder.core.media;

/**
 * What a camera, a picker or the location screen gave back: a photo or a location (Item), or a
 * video (VideoItem).
 */
public class MediaResult {

    public static class Item {
        public String path;
        public String mimeType;
        public double latitude;
        public double longitude;

        public Item() {
        }

        public Item(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }
    }

    public static class VideoItem extends Item {
        public VideoItem(String path, String mimeType) {
            super(path, mimeType);
        }
    }
}
