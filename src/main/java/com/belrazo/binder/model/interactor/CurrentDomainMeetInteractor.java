package com.belrazo.binder.model.interactor;

/** Watches a meet of the signed-in account. */
public class CurrentDomainMeetInteractor extends MeetStatusInteractor {
    @Override
    protected String getAccountId() {
        return null;
    }
}
