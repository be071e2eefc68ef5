/*
 * Declares the account operations. Listing accounts and looking one up by id or email return their
 * results directly. Adding, deleting, logging out and updating an RSVP status report completion,
 * or an error code and message, through a Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.Meeting;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface AccountInteractor 
{
    List<AccountEntity> listAccounts();
    
    void addAccount(AccountEntity.AccountInfo info, Callback<AccountEntity> listener);
    
    void deleteAccount(AccountEntity account,  Callback<Void> listener);

    void logoutAccount(AccountEntity account, boolean keepDeviceToken, Callback<Void> listener);

    AccountEntity findAccountById(String accountId);
    
    AccountEntity findAccountByEmail(String email);
    
    void updateRsvpStatus(String accountId, Meeting meetBoard, String rrule, int newStatus, Callback<Void> listener);
    
    void updateMeetRsvpStatus(String accountId, UserBinder meet, String rrule, int newStatus, Callback<Void> listener);
}
