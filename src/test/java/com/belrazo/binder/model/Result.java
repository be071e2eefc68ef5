/*
 * Records either a callback's result or its error code, so a test can assert which of the two
 * happened.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.interactor.Callback;

/** Catches what an interactor hands its callback (the stand-in backend answers at once). */
public class Result<T> implements Callback<T> {
    public T value;
    public boolean completed;
    public int errorCode;

    @Override
    public void onCompleted(T result) {
        value = result;
        completed = true;
    }

    @Override
    public void onError(int code, String message) {
        errorCode = code;
    }

    public T ok() {
        // The message shows the last error code, which is 0 if onError never ran.
        assertTrue("failed with " + errorCode, completed);
        return value;
    }

    public void failedWith(int code) {
        assertEquals(code, errorCode);
        // Both checks are needed, because a matching code alone would not rule out a completion
        // that also arrived.
        assertTrue(!completed);
    }
}
