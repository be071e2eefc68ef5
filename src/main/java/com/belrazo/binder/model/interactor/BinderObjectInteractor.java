package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * Operations on a binder and its items. Each change reports success or failure through the given
 * Callback.
 */
public interface BinderObjectInteractor {
    void updateTime(long time, boolean on, Callback<Void> callback);

    void updateBinder(Binder binder, Callback<Void> callback);

    void retrieveItems(Callback<List<Attachment2>> callback);

    void cleanup();

    void removeById(long id, Callback<Void> callback);

    void addFlag(Assignee item, Callback<Void> callback);

    void retrieveFiles(Callback<List<Feed>> callback);

    void updateDueTime(long time, Callback<Void> callback);

    void init(Binder binder, String id, List<String> members, Callback<Void> callback);

    void create(String name, List<String> members, String description, long time, Callback<Binder> callback);

    void updateEnable(boolean on, Callback<Void> callback);

    void attachListener(BinderTodo binderTodo, ItemChangeListener listener);

    void deleteByItem(Attachment2 item, Callback<Void> callback);

    void moveItems(List<Entity> items, Callback<Void> callback);

    void updatePrivate(String id, boolean privateOn, Callback<Void> callback);

    void updateOrder(int from, int to, Callback<Void> callback);

    void saveByItem(UserBinder item, Callback<Void> callback);

    void removeByKey(String key, Callback<Void> callback);

    void updateEntry(Assignee entries, boolean remove, Callback<Void> callback);

    void updateFavorite(boolean favorite, Callback<Void> callback);

    void updateName(String name, Callback<Void> callback);

    void leave(Callback<Void> callback);

    /**
     * Receives load progress and item and file change notifications for an attached binder object.
     */
    interface ItemChangeListener {
        void onObjectsLoaded(List<Attachment2> items);

        void onObjectsUpdated(List<Attachment2> items);

        void onFilesLoaded(List<Feed> files);

        void onRefreshed();

        void onObjectsRemoved(List<Attachment2> items);

        void onLoadStarted();

        void onFilesUpdated(List<Feed> files);

        void onLoadFinished();

        void onFilesRemoved(List<Feed> files);
    }
}
