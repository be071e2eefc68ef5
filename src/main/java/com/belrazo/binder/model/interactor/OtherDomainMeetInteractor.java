package com.belrazo.binder.model.interactor;

import com.belrazo.mepsdk.account.AccountManager;

/** Watches a meet of another stored account (by its portal's domain). */
public class OtherDomainMeetInteractor extends MeetStatusInteractor {
    private final String domain;

    public OtherDomainMeetInteractor(String domain) {
        this.domain = domain;
    }

    @Override
    protected String getAccountId() {
        return AccountManager.getInstance().getAccountByDomain(domain).getObjectId();
    }
}
