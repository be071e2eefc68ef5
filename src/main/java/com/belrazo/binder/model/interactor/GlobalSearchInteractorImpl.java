/*
 * Runs global searches through the SDK client and turns the replies into SearchResponse objects.
 * Construction also starts a contact retrieval and a public team fetch, whose outcomes are only
 * logged. search sends the plain query text, while searchAggregated lets a SearchSource fill in
 * the request, and both route the reply through handleSearchResults. clearCache asks the server to
 * drop cached search results, and cleanup releases the team service.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GlobalSearchInteractorImpl implements GlobalSearchInteractor {
    private static final String TAG = GlobalSearchInteractorImpl.class.getSimpleName();

    private SdkClient sdk;
    private ContactService contactService;
    private PublicTeamInteractor teamService;
    private Map<String, UserBinder> cachedEntities = new HashMap<>();

    public GlobalSearchInteractorImpl() {
        this.sdk = SdkFactory.getClient();
        initServices();
    }

    /**
     * search and searchAggregated both use this parser, so they report results and errors in the
     * same shape.
     */
    private void handleSearchResults(JsonResponse response, final Callback<SearchResponse> callback) {
        if (response == null) {
            Log.w(TAG, "handleSearchResults: invalid response!");
            // A null response is turned into error 500 "search failed", so a caller with a
            // callback still hears back.
            if (callback != null) {
                callback.onError(500, "search failed");
            }
            return;
        }

        if (response.getType() == JsonResponse.Type.SUCCESS) {
            SearchResponse result = new SearchResponse();
            JsonResponseData data = response.getData();
            // When data is missing, the result stays empty but onCompleted is still called.
            if (data != null) {
                // Sequence and count are copied from the top level of the reply as sent, and count
                // is not checked against the number of parsed entries.
                result.setSequence(data.getString("sequence"));
                result.setCount(data.getInt("count"));
                List<JsonResponseData> rspResults = data.getList("result");
                if (rspResults != null) {
                    for (JsonResponseData jobj : rspResults) {
                        SearchResult res = new SearchResult();
                        // These ID fields are optional and stay unset when absent; only item_type
                        // is read unconditionally for each entry.
                        if (jobj.has("board_id")) {
                            res.setBoardId(jobj.getString("board_id"));
                        }
                        if (jobj.has("userboard_id")) {
                            res.setUserBoardId(jobj.getString("userboard_id"));
                        }
                        if (jobj.has("item_object_id")) {
                            res.setItemObjectId(jobj.getString("item_object_id"));
                        }
                        if (jobj.has("item_id")) {
                            res.setItemId(jobj.getString("item_id"));
                        }
                        if (jobj.has("feed_sequence")) {
                            res.setFeedSequence(jobj.getLong("feed_sequence"));
                        }
                        res.setItemType(jobj.getString("item_type"));

                        result.addResult(res);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(result);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Both fetches start from the constructor and report only to the log, so nothing here waits
     * for them or sees their failures.
     */
    private void initServices() {
        contactService = new ContactServiceImpl();
        contactService.init(SdkFactory.getClient(), null);
        contactService.retrieveContacts(new Callback<Collection<ContactInfo>>() {
            @Override
            public void onCompleted(Collection<ContactInfo> contacts) {
                Log.i(TAG, "retrieveContacts(), completed.");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "retrieveContacts(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
        teamService = new PublicTeamInteractorImpl();
        teamService.fetchPublicTeams(new Callback<Collection<Contact>>() {
            @Override
            public void onCompleted(Collection<Contact> contacts) {
                Log.i(TAG, "retrieveTeams: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "retrieveTeams(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void search(final SearchCriteria criteria, final Callback<SearchResponse> callback) {
        Log.d(TAG, "search: criteria={}", criteria);
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH");
        req.setRequestId(UUID.randomUUID().toString());
        // The object ID is the current session key rather than a board or item ID.
        req.setObjectId(sdk.getSessionKey());
        // Only the query text of the criteria is sent, so criteria must not be null.
        req.addDataItem("query", criteria.getQuery());

        Log.d(TAG, "search: req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                handleSearchResults(response, callback);
            }
        });
    }

    @Override
    public void searchAggregated(SearchSource searchSrc, final Callback<SearchResponse> callback) {
        Log.d(TAG, "searchAggregated: criteria={}", searchSrc);
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getSessionKey());
        // The search source writes its own data items into the request; this method adds only the
        // type, request ID and session key.
        searchSrc.applyTo(req);

        Log.d(TAG, "searchAggregated: req={}", req);
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                handleSearchResults(response, callback);
            }
        });
    }

    @Override
    public void clearCache(String sequence) {
        Log.d(TAG, "clearCache: criteriaId={}", sequence);
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH_CLEAR_CACHE");
        req.setRequestId(UUID.randomUUID().toString());
        // The sequence identifies an earlier SearchResponse; an empty or null one is left out of
        // the request entirely.
        if (!TextUtils.isEmpty(sequence)) {
            req.addDataItem("sequence", sequence);
        }

        Log.d(TAG, "clearCache: req={}", req);
        // The reply is ignored, so the caller learns nothing about success or failure.
        sdk.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String url) {
                return;
            }
        });
    }

    @Override
    public void cleanup() {
        if (teamService != null) {
            teamService.cleanup();
        }
    }
}
