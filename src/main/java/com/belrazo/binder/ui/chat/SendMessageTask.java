/*
 * Answers a postback by sending its text as a message: execute binds a new MessageInteractor to
 * the conversation's binder with no feed listener, logs the postback, and forwards the text with
 * no mentions. On completion and on error alike, done() hides the view's progress.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.MessageInteractor;
import com.belrazo.binder.model.interactor.MessageInteractorImpl;
import com.belrazo.util.Log;

/**
 * Answers a bot's button (a postback): the button's text goes to the conversation as the user's
 * message; the view's progress is hidden when the server answers.
 */
public class SendMessageTask {
    private static final String TAG = "SendMessageTask";
    private final Feed conversation;
    private final String text;
    private final String conversationId;
    private final String value;
    private final String userId;
    private final BaseView view;

    public SendMessageTask(Feed conversation, String text, String conversationId, String value, String userId, BaseView view) {
        this.conversation = conversation;
        this.text = text;
        this.conversationId = conversationId;
        this.value = value;
        this.userId = userId;
        this.view = view;
    }

    /**
     * Each call makes its own interactor, bound to the binder that the conversation feed names.
     */
    public void execute() {
        MessageInteractor interactor = new MessageInteractorImpl();
        interactor.setBinder(new BinderInfo(conversation.getBinderId()), null);
        Log.d(TAG, "postback {} ({}) by {} in {}", value, conversationId, userId, conversation.getId());
        // value, conversationId and userId go only into the log; the server gets just the text.
        interactor.forwardTextMessage(text, null, null, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                done();
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors are only logged; no message is shown to the user.
                Log.e(TAG, "errorCode={}, message={}", errorCode, message);
                done();
            }
        });
    }

    private void done() {
        // A null view is allowed; then nothing is hidden.
        if (view != null) {
            view.hideProgress();
        }
    }
}
