/*
 * Presents a binder's member list to a MembersView. setBinderId must run before attachView,
 * because it creates the Subscription that attachView subscribes this presenter to. attachView
 * then reads the current members into the view between showProgress and hideProgress. Later add,
 * update and remove callbacks are forwarded to the view while one is attached. removeItem hands
 * removal to the subscription and reports success or hides progress on error. cleanup releases the
 * subscription and drops the view, after which removals are ignored.
 */
package com.belrazo.mepsdk.chat.group;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.isdk.SdkClient;
import com.belrazo.core.Listener;
import com.belrazo.core.Subscription;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

class MembersPresenter implements IMembersPresenter, Listener<Member> {
    private static final String logTag = "e";
    private MembersView view = null;
    private Subscription loader;
    private String binderId;

    @Override
    public void onDetach() {
    }

    @Override
    public void removeItem(String memberId, String userId) {
        // Without a subscription (before setBinderId or after cleanup) the removal request is
        // silently dropped.
        if (loader != null) {
            loader.removeMember(memberId, userId, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // The view is rechecked because the callback can arrive after cleanup has
                    // cleared it.
                    if (view != null) {
                        view.onRemoveMemberSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Failures are logged and any progress shown for the removal is hidden.
                    Log.e(logTag, "errorCode=" + errorCode + " ,message=" + errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void setBinderId(String binderId) {
        this.binderId = binderId;
        // Each call builds a new Subscription on the shared SdkClient instance for this binder id.
        loader = new Subscription(SdkClient.getInstance(), binderId);
    }

    @Override
    public void onMembersUpdated(Collection<Member> updated) {
        // Callbacks that arrive with no view attached are discarded.
        if (view != null) {
            view.notifyMembersUpdated(updated);
        }
    }

    @Override
    public void onMembersAdded(Collection<Member> added) {
        if (view != null) {
            view.notifyMembersAdded(added);
        }
    }

    @Override
    public void onMembersRemoved(Collection<Member> removed) {
        if (view != null) {
            view.notifyMembersRemoved(removed);
        }
    }

    @Override
    public void attachView(MembersView view) {
        this.view = view;
        this.view.showProgress();

        // The listener is registered before the snapshot is read, so later changes reach the view
        // through the onMembers callbacks.
        loader.subscribe(this);

        List<Member> members = loader.getMembers();
        if (this.view != null) {
            this.view.setMembers(members);
            this.view.hideProgress();
        }
    }

    @Override
    public void cleanup() {
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
        view = null;
    }
}
