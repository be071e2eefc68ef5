/*
 * Contract for the add-to-do screen. createTodo receives every field the screen collected, and
 * isValid combines with a non-blank title to decide whether Add is enabled.
 */
package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface AddTodoPresenter extends Presenter<AddTodoView, UserBinder> {
    void createTodo(String title,
                    String des,
                    boolean important,
                    long dueDate,
                    Assignee assignee,
                    long remindDate,
                    List<String> mentionedUserIds,
                    int editableType,
                    int completableType);

    boolean isValid();
}
