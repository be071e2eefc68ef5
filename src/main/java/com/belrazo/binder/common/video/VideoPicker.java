package com.belrazo.binder.common.video;

/**
 * What the video picker hands back: the picked video file.
 */
public class VideoPicker {
    /** A picked video: its path on the device and its display name. */
    public static class VideoInfo {
        public final String filePath;
        public final String fileName;

        public VideoInfo(String filePath, String fileName) {
            this.filePath = filePath;
            this.fileName = fileName;
        }

        public String getPath() {
            return filePath;
        }

        @Override
        public String toString() {
            return "VideoInfo{filePath=" + filePath + ", fileName=" + fileName + "}";
        }
    }
}
