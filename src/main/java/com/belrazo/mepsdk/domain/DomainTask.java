package com.belrazo.mepsdk.domain;

/**
 * A piece of work that needs a ready session on a portal (its domain; null for the current one),
 * run by a SessionTaskRunner with its parameter P. R names what the work yields to its callbacks.
 */
public abstract class DomainTask<P, R> {
    protected final String domain;

    public DomainTask(String domain) {
        this.domain = domain;
    }

    public abstract void onExecute(P param);
}
