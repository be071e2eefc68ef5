package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.util.SignUtils;
import com.belrazo.util.Log;

/**
 * Second step of a move, run once the original to-do is deleted. It reaches the presenter and target binder through
 * the copy callback.
 */
class RefreshAfterMoveCallback implements Callback<Void> {
    final CopyTodoCallback copyCallback;

    RefreshAfterMoveCallback(CopyTodoCallback copyCallback) {
        this.copyCallback = copyCallback;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoPresenter.TAG, "onCompleted called with: response = {}", response);
        // The move is reported only after the original is deleted.
        SignUtils.onMoved(copyCallback.presenter.session.getCurrentBinder(), copyCallback.binder, (BinderTodo)copyCallback.presenter.baseObject);
        copyCallback.presenter.hideProgress();
        if (copyCallback.presenter.view != null) {
            copyCallback.presenter.view.refreshComments();
            copyCallback.presenter.view.onTodoMoved();
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoPresenter.TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
        copyCallback.presenter.hideProgress();
        copyCallback.presenter.showErrorMessage(message);
    }
}
