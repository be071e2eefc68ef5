package com.belrazo.binder.model.interactor;

/**
 * A Callback that can also deliver a plain string through onResult.
 */
public interface StringResultCallback<T> extends Callback<T> {
    /**
     * Callback with String result
     *
     * @param val the result
     */
    void onResult(String val);
}
