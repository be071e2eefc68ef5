/*
 * Declares the operations on a single binder to-do. They cover editing its name, note, due date,
 * reminder, assignee, completion state, favorite flag and editor types. They also manage comments
 * and attached references, copy or delete the to-do, and subscribe to its references and activity
 * feed. One-off results come back through Callback, while ItemChangeListener receives pushed
 * changes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderObjectInteractor {
    /**
     * Due date, note and assignee each have an overload taking a silent flag beside a plain
     * version.
     */
    void setDueDate(long dueTime, boolean silent, Callback<Void> callback);

    void deleteComment(Message2 comment, Callback<Void> callback);

    void subscribeReferences(Callback<List<Attachment2>> callback);

    void cleanup();

    void setReminderMe(long reminderTime, Callback<Void> callback);

    void assignTo(Assignee assignee, Callback<Void> callback);

    void subscribeActivities(Callback<List<Feed>> callback);

    void setDueDate(long dueTime, Callback<Void> callback);

    void updateComment(Message2 comment, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void createComment(String text, List<String> mentionedUserIds, String fileUrl, long duration, Callback<Message2> callback);

    void setCompleted(boolean isComplete, Callback<Void> callback);

    /**
     * Supplies the to-do that the other operations act on and the listener that receives its
     * change events.
     */
    void init(BinderTodo binderTodo, ItemChangeListener listener);

    void deleteReference(Attachment2 attachment, Callback<Void> callback);

    void createReferences(List<Entity> pageFiles, Callback<Void> callback);

    void setNote(String noteText, boolean silent, Callback<Void> callback);

    void setEditorTypes(int editableEditorType, int completableEditorType, Callback<Void> callback);

    void copyTodo(UserBinder destBinder, Callback<Void> callback);

    void setNote(String noteText, Callback<Void> callback);

    void assignTo(Assignee assignee, boolean silent, Callback<Void> callback);

    void setFavorite(boolean isFavorite, Callback<Void> callback);

    void setName(String name, Callback<Void> callback);

    void deleteTodo(Callback<Void> callback);

    /**
     * References and activity feeds each report created, updated and deleted lists. The to-do
     * itself only signals that it was updated, deleted or had its reminder changed.
     */
    interface ItemChangeListener {
        void onReferencesCreated(List<Attachment2> items);

        void onReferencesUpdated(List<Attachment2> items);

        void onActivitiesCreated(List<Feed> files);

        void onTodoReminderUpdated();

        void onReferencesDeleted(List<Attachment2> items);

        void onTodoDeleted();

        void onActivitiesUpdated(List<Feed> files);

        void onTodoUpdated();

        void onActivitiesDeleted(List<Feed> files);
    }
}
