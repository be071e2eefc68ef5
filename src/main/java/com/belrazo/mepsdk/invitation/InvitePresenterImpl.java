/*
 * Holds the attached InviteView from attachView until detachView; start and cleanup do nothing.
 */
package com.belrazo.mepsdk.invitation;

public class InvitePresenterImpl implements InvitePresenter {


    private InviteView view;

    @Override
    public void attachView(InviteView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void start(Void params) {


    }
}
