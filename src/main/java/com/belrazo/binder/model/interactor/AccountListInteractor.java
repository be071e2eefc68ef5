/*
 * Implements the account operations as JSON requests to the SDK client from SdkFactory, and tags
 * each request with a fresh random UUID as its id. Only listAccounts sends synchronously and reads
 * the response it gets back. Both lookups build on it, so every lookup makes a new listing round
 * trip. The other operations send asynchronously and turn the response handler's success or
 * failure into the optional Callback, passing the SDK's error code and message on failure. No
 * account state is kept between calls.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.AccountEntity;
import com.belrazo.binder.model.entity.Meeting;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AccountListInteractor implements AccountInteractor 
{
    @Override
    public void logoutAccount(AccountEntity account, boolean keepDeviceToken, final Callback<Void> listener) 
    {
        Log.d(TAG, "logoutAccount: ");
        JsonRequest request = new JsonRequest("LOGOUT_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());
        // account must be non-null, because its object id is read before any request is sent.
        request.addParam("account_id", account.getObjectId());
        request.addParam(KEY_KEEP_DEVICE_TOKEN, keepDeviceToken);

        SdkClient client = SdkFactory.getClient();
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // With a null listener the call is fire-and-forget: the request is still sent and
                // the response is dropped.
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public AccountEntity findAccountById(String accountId) {
        // A null or empty id returns null without listing; otherwise the first account with a
        // matching user id wins, so duplicates resolve to the earliest one in list order.
        if (!TextUtils.isEmpty(accountId)) {
            List<AccountEntity> accounts = listAccounts();
            for (AccountEntity act : accounts) {
                if (TextUtils.equals(accountId, act.getUserId())) {
                    return act;
                }
            }
        }
        return null;
    }

    @Override
    public void updateRsvpStatus(String accountId, Meeting meetBoard, String rrule, int newStatus, final Callback<Void> listener) 
    {
        Log.d(TAG, "updateRSVPStatus: accountId={}, meetBoard={}, rrule={}, newStatus={}", accountId, meetBoard, rrule, newStatus);
        JsonRequest request = new JsonRequest("UPDATE_RSVP_STATUS_BY_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());

        // A null or empty account id leaves account_id out of the request rather than sending an
        // empty value.
        if (!TextUtils.isEmpty(accountId)) {
            request.addParam("account_id", accountId);
        }

        // meetBoard is dereferenced unconditionally, so it must be non-null.
        request.addParam("board_id", meetBoard.getObjectId());
        request.addParam("rsvp_status", newStatus);
        // rrule is optional in the same way and is left out when empty.
        if (!TextUtils.isEmpty(rrule))
            request.addParam("rrule", rrule);

        SdkClient client = SdkFactory.getClient();
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateMeetRsvpStatus(String accountId, UserBinder meet, String rrule, int newStatus, final Callback<Void> listener) 
    {
        // The check runs before any logging or sending, so a null meet throws on the caller's
        // thread and never reaches the SDK.
        if (meet == null) {
            throw new IllegalArgumentException("Invalid meet object");
        }

        Log.d(TAG, "updateRSVPStatus: accountId={}, meetBoard={}, rrule={}, newStatus={}", accountId, meet, rrule, newStatus);
        JsonRequest request = new JsonRequest("UPDATE_RSVP_STATUS_BY_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());

        if (!TextUtils.isEmpty(accountId)) {
            request.addParam("account_id", accountId);
        }

        request.addParam("board_id", meet.getBoardId());
        request.addParam("rsvp_status", newStatus);
        // Unlike updateRsvpStatus, this variant also sends the meet's scheduled start and end, as
        // dtstart and dtend, next to the board id.
        request.addParam("dtstart", meet.getScheduledStartTime());
        request.addParam("dtend", meet.getScheduledEndTime());

        if (!TextUtils.isEmpty(rrule))
            request.addParam("rrule", rrule);

        SdkClient client = SdkFactory.getClient();
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public AccountEntity findAccountByEmail(String email) {
        // Same rule as findAccountById, except that the given string is matched against each
        // listed account's object id.
        if (!TextUtils.isEmpty(email)) {
            List<AccountEntity> accounts = listAccounts();
            for (AccountEntity act : accounts) {
                if (TextUtils.equals(email, act.getObjectId())) {
                    return act;
                }
            }
        }
        return null;
    }

    @Override
    public void deleteAccount(AccountEntity account, final Callback<Void> listener) 
    {
        Log.d(TAG, "deleteAccount: ");
        // A null account only logs a warning and returns; the listener is never called, so a
        // caller waiting on it gets neither completion nor error.
        if (account == null) {
            Log.w(TAG, "deleteAccount: invalid account!");
            return;
        }
        JsonRequest request = new JsonRequest("DELETE_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());
        request.addParam("account_id", account.getObjectId());

        SdkClient client = SdkFactory.getClient();
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public List<AccountEntity> listAccounts() {
        Log.d(TAG, "retrieve: ");
        // Capacity 2 is only the initial size; the list grows to hold every returned account.
        List<AccountEntity> accounts = new ArrayList<AccountEntity>(2);
        JsonRequest request = new JsonRequest("LIST_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());

        SdkClient client = SdkFactory.getClient();
        // no handler: the response is returned directly
        JsonResponse response = client.sendRequest(request, null);
        // A null or failed response, missing data or a missing accounts list each yield an empty
        // list, never null, so callers can iterate without checks.
        if (response != null && response.isSuccess()) {
            JsonResponseData responseData = response.getData();
            if (responseData != null) {
                List<JsonResponseData> accountList = responseData.getList("accounts");
                if (accountList != null) {
                    for (JsonResponseData accountData : accountList) {
                        // Each entry yields an AccountEntity built only from its id field; no
                        // other field of the entry is read here.
                        String userId = accountData.getString("id");
                        AccountEntity account = new AccountEntity(userId);
                        accounts.add(account);
                    }
                }
            }
        }

        return accounts;
    }

    @Override
    public void addAccount(AccountEntity.AccountInfo info, final Callback<AccountEntity> listener) {
        Log.d(TAG, "addAccount: info={}", info);
        JsonRequest request = new JsonRequest("ADD_ACCOUNT");
        request.setRequestId(UUID.randomUUID().toString());
        // Each field of info is sent only when non-empty, so absent values are left out of the
        // request instead of being sent as blanks.
        if (!TextUtils.isEmpty(info.domain)) {
            request.addParam("domain", info.domain);
        }
        if (!TextUtils.isEmpty(info.email)) {
            request.addParam("email", info.email);
        }
        if (!TextUtils.isEmpty(info.phoneNumber)) {
            request.addParam("phone_number", info.phoneNumber);
        }
        if (!TextUtils.isEmpty(info.orgId)) {
            request.addParam("password", info.orgId);
        }
        if (!TextUtils.isEmpty(info.userId)) {
            request.addParam("access_token", info.userId);
        }

        if(!TextUtils.isEmpty(info.brandName)) {
            request.addParam("device_id", info.brandName);
        }

        // The flag is added only when true; false is conveyed by leaving the key out.
        if(info.emailVerified) {
            request.addParam("remember_device", info.emailVerified);
        }

        // The two verification params go together: both are sent only when statusText is
        // non-empty.
        if(!TextUtils.isEmpty(info.statusText)) {
            request.addParam("verification_code", info.statusText);
            request.addParam("verification_code_type", info.supportEmail);
        }

        SdkClient client = SdkFactory.getClient();
        client.sendRequest(request, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success the new account id is read from account_id in the response data and
                // wrapped in an AccountEntity for the listener.
                if (response.isSuccess()) {
                    JsonResponseData responseData = response.getData();
                    String userId = responseData.getString("account_id");
                    if (listener != null) {
                        listener.onCompleted(new AccountEntity(userId));
                    }
                } else {
                    if (listener != null) {
                        int code = response.getErrorCode();
                        // For error code 2087 the message passed on is the string form of the
                        // response detail instead of the error message; a missing detail gives an
                        // empty string.
                        if(code == 2087) {
                            JsonResponseData para = response.getDetail();
                            String statusText = para != null ? para.toString() : "";
                            listener.onError(code, statusText);
                        } else {
                            listener.onError(code, response.getErrorMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "AccountListInteractor";
    /**
     * Request key for the keepDeviceToken flag sent by logoutAccount.
     */
    private static final String KEY_KEEP_DEVICE_TOKEN = "keep_device_token";
}
