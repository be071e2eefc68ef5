/*
 * Carries out the actions of the text message detail screen: pin and unpin, edit, delete, link
 * preview removal, bot buttons, and forwarding copied text to another binder. It reports results
 * to the TextMessageDetailView. It keeps the flow set by the fragment, and matches feed updates
 * and removals against that flow. It also keeps a Subscription, created in onViewAttached and
 * released in cleanup. Pin requests made before onViewAttached are dropped because the
 * subscription does not exist yet.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MessageInteractor;
import com.belrazo.binder.model.interactor.MessageInteractorImpl;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.ui.chat.SendMessageTask;
import com.belrazo.binder.ui.flow.BaseFlowPresenter;
import com.belrazo.core.Subscription;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TextMessageDetailPresenter extends BaseFlowPresenter<TextMessageDetailView, Message2> {
    static final String TAG = "b";
    /**
     * Set by the fragment through setFlow. Feed events are matched against its id and ignored
     * while it is null.
     */
    private Feed flow;
    /**
     * Created in onViewAttached and unsubscribed in cleanup. togglePin does nothing while it is
     * null.
     */
    private Subscription subscription;

    @Override
    public void onFeedsLoaded(List<Feed> feeds) {

    }

    /**
     * Refreshes the view once for each matching feed, so a batch that lists the flow's id twice
     * refreshes twice.
     */
    @Override
    public void onFeedsUpdated(List<Feed> feeds) {
        if (feeds == null || flow == null) {
            return;
        }
        for (Feed feed : feeds) {
            if (TextUtils.equals(feed.getId(), flow.getId())) {
                if (view != null) {
                    view.refreshFeeds();
                }
            }
        }
    }

    @Override
    public void onFeedsRemoved(List<Feed> feeds) {
        // When the flow's feed is removed, the view is told and its menu is rebuilt.
        if (feeds == null || flow == null) {
            return;
        }
        for (Feed feed : feeds) {
            if (TextUtils.equals(feed.getId(), flow.getId())) {
                if (view != null) {
                    view.onFlowRemoved();
                    view.onMenuInvalidated();
                }
            }
        }
    }

    protected void setFlow(final Feed flow) {
        this.flow = flow;
    }

    public void subscribeFeeds() {
        if (messageInteractor != null) {
            // Subscribes with a null argument. Without an interactor it only logs a warning.
            messageInteractor.subscribe(null);
        } else {
            Log.w(TAG, "subscribeFeeds: no base object!");
        }
    }

    /**
     * pin true creates the pin and false deletes it. Success reports the new state to the view.
     * Errors are only logged, so the menu label stays as it was.
     */
    public void togglePin(String object_id, String cid, boolean pin) {
        if (subscription == null) {
            return;
        }

        if (pin) {
            subscription.createPin(object_id, cid, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.onPinStateChanged(true);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG,
                            "create pin errorCode=" + errorCode + " ,message=" + message);
                }
            });
        } else {
            subscription.deletePin(object_id, cid, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.onPinStateChanged(false);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG,
                            "delete pin errorCode=" + errorCode + " ,message=" + message);
                }
            });
        }
    }

    /** The message's text as its author edited it; the flow's feed changes with it. */
    public void updateMessage(String text) {
        // Without both a base object and an interactor, nothing happens and no progress is shown.
        if (baseObject != null && messageInteractor != null) {
            showProgress();
            messageInteractor.updateMessage(baseObject, text, newCallback(Void.class, TAG));
        }
    }

    public void deleteComment() {
        if (baseObject == null) {
            return;
        }

        if (messageInteractor != null) {
            // Both outcomes are only logged; the view is not called here.
            messageInteractor.deleteMessage(baseObject, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "deleteComment: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    public void deleteUrlPreview() {
        if (baseObject == null) {
            return;
        }

        if (messageInteractor != null) {
            // Both outcomes reach the view. Its failure dialog can call this method again.
            messageInteractor.deleteUrlPreview(baseObject, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.onLinkPreviewRemoved();
                    }
                    Log.i(TAG, "deleteURLPreview: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.onLinkPreviewRemoveFailed();
                    }
                    Log.e(TAG, "deleteURLPreview: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void onTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        // 179 is the action id that the fragment's Copy to entry gives the forward picker. The
        // event's data is the chosen UserBinder, and its arguments carry the data and url_preview
        // keys.
        if (event.getType() == 179) {
            UserBinder binder = (UserBinder) event.getData();
            Bundle extra = event.getArguments();
            String data = null;
            String urlPreview = "";
            if (extra != null) {
                data = extra.getString("data");
                urlPreview = extra.getString("url_preview");
            }
            // Nothing is forwarded when the text is empty or the event has no arguments.
            if (TextUtils.isEmpty(data)) {
                return;
            }

            Log.d(TAG, "chat copy \"{}\" to binder {}:", data, binder.getName());
            // A new binder and message interactor pair is built for the target binder, separate
            // from this presenter's own message interactor.
            BinderInfo binderInfo = new BinderInfo();
            binderInfo.setBinderId(binder.getBoardId());
            BinderInteractor binderInteractor = new BinderInteractorImpl();
            binderInteractor.setListener(null);
            binderInteractor.loadBinder(binder.getBoardId(), null);
            MessageInteractor messageInteractor = new MessageInteractorImpl();
            messageInteractor.setBinder(binderInfo, null);
            showProgress();
            messageInteractor.forwardTextMessage(data, null, urlPreview, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
            // Runs right after forwardTextMessage is started, without waiting for its callback.
            binderInteractor.cleanup();
        }
    }

    @Override
    public void onViewAttached(boolean created) {
        super.onViewAttached(created);
        // Builds the subscription that togglePin uses, scoped to the base object's binder id.
        subscription = new Subscription(SdkFactory.getClient(), baseObject.getBinderId());
    }

    @Override
    public void cleanup() {
        // Unsubscribes before the base cleanup, then drops the flow so later feed events are
        // ignored.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.cleanup();
        this.flow = null;
    }

    public void sendChatMessage(Feed conversation, String text, String conversationId, String value, String user) {
        // Shows progress, then runs a SendMessageTask that is handed the view.
        showProgress();
        (new SendMessageTask(conversation, text, conversationId, value, user, view)).execute();
    }

    public void linkBotAccount(Feed conversation) {
        // Progress is hidden on either outcome. On success the view receives the returned uri
        // through onBotAccountLinked.
        showProgress();
        if (messageInteractor != null) {
            messageInteractor.linkBotAccount(conversation, new Callback<String>() {
                @Override
                public void onCompleted(String uri) {
                    hideProgress();
                    if (view != null) {
                        view.onBotAccountLinked(uri);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }
}
