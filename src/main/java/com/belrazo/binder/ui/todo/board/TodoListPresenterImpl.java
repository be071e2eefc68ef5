package com.belrazo.binder.ui.todo.board;

import android.os.Bundle;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderObjectInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.TodoInteractor;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TodoListPresenterImpl extends BasePresenter implements TodoListPresenter, TodoInteractor.TodoListener {
    private static final String TAG = "e";
    private UserBinder userBinder;
    private BinderInteractor todoUpdateInteractor;
    private TodoInteractor todoListInteractor;

    @Override
    public void openTodo(Todo todo) {
        ChatControllerImpl chatController = (ChatControllerImpl) (ActionListenerManager.getInstance()).getObject(this.userBinder.getBoardId(), "ChatController");
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            SubscribeEvent event = new SubscribeEvent(108);
            event.setTodo(todo);
            Bundle bundle = new Bundle();
            bundle.putInt("arg_start_from_tag", 2);
            event.setExtras(bundle);
            EventBus.getDefault().post(event);
            if (this.view != null) {
                ((TodoListView) this.view).openTodoEditor(todo);
            }
        }
    }

    @Override
    public void onTodosAdded(List<Todo> todoList) {
        Log.i(TAG, "onTodoListCreated called with: todoList = {}", todoList);
        if (view != null) {
            ((TodoListView) view).onTodosCreated(todoList);
        }
    }


    @Override
    public void onTodosUpdated(List<Todo> todoList) {
        Log.i(TAG, "onTodoListUpdated called with: todoList = {}", todoList);
        if (view != null) {
            ((TodoListView) view).onTodosUpdated(todoList);
        }
    }

    public boolean isUserBinderNull() {
        // The view receives this value as its empty-state flag in onEmptyStateChanged.
        return PermissionUtil.isNull(userBinder);
    }

    @Override
    public void cleanup() {
        // The view is cleared first so that late interactor callbacks stop reaching the fragment.
        // The interactors are set to null so that reloadTodos becomes a no-op and a second cleanup
        // releases nothing twice.
        view = null;
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        if (todoUpdateInteractor != null) {
            todoUpdateInteractor.cleanup();
            todoUpdateInteractor = null;
        }
    }

    @Override
    public void initWithUserBinder(UserBinder userBinder) {
        this.userBinder = userBinder;
        // The list interactor comes from createListInteractor, and the update interactor is always
        // a BinderInteractorImpl.
        todoListInteractor = createListInteractor();
        todoUpdateInteractor = new BinderInteractorImpl();
    }

    @Override
    BinderObjectInteractor createTodoInteractor() {
        return new TodoInteractorImpl();
    }

    /**
     * Requires initWithUserBinder to have run, since both the binder and the interactors are used
     * without null checks.
     */
    @Override
    public void attachView(final TodoListView view) {
        this.view = view;
        BinderInfo mBinder = new BinderInfo();
        mBinder.setBinderId(this.userBinder.getBoardId());
        todoListInteractor.init(mBinder, this);
        showProgress();
        // On success the full list goes to onTodosLoaded; on error progress is hidden and only the
        // message is shown, so no list is delivered.
        todoListInteractor.getTodoList(new Callback<List<Todo>>() {
            @Override
            public void onCompleted(List<Todo> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                if (TodoListPresenterImpl.this.view != null) {
                    ((TodoListView) TodoListPresenterImpl.this.view).onTodosLoaded(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", Integer.valueOf(errorCode), message);
                hideProgress();

                showError(message);
            }
        });
        // Both actor updates and a finished binder update report the empty state to the view.
        // After a finished update, the completion callback is cleared.
        todoUpdateInteractor.setSignatureUpdateListener(new BinderInteractor.SignatureUpdateListener() {
            @Override
            public void onActorsUpdated(List<Actor> actors) {
                if (TodoListPresenterImpl.this.view != null) {
                    ((TodoListView) TodoListPresenterImpl.this.view).onEmptyStateChanged(TodoListPresenterImpl.this.isUserBinderNull());
                }
            }

            @Override
            public void onUpdateFinished(boolean success) {
                if (TodoListPresenterImpl.this.view != null) {
                    ((TodoListView) TodoListPresenterImpl.this.view).onEmptyStateChanged(TodoListPresenterImpl.this.isUserBinderNull());
                }
                if (todoUpdateInteractor != null) {
                    todoUpdateInteractor.setCompletionCallback(null);
                }
            }
        });
        todoUpdateInteractor.loadBinder(this.userBinder, null);
    }

    @Override
    public void onTodosDeleted(List<Todo> todoList) {
        Log.i(TAG, "onTodoListDeleted called with: todoList = {}", todoList);
        if (view != null) {
            ((TodoListView) view).onTodosDeleted(todoList);
        }
    }

    @Override
    public void reorderTodo(Todo moveTodo, Todo nextTodo) {
        Log.i(TAG, "reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);
        // Success is only logged; on failure the error is shown and the list is reloaded.
        todoListInteractor.moveTodo(moveTodo, nextTodo, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(message);
                // Reloading replaces the view's whole list through onTodosLoaded, discarding the
                // row order the view already moved locally.
                reloadTodos();
            }
        });
    }

    /**
     * Reloading is skipped once the view is detached or the presenter is cleaned up, and a failed
     * reload is only logged.
     */
    private void reloadTodos() {
        if (view == null || todoListInteractor == null) {
            return;
        }
        todoListInteractor.getTodoList(new Callback<List<Todo>>() {
            @Override
            public void onCompleted(List<Todo> response) {
                if (TodoListPresenterImpl.this.view != null) {
                    ((TodoListView) TodoListPresenterImpl.this.view).onTodosLoaded(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "reloadTodos onError: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * This method is package-private, so the list interactor can be swapped by overriding it.
     */
    TodoInteractor createListInteractor() {
        return new TodoInteractorImpl2();
    }
}
