package com.belrazo.binder.control;

/**
 * Whether the meet's video is running: started when video is joined, stopped when it is left.
 */
public class VideoLifecycle {
    private static final VideoLifecycle INSTANCE = new VideoLifecycle();

    private boolean running;

    public static VideoLifecycle getInstance() {
        return INSTANCE;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
