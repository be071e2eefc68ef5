package com.belrazo.mepsdk.usecase;

/**
 * A piece of work that UseCaseHandler runs once the SDK is ready: execute gets the input given to
 * the handler; value is what the work was made with.
 */
public abstract class UseCase<I, V> {
    protected final V value;

    protected UseCase(V value) {
        this.value = value;
    }

    public abstract void execute(I input);
}
