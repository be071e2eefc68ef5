/*
 * Exercises account management and organisation state against the backend that SdkClient.reset
 * returns, with one local login done before each test. The first test adds a second account
 * through AccountListInteractor and checks each rejection code. It then reads the stored account
 * details, logs the account out and deletes it. The second test reads app config and watches an
 * OrgEntity listener while the org's subscription status changes on the backend.
 */
package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.interactor.AccountListInteractor;
import com.belrazo.binder.model.interactor.AppConfigInteractorImpl;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountInteractorTest {
    private SdkClient client;
    private AccountListInteractor accounts;

    @Before
    public void setUp() {
        client = SdkClient.reset();
        accounts = new AccountListInteractor();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
    }

    private Result<AccountEntity> add(String domain, String email, String password) {
        AccountEntity.AccountInfo info = new AccountEntity.AccountInfo();
        info.domain = domain;
        info.email = email;
        info.orgId = password; // addAccount sends orgId as the password
        Result<AccountEntity> r = new Result<>();
        accounts.addAccount(info, r);
        return r;
    }

    @Test
    public void addListStatusLogOutAndDeleteAccounts() {
        // At first only the account from the setUp login is listed.
        assertEquals(1, accounts.listAccounts().size());
        // The failure cases come first: a wrong password and an unknown domain add nothing. The
        // same add then succeeds, and repeating it fails with ALREADY_LOGGED_IN.
        add("acme.belrazo.test", "bob@acme.test", "nope").failedWith(Backend.WRONG_PASSWORD);
        add("nowhere.belrazo.test", "bob@acme.test", "Bob#2024").failedWith(Backend.UNKNOWN_DOMAIN);
        AccountEntity bob = add("acme.belrazo.test", "bob@acme.test", "Bob#2024").ok();
        add("acme.belrazo.test", "bob@acme.test", "Bob#2024").failedWith(Backend.ALREADY_LOGGED_IN);

        // There are two accounts now, the setUp one plus U_bob; the rejected attempts left no
        // entries.
        assertEquals(2, accounts.listAccounts().size());
        AccountEntity found = accounts.findAccountByEmail("bob@acme.test");
        assertEquals(bob, found);
        assertEquals("U_bob", found.getUserId());
        assertEquals("Acme", found.getBrandName());
        assertEquals("https://acme.belrazo.test/logo/square.png", found.getSquareLogoUrl());
        assertEquals(1800, found.getSessionTimeout());
        assertEquals(AccountEntity.LoginStatus.LOGGED_IN, found.getStatus());
        Result<Void> status = new Result<>();
        found.queryStatus(status);
        status.ok();
        Result<Void> org = new Result<>();
        found.readOrgByAccount(org);
        org.ok();

        Result<Void> out = new Result<>();
        // Logging out keeps the account with status LOGGED_OUT. Only deleteAccount removes it,
        // after which findAccountById returns null and a status query on the old entity fails with
        // NOT_FOUND.
        accounts.logoutAccount(found, true, out);
        out.ok();
        assertEquals(AccountEntity.LoginStatus.LOGGED_OUT, found.getStatus());
        accounts.deleteAccount(found, new Result<>());
        assertNull(accounts.findAccountById("U_bob"));
        Result<Void> gone = new Result<>();
        found.queryStatus(gone);
        gone.failedWith(Backend.NOT_FOUND);
    }

    @Test
    public void orgAndAppConfig() {
        AppConfigInteractorImpl config = new AppConfigInteractorImpl();
        assertEquals("wa-acme", config.getWebAppId());
        Result<Boolean> universal = new Result<>();
        // The config's own web app id is known to the backend, so isM0App reports true, while an
        // id the backend lacks fails with NOT_FOUND.
        config.isM0App("wa-acme", universal);
        assertTrue(universal.ok());
        Result<Boolean> unknown = new Result<>();
        config.isM0App("wa-none", unknown);
        unknown.failedWith(Backend.NOT_FOUND);

        OrgEntity org = new OrgEntity(client, "O_bill");
        List<String> heard = new ArrayList<>();
        org.addListener(new OrgEntity.GroupListener() {
            public void onSubscribed() {
                heard.add("subscribed");
            }

            public void onError(int errorCode, String msg) {
                heard.add("error " + errorCode);
            }

            public void onGroupUpdated() {
                heard.add("updated " + org.getSubscriptionStatus());
            }
        });
        assertTrue(org.isOnlineBilling());
        assertEquals(Backend.SUBSCRIPTION_UNPAID, org.getSubscriptionStatus());
        // The backend change reaches the listener before the next line runs. The expected list
        // shows subscribed first, then one update whose status, read inside onGroupUpdated, is
        // 100.
        client.getBackend().setSubscriptionStatus("O_bill", Backend.SUBSCRIPTION_ACTIVE);
        assertEquals("[subscribed, updated 100]", heard.toString());
        org.cleanup();
        // Another org id is not billed online, so isOnlineBilling depends on the org.
        assertFalse(new OrgEntity(client, "O_acme").isOnlineBilling());
    }
}
