/*
 * Loads a conversation's binder and then fetches one entity from it, reporting the outcome to a
 * single Callback. load() first checks the conversation is known locally: if not, the callback
 * gets onCompleted(null) and no request is made; otherwise this object registers as the
 * interactor's listener and starts loadBinder. Once the binder is reported up to date, fetchEntity
 * queries the entity by id and database id and forwards the result or error. Each binder failure
 * callback forwards to onError, and cleanup releases the interactor when the caller is done.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.core.BelrazoCore;
import com.belrazo.util.Log;

public class BinderEntityLoader extends BinderInteractor.SignatureUpdateListener {
    private static final String TAG = "e1";

    private final BinderInteractor interactor;
    private final String conversationId;
    private final String entityId;
    private final long entityDbId;
    private final Callback<Entity> listener;

    public BinderEntityLoader(
            String conversationId, String entityId, long entityDbId, Callback<Entity> listener) {
        // Each loader creates its own interactor, so cleanup affects only this loader.
        interactor = new BinderInteractorImpl();
        this.conversationId = conversationId;
        this.entityId = entityId;
        this.entityDbId = entityDbId;
        this.listener = listener;
    }



    private void fetchEntity() {
        Log.d(TAG, "fetch...");
        interactor.queryEntity(entityId, entityDbId, new Callback<Entity>() {
            @Override
            public void onCompleted(Entity entity) {
                Log.d(TAG, "fetch entity={}", entity);
                listener.onCompleted(entity);
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "fetch error, code={}, msg={}", code, msg);
                listener.onError(code, msg);
            }
        });

    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {
        Log.d(TAG, "onBinderUpToDateFailed, code={}, msg={}", code, message);
        listener.onError(code, message);
    }

    @Override
    public void onBinderLoadFailed(int code, String message) {
        Log.d(TAG, "onBinderLoadFailed, code={}, msg={}", code, message);
        listener.onError(code, message);
    }

    public void cleanup() {
        Log.d(TAG, "cleanup");
        interactor.cleanup();
    }

    public void load() {
        if (BelrazoCore.getInstance().getConversationProvider().getConversation(conversationId) == null) {
            Log.d(TAG, "Conversation(id={}) not exists", conversationId);
            // A missing conversation is reported as a successful null result, not an error, so
            // callers must handle a null entity.
            listener.onCompleted(null);
        } else {
            Log.d(TAG, "load binder({})...", conversationId);
            interactor.setListener(this);
            interactor.loadBinder(conversationId, null);
        }
    }

    @Override
    public void onBinderLoadError(int code, String message) {
        Log.d(TAG, "onBinderLoadError, code={}, msg={}", code, message);
        listener.onError(code, message);
    }

    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        fetchEntity();
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.d(TAG, "onBinderLoadSuccess, upToData={}", upToDate);
        // When the load succeeds but the binder is not yet up to date, no fetch happens here; it
        // waits for onBinderUpToDate.
        if (upToDate) {
            fetchEntity();
        }
    }
}
