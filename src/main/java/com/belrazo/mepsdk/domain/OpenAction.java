package com.belrazo.mepsdk.domain;

/**
 * An action that opens a screen for an object (a chat's search, its settings...), telling the
 * callback once the screen is started.
 */
public abstract class OpenAction<T, C> {
    protected final C callback;

    protected OpenAction(C callback) {
        this.callback = callback;
    }

    public abstract void open(T object);
}
