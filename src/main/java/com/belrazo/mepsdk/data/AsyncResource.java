/*
 * Bundles a loaded value with a LoadStatus and, for failures, an error code, message or Throwable,
 * so one object carries both a request's progress and its result. Each constructor sets only the
 * fields it takes, and the rest keep their defaults: null, zero or IDLE.
 */
package com.belrazo.mepsdk.data;

/**
 * <p/>
 * A generic class that holds a value with its loading status.
 *
 */
public class AsyncResource<T> {

    private T data;

    /**
     * For error.
     */
    private int code;

    /**
     * For error.
     */
    private String message;

    /**
     * For error.
     */
    private Throwable error;

    /**
     * Stays IDLE when a constructor without a LoadStatus is used, such as the no-argument or
     * data-only one.
     */
    private LoadStatus state = LoadStatus.IDLE;

    public LoadStatus getState() {
        return state;
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public AsyncResource() {

    }

    public AsyncResource(T data) {
        this.data = data;
    }

    public AsyncResource(LoadStatus state) {
        this.state = state;
    }

    public AsyncResource(T data, LoadStatus state) {
        this.data = data;
        this.state = state;
    }

    public AsyncResource(LoadStatus state, int error) {
        // Delegates with a null message, so getMessage returns null for resources built this way.
        this(state, error, null);
    }

    public AsyncResource(LoadStatus state, int code, String message) {
        this.state = state;
        this.code = code;
        this.message = message;
    }

    public AsyncResource(LoadStatus state, Throwable error) {
        this.state = state;
        this.error = error;
    }

    public enum LoadStatus {
        IDLE,
        REQUESTING,
        COMPLETED,
        FAILED,
        LOAD_MORE_REQUESTING,
        LOAD_MORE_COMPLETED
    }
}
