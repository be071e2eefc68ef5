package com.belrazo.binder.ui.todo.board;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderObjectInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.util.Log;

/**
 * The to-do board's presenter with no binder to load (the list shown read-only): it completes and
 * stars single to-dos and opens them in the view. TodoListPresenterImpl adds the binder's list.
 */
class BasePresenter implements TodoListPresenter {
    private static final String TAG = "TodoBoard";
    /**
     * Stored by attachView and cleared by detachView and cleanup; every use checks for null first.
     */
    protected BaseView view;

    /**
     * Does nothing here; initialize calls it with the user binder it received.
     */
    public void initWithUserBinder(UserBinder userBinder) {
    }

    @Override
    public void initialize(UserBinder data) {
        initWithUserBinder(data);
    }

    @Override
    public void attachView(TodoListView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    /** The interactor for one to-do; a new one for each change. */
    BinderObjectInteractor createTodoInteractor() {
        return new TodoInteractorImpl();
    }

    /**
     * A to-do of another kind is rebuilt as a BinderTodo carrying only its object id and id.
     */
    private BinderObjectInteractor interactorFor(Todo todo) {
        BinderTodo binderTodo;
        if (todo instanceof BinderTodo) {
            binderTodo = (BinderTodo) todo;
        } else {
            binderTodo = new BinderTodo();
            binderTodo.setObjectId(todo.getObjectId());
            binderTodo.setId(todo.getId());
        }
        BinderObjectInteractor interactor = createTodoInteractor();
        interactor.init(binderTodo, null);
        return interactor;
    }

    /**
     * Releases the interactor on success and on failure; a failure is also logged through
     * showError.
     */
    private Callback<Void> release(final BinderObjectInteractor interactor) {
        return new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                interactor.cleanup();
                showError(message);
            }
        };
    }

    @Override
    public void setTodoCompleted(Todo todo, boolean completed) {
        BinderObjectInteractor interactor = interactorFor(todo);
        // One interactor per change, released by the returned callback.
        interactor.setCompleted(completed, release(interactor));
    }

    @Override
    public void setTodoPriority(Todo todo, boolean priority) {
        BinderObjectInteractor interactor = interactorFor(todo);
        interactor.setFavorite(priority, release(interactor));
    }

    @Override
    public void openTodo(Todo todo) {
        if (view != null) ((TodoListView) view).openTodoEditor(todo);
    }

    /**
     * Does nothing here: the order is left unchanged.
     */
    @Override
    public void reorderTodo(Todo moveTodo, Todo nextTodo) {
    }

    void showProgress() {
        if (view != null) view.showProgress();
    }

    void hideProgress() {
        if (view != null) view.hideProgress();
    }

    /**
     * Only logs the message; the view shows nothing.
     */
    void showError(String message) {
        Log.e(TAG, "showError: {}", message);
    }
}
