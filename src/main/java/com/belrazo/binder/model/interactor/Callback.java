package com.belrazo.binder.model.interactor;

/**
 * Receives the outcome of an asynchronous operation: either a result or an error code with a
 * message.
 */
public interface Callback<T> {
    /**
     * Callback when operation succeeded
     *
     * @param result operation result
     */
    void onCompleted(T result);

    /**
     * Callback when operation failed
     *
     * @param errorCode Error code.
     * @param errorMsg  Error message.
     */
    void onError(final int errorCode, final String errorMsg);
}
