/*
 * Declares the contract for reading and changing binder content: binders, pages, files, comments,
 * page roles, contacts and group users. Each method that takes a Callback returns void, so its
 * result or failure reaches the caller only through that Callback, typed to what the operation
 * yields. A BinderContentListener handed to attachListener receives changes as lists of pages and
 * files, grouped by kind.
 */
package com.belrazo.binder.model.interactor;

import java.util.List;

import org.json.JSONArray;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureElement;

public interface BinderContentInteractor {
    /**
     * Page changes arrive as Page2 lists and file changes as Attachment lists, each split into
     * added, updated and deleted. The other three calls signal a load starting, a refresh and a
     * clear.
     */
    interface BinderContentListener {
        void onLoadStarted();
        void onRefresh();
        void onCleared();
        void onPagesAdded(List<Page2> pages);
        void onPagesUpdated(List<Page2> pages);
        void onPagesDeleted(List<Page2> pages);
        void onFilesAdded(List<Attachment> attachments);
        void onFilesUpdated(List<Attachment> attachments);
        void onFilesDeleted(List<Attachment> attachments);
    }

    void cleanup();
    void release();

    void syncBinders(final Callback<Void> callback);
    void fetchBinderById(String binderId, final Callback<Binder3> callback);
    void fetchBinderDetail(Assignee assignee, final Callback<Binder3> callback);
    void fetchPages(final Callback<List<Page2>> callback);
    void fetchFiles(final Callback<List<Attachment>> callback);
    /**
     * Takes a Page, while the listener it registers reports Page2 lists.
     */
    void attachListener(Page page, BinderContentListener listener);

    void updatePageRoles(Page2 page, String timeZone, List<String> ids, List<String> roles, final Callback<Void> callback);
    void updateContact(SignatureElement e, String businessCardId, String oldName, String formatName, final Callback<Void> callback);
    void addGroupUser(SignatureElement e, String id, String email, String message, boolean isPublic, final Callback<Void> callback);
    void updateGroupUser(SignatureElement e, String id, String email, String authUserId, final Callback<Void> callback);
    void createBinderFromJson(JSONArray jsonArray,final Callback<Binder3> callback);
    void refreshAll(final Callback<Void> callback);

    /**
     * The Callback is not the last argument here; isBulkImport follows it, as retrieval does in
     * getPageByIndex, so the two must not be swapped when calling.
     */
    void createBinderItem(String type, int attachmentPageOnly,List<String> ids, List<String> formatNames, final Callback<Page2> callback, boolean isBulkImport);
    void assignDocument(Message2 content, String timeZone, List<String> ids, final Callback<Void> callback);
    /**
     * Paged by start and limit and sorted by orderBy, yet it yields a single Attachment rather
     * than a list.
     */
    void fetchComments( int start, int limit, String orderBy, String binderId, long atTime, List<String> pageViewsIds, final Callback<Attachment> callback);
    void deleteDocument(Message2 content, final Callback<Void> callback);
    void uploadDocument(String type, List<String> ids, String timeZone, long order, final Callback<Message2> callback);
    void deleteBinder(String binderId, final Callback<Void> callback);
    void loadPage(final String binderId, int excludedTotalCount, final Callback<Page2> callback);
    /**
     * Looks a page up by its position in the binder given by binderId, not by an id.
     */
    void getPageByIndex(String binderId, int index, final Callback<Page2> callback, boolean retrieval);
    void linkBinder(Page2 wb, final Assignee Assignee, final Callback<Void> callback);
    void updateBinder(Binder3 binder, final Callback<Void> callback);
    void updateBinderInfo(Binder3 binder, String extraTextContent, String name, String notes, int mask, final Callback<Void> callback);

    /**
     * Three delete calls take different keys: a time value here, an index in deleteBinderAt and a
     * Page2 in deleteBinderItem.
     */
    void deleteById(long atTime, final Callback<Void> callback);
    void removePage(Page2 wb, final Callback<Void> callback);
    void deleteBinderAt(int atIndex, final Callback<Void> callback);
    void deleteBinderItem(Page2 item, final Callback<Void> callback);
    void setReadOnly(String binderId, boolean isGuestReadOnly, final Callback<Void> callback);
    /**
     * fromIndex and toIndex are positions, passed together with the time zone and ids that other
     * write calls here also take.
     */
    void moveItem(Message2 message, int fromIndex, int toIndex, String timeZone, List<String> ids, final Callback<Void> callback);
    void copyBinderItem(final Page2 item, String timeZone, List<String> ids, List<String> formatNames, final Callback<Page2> callback);
    void addDocumentAttachment(String extraTextContent, List<String> ids, String name, long id, final Message2 message, final Callback<Message2> callback);
    void removeMembers(List<Page2> pages, final Callback<Void> callback);
}
