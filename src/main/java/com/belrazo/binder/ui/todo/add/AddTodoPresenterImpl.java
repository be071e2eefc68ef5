/*
 * Backs the add-to-do screen. attachView starts loading the binder; its listener turns the members
 * into SignerInfo entries, shows them and refreshes the view, and records whether the load worked,
 * which isValid reports. createTodo makes the to-do through one interactor, releases it, then
 * hands the new to-do to setDetails, which runs each given detail through a second interactor one
 * call at a time and closes the screen after the last. Any error logs and hides progress, and the
 * screen stays open.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.SignerInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderObjectInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.TodoInteractor;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a to-do to a binder: the to-do is created with its title, description, mentions and
 * controls, then given its flag, due date, reminder and assignee; the screen closes when all are
 * set. The binder's members are loaded for the mentions first.
 */
public class AddTodoPresenterImpl extends BasePresenter<AddTodoView, UserBinder> implements AddTodoPresenter {
    private static final String TAG = "AddTodo";
    /**
     * Set by initialize; without it attachView loads nothing and createTodo cannot build its
     * binder.
     */
    private UserBinder userBinder;
    private BinderInteractor binderInteractor;
    /**
     * False until a binder load reports success, so isValid refuses a to-do before the members are
     * known.
     */
    private boolean loaded;

    @Override
    public void initialize(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    @Override
    public void attachView(AddTodoView view) {
        super.attachView(view);
        if (userBinder == null) return;
        // A new interactor on each attach; cleanup releases the one held last.
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.setListener(new BinderInteractor.SignatureUpdateListener() {
            @Override
            public void onBinderLoaded(boolean success) {
                // Stored before the view check, so isValid reflects the load even when it finishes
                // after detach.
                loaded = success;
                if (AddTodoPresenterImpl.this.view == null) return;
                List<SignerInfo> members = new ArrayList<>();
                for (Actor actor : binderInteractor.getMembers()) {
                    // Only the object id and id are copied into each member entry.
                    SignerInfo member = new SignerInfo();
                    member.setObjectId(actor.getObjectId());
                    member.setId(actor.getId());
                    members.add(member);
                }
                AddTodoPresenterImpl.this.view.showMembers(members);
                // Teams are always shown as an empty list.
                AddTodoPresenterImpl.this.view.showTeams(new ArrayList<Actor>());
                AddTodoPresenterImpl.this.view.refresh();
            }
        });
        binderInteractor.loadBinder(userBinder, null);
    }

    @Override
    public boolean isValid() {
        return loaded;
    }

    @Override
    public void createTodo(String title, String des, final boolean important, final long dueDate, final Assignee assignee,
                           final long remindDate, List<String> mentionedUserIds, int editableType, int completableType) {
        if (view != null) view.showProgress();
        // Only the board id is taken from the user binder.
        BinderInfo binder = new BinderInfo(userBinder.getBoardId());
        // A creation-only interactor, released in both callbacks before the next step runs.
        final TodoInteractor board = new TodoInteractorImpl2();
        board.init(binder, null);
        board.createTodo(title, des, mentionedUserIds, editableType, completableType, new Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo todo) {
                board.cleanup();
                setDetails(todo, important, dueDate, assignee, remindDate);
            }

            @Override
            public void onError(int errorCode, String message) {
                board.cleanup();
                failed(errorCode, message);
            }
        });
    }

    /** Sets each detail that was given, one after the other, then closes the screen. */
    private void setDetails(BinderTodo todo, boolean important, long dueDate, Assignee assignee, long remindDate) {
        // A second interactor bound to the new to-do, released when the chain ends either way.
        final BinderObjectInteractor interactor = new TodoInteractorImpl();
        interactor.init(todo, null);
        final List<Runnable> steps = new ArrayList<>();
        // Runs the queue one call at a time: with a star and an assignee, the queue is star then
        // assign; the call below runs star, its completion runs assign, and the next completion
        // finds the queue empty and closes.
        final Callback<Void> next = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (steps.isEmpty()) {
                    interactor.cleanup();
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                } else {
                    // Steps are removed as they run, so each runs once and the empty check ends
                    // the chain.
                    steps.remove(0).run();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // The remaining steps are dropped: the to-do exists but may miss later details,
                // and the screen stays open.
                interactor.cleanup();
                failed(errorCode, message);
            }
        };
        // Fixed order: star, due date, reminder, assignee. A due or reminder date of 0 or less is
        // skipped.
        if (important) steps.add(() -> interactor.setFavorite(true, next));
        if (dueDate > 0) steps.add(() -> interactor.setDueDate(dueDate, next));
        if (remindDate > 0) steps.add(() -> interactor.setReminderMe(remindDate, next));
        if (assignee != null) steps.add(() -> interactor.assignTo(assignee, next));
        // Starts the chain; with no details given it closes the screen at once.
        next.onCompleted(null);
    }

    /**
     * Shared by both stages; it logs and hides progress only, leaving the screen open.
     */
    private void failed(int errorCode, String message) {
        Log.e(TAG, "createTodo failed: {} {}", errorCode, message);
        if (view != null) view.hideProgress();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Null when attachView ran without a user binder.
        if (binderInteractor != null) binderInteractor.cleanup();
    }
}
