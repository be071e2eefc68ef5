package com.belrazo.binder.common.base;

/**
 * A screen's presenter: initialized with its data D, then bound to a view V until detached, and
 * released by cleanup.
 */
public interface Presenter<V, D> {

    /** Presenters that take no data up front leave this empty. */
    default void initialize(D data) {
    }

    void attachView(V view);

    void detachView();

    void cleanup();
}
