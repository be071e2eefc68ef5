package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.util.SignUtils;
import com.belrazo.util.Log;

/**
 * Completion of the copy/move save. A copy reports immediately, while a move first deletes the original
 * through RefreshAfterMoveCallback.
 */
class CopyTodoCallback implements Callback<Void> {

    /**
     * Package-visible so that RefreshAfterMoveCallback can still reach the presenter and the
     * target binder after the original is deleted.
     */
    final TodoPresenter presenter;
    final UserBinder binder;

    CopyTodoCallback(TodoPresenter presenter, UserBinder targetBinder) {
        this.presenter = presenter;
        this.binder = targetBinder;
    }

    @Override
    public void onCompleted(Void response) {
        Log.i(TodoPresenter.TAG, "copyTodo: success");
        // isMove is read at completion rather than when the copy started, so it follows the most
        // recent copyOrMoveTo call.
        if (presenter.isMove) {
            Callback<Void> callback = new RefreshAfterMoveCallback(this);
            presenter.interactor.deleteTodo(callback);
        } else {
            SignUtils.onCopied(presenter.session.getCurrentBinder(), binder, (BinderTodo)presenter.baseObject);
            presenter.hideProgress();
            if (presenter.view != null) {
                presenter.view.onTodoCopied();
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoPresenter.TAG, "copyTodo: errorCode = {}, message = {}", errorCode, message);
        // A failed copy never reaches the delete step, so a move that fails leaves the original in
        // place.
        presenter.hideProgress();
        presenter.showErrorMessage(message);
    }
}
