/*
 * Wraps an ACD channel interactor behind the repository interface. The interactor is created on
 * first use, getList turns its asynchronous load into a blocking call, and a change listener is
 * bridged onto the interactor's channel events. cleanup, or passing a null listener, releases the
 * interactor so the next call builds a fresh one.
 */
package com.belrazo.mepsdk.acd;

import com.belrazo.binder.model.entity.AcdChannel;
import com.belrazo.binder.model.interactor.AcdInteractor;
import com.belrazo.binder.model.interactor.AcdInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ACDChannelRepo implements BaseRepo<AcdChannel> {
    /**
     * Created lazily by ensureInteractor and set back to null by cleanup or a null listener;
     * getList and setOnChangedListener call ensureInteractor before touching it.
     */
    private AcdInteractorImpl interactor;

    private void ensureInteractor() {
        if (interactor == null) {
            interactor = InteractorFactory.getInstance().makeACDChannelListInteractor();
        }
    }

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public List<AcdChannel> getList() {
        ensureInteractor();
        // Blocks the caller until either callback fires or 500 ms pass. An error yields an empty
        // list, while a timeout leaves the reference unset, so null is returned.
        final CountDownLatch latch = new CountDownLatch(1);
        AtomicReference result = new AtomicReference();
        interactor.loadChannels(new Callback<List<AcdChannel>>() {
            @Override public void onCompleted(List<AcdChannel> list) {
                result.set(list);
                latch.countDown();
            }

            @Override public void onError(int errorCode, String errorMsg) {
                result.set(new ArrayList<>());
                latch.countDown();
            }
        });
        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption; the method then returns whatever result had been set so far.
            Thread.currentThread().interrupt();
        }
        Log.i("MEPACDChannelRepo", "getList: {}", result.get());
        return (List<AcdChannel>) result.get();
    }

    @Override
    public void setOnChangedListener(final OnRepoChangedListener<AcdChannel> listener) {
        Log.i("MEPACDChannelRepo", "setOnChangedListener: {}", listener);
        ensureInteractor();
        if (listener != null) {
            // Subscription happens before refresh(null), so any change events the refresh produces
            // reach the new listener.
            interactor.subscribeChanges(SessionManager.getInstance().getOrgId(),
                    new AcdInteractor.AcdChannelListener() {
                        @Override public void onACDChannelDeleted(List<AcdChannel> list) {
                            if (listener != null) {
                                listener.onDeleted(list);
                            }
                        }

                        @Override public void onACDChannelCreated(List<AcdChannel> list) {
                            if (listener != null) {
                                listener.onCreated(list);
                            }
                        }

                        @Override public void onACDChannelUpdated(List<AcdChannel> list) {
                            if (listener != null) {
                                listener.onUpdated(list);
                            }
                        }
                    });
            interactor.refresh(null);
        } else {
            // A null listener unsubscribes by releasing the interactor entirely; the next getList
            // or listener call recreates it.
            interactor.cleanup();
            interactor = null;
        }
    }
}
