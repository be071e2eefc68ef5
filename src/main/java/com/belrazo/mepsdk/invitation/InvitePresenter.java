package com.belrazo.mepsdk.invitation;

/**
 * Presenter of the invite screen: started with no data, then bound to the view until detached.
 */
public interface InvitePresenter {

    void start(Void params);

    void attachView(InviteView view);

    void detachView();

    void cleanup();
}
