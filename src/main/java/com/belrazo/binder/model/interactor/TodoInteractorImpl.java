package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.core.util.FileUtil;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.TeamAssignee;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Todo interaction implementation.
 * <p>
 * no pagination
 */
public class TodoInteractorImpl implements BinderObjectInteractor {
    private static final String TAG = TodoInteractorImpl.class.getSimpleName();

    private com.belrazo.binder.model.entity.BinderTodo todo;
    private ItemChangeListener listener;
    /**
     * Taken from SdkFactory once at construction and used for every request and subscription.
     * createComment separately asks the factory for the client again to find the data directory.
     */
    private SdkClient client;

    private String subscriptionId;
    private String todoSubscriptionId;
    /**
     * The activities and references ids follow the same rule. Each subscribe call first removes
     * the handler under the old id, then draws a new random id.
     */
    private String activitiesSubscriptionId;
    private String referencesSubscriptionId;

    /**
     * The three maps are keyed by item id. Activities and references reuse the same instance for
     * an id across the initial list and later update and delete batches, and an entry stays until
     * a DELETE push removes it.
     */
    private Map<String, com.belrazo.binder.model.entity.Message2> comments;
    private Map<String, com.belrazo.binder.model.entity.Feed> activities;
    private Map<String, com.belrazo.binder.model.entity.Attachment2> references;

    public TodoInteractorImpl() {
        client = SdkFactory.getClient();
        comments = new HashMap<>();
        activities = new HashMap<>();
        references = new HashMap<>();
    }

    /**
     * API for adding a new comment.
     *
     * @param text     : The text comment
     * @param fileUrl  : The path of the file in local file system. When empty, a text comment is created.
     * @param duration : A duration if the file type is audio/video
     * @param l        : A Callback for whether the action succeeded or not
     */
    @Override
    public void createComment(String text, List<String> mentionedUserIds, String fileUrl, long duration, final Callback<com.belrazo.binder.model.entity.Message2> l) {
        // The operation is chosen by whether a file is given. For example, fileUrl "" with text
        // "hi" sends CREATE_TODO_COMMENT carrying only text, while a file path with empty text
        // sends UPLOAD_TODO_COMMENT with path and duration and no text.
        String operation = StringUtils.isEmpty(fileUrl) ? "CREATE_TODO_COMMENT" : "UPLOAD_TODO_COMMENT";
        JsonRequest req = new JsonRequest(operation);
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // With a file, the text may be empty. Without one, the text is required, and the exception
        // is thrown before anything is sent, so the callback never runs.
        if (StringUtils.isNotEmpty(fileUrl)) {
            // The given path is resolved against the client's data directory, and the absolute
            // path of the result is what the request carries.
            req.addDataItem("path", FileUtil.getLocalFile(fileUrl, SdkFactory.getClient().getDataDirectory()).getAbsolutePath());
            req.addDataItem("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        // Text is attached whenever present, so an upload can carry both a file and text.
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        // Null and an empty list both leave the field out of the request.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.d(TAG, "createComment(), req={}", req);
        client.sendRequest(req, new SdkClient.ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    com.belrazo.binder.model.entity.Message2 comment = null;
                    JsonResponseData ct = response.getData();
                    if (ct != null) {
                        String itemId = ct.getString("item_id");
                        comment = new com.belrazo.binder.model.entity.Message2();
                        comment.setId(itemId);
                        comment.setObjectId(todo.getObjectId());
                    }
                    // A null callback is allowed in every method here; the outcome is then simply
                    // dropped.
                    if (l != null) {
                        l.onCompleted(comment);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * API for updating an existing comment's text.
     *
     * @param comment : The comment to update
     * @param text    : The text comment
     * @param l       : A Callback for whether the action succeeded or not
     */
    @Override
    public void updateComment(com.belrazo.binder.model.entity.Message2 comment, String text, List<String> mentionedUserIds, final Callback<Void> l) {
        // Invalid input is only logged. The method returns without calling the callback, so a
        // caller waiting on l gets no signal.
        if (comment == null) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(text)) {
            Log.w(TAG, "<text> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(todo.getObjectId());
        // The text replaces the comment's text. Mentions are added only when non-empty, as in
        // createComment.
        req.addDataItem("text", text);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // Every update sent from here is flagged as modified.
        req.addDataItem("is_modified", Boolean.TRUE);
        Log.d(TAG, "updateComment(), req={}", req);
        client.sendRequest(req, new SdkClient.ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Completion waits for the server's reply; the callback gets null because nothing
                // is returned to the caller.
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * API for deleting a comment.
     *
     * @param comment : The comment which to delete
     * @param l       : A Callback for whether the action succeeded or not
     */
    @Override
    public void deleteComment(com.belrazo.binder.model.entity.Message2 comment, final Callback<Void> l) {
        // As in updateComment, a null comment returns without calling the callback.
        if (comment == null) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("comment_id", comment.getId());
        Log.d(TAG, "deleteComment(), req={}", req);
        client.sendRequest(req, new SdkClient.ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Sets the due date for a todo
     *
     * @param dueTime
     */
    @Override
    public void setDueDate(long dueTime, Callback<Void> l) {
        // Delegates with silent false, so supress_feed is sent as false.
        setDueDate(dueTime, false, l);
    }

    @Override
    public void setDueDate(long dueTime, boolean silent, final Callback<Void> l) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("due_time", dueTime);
        // The silent flag is sent as the supress_feed request parameter, not as a data item, under
        // that exact key.
        req.addParam("supress_feed", silent);
        Log.d(TAG, "setDueDate(), req={}", req);
        // The handler reports only failures. Success is reported right after sendRequest when
        // isQueued is true, before any reply arrives. A reply that is not a success still reaches
        // onError, so the caller can get onCompleted followed by onError. When isQueued is false,
        // this method calls neither callback itself.
        boolean enqueued = client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() != JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        }).isQueued();
        if (enqueued) {
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }

    /**
     * Sets the note of a todo
     *
     * @param noteText
     */
    @Override
    public void setNote(String noteText, Callback<Void> l) {
        // Delegates with silent false, so supress_feed is sent as false.
        setNote(noteText, false, l);
    }

    @Override
    public void setNote(String noteText, boolean silent, final Callback<Void> l) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // The note is sent as given, with no empty check, unlike setName.
        req.addDataItem("note", noteText);
        req.addParam("supress_feed", silent);
        // Uses the same pattern as setDueDate: onCompleted when the request is queued, and onError
        // only from a failed reply.
        boolean enqueued = client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() != JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        }).isQueued();
        if (enqueued) {
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }

    /**
     * Mark the todo complete
     *
     * @param isComplete true to complete the todo. false to undo.
     * @param l          :Listener of the request
     */
    @Override
    public void setCompleted(final boolean isComplete, final Callback<Void> l) {
        // This UPDATE_TODO request sends no supress_feed parameter.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("is_complete", isComplete);
        // Unlike the setters that report success on queueing, this one waits for the server's
        // reply before calling onCompleted.
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                    EventBus.getDefault().post(BinderEvent.create(todo.getObjectId(),
                            isComplete ? 514 : 513,
                            todo.getTodoObject()));
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void assignTo(Assignee assignee, Callback<Void> l) {
        // Delegates with silent false.
        assignTo(assignee, false, l);
    }

    /**
     * Assign to a user or clear the assignee.
     *
     * @param assignee the new assignee, or null to clear the assignment.
     * @param silent   true to suppress the feed.
     * @param l        Listener of the request
     */
    @Override
    public void assignTo(Assignee assignee, boolean silent, final Callback<Void> l) {
        JsonRequest req = new JsonRequest("ASSIGN_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // With a null assignee, no assignee fields are sent. A TeamAssignee adds team_id on top of
        // the user and item ids.
        if (assignee != null) {
            req.addDataItem("assignee_user_id", assignee.getUserId());
            req.addDataItem("assignee_item_id", assignee.getId());
            if (assignee instanceof TeamAssignee) {
                req.addDataItem("team_id", ((TeamAssignee) assignee).getTeamId());
            }
        }
        // As with setDueDate, silent goes out as the supress_feed parameter.
        req.addParam("supress_feed", silent);
        Log.d(TAG, "assignTo(), req={}", req);
        // Success is reported on queueing, and failure later from the reply, as in setDueDate.
        boolean enqueued = client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() != JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        }).isQueued();
        if (enqueued) {
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }


    /**
     * Request to delete a file attached for this todo.
     *
     * @param attachment the file to be deleted.
     * @param l          Listener of the request
     */
    @Override
    public void deleteReference(com.belrazo.binder.model.entity.Attachment2 attachment, final Callback<Void> l) {
        // The attachment must be non-null, since its id is read without a check.
        JsonRequest req = new JsonRequest("TODO_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_references", new String[]{attachment.getId()});
        Log.d(TAG, "deleteReference(), req={}", req);
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The callback fires only after the server replies. The local references cache
                // changes only when a DELETE push for this id arrives through the references
                // subscription.
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Add several files or pages into a todo as attachments
     *
     * @param pageFiles pages or files to be added.
     * @param l         Listener of the request
     */
    @Override
    public void createReferences(List<Entity> pageFiles, final Callback<Void> l) {
        // A null or empty list is only logged, and the callback is not called.
        if (pageFiles == null || pageFiles.isEmpty()) {
            Log.w(TAG, "createReferences(), no pages or files!");
            return;
        }

        List<String> pages = new ArrayList<>();
        List<String> files = new ArrayList<>();
        // Entities are sorted by runtime type, and anything that is neither File2 nor Page is
        // dropped. For [File2 f1, Page p1, Page p2] the request carries files [f1] and pages [p1,
        // p2]. If every entity is dropped, the request still goes out with neither field.
        for (Entity item : pageFiles) {
            if (com.belrazo.binder.model.entity.File2.class.isInstance(item)) {
                files.add(item.getId());
            } else if (com.belrazo.binder.model.entity.Page.class.isInstance(item)) {
                pages.add(item.getId());
            }
        }

        JsonRequest req = new JsonRequest("TODO_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        // Empty lists are left out rather than sent empty.
        if (!files.isEmpty()) {
            req.addDataItem("files", files);
        }
        if (!pages.isEmpty()) {
            req.addDataItem("pages", pages);
        }
        // Completion waits for the server's reply.
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Request to copy a todo to another board.
     *
     * @param destBinder the destination binder.
     * @param l          Listener of the request
     */
    @Override
    public void copyTodo(UserBinder destBinder, final Callback<Void> l) {
        // A null destination is only logged, and the callback is not called.
        if (destBinder == null) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_id", todo.getId());
        req.addDataItem("to_board_id", destBinder.getBoardId());
        Log.d(TAG, "copyTodo(), req={}", req);
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });

    }

    /**
     * Sets the Todo's name
     *
     * @param name
     */
    @Override
    public void setName(String name, final Callback<Void> l) {
        // TextUtils.isEmpty rejects both null and "". The exception reaches the caller at once,
        // before any request is built.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("name", name);
        // Success is reported on queueing, and a later failed reply still calls onError, as in
        // setDueDate.
        boolean enqueued = client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() != JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        }).isQueued();
        if (enqueued) {
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }

    /**
     * Change the todo's favorite property.
     *
     * @param isFavorite true to favorite this todo, false to not.
     */
    @Override
    public void setFavorite(boolean isFavorite, final Callback<Void> l) {
        // Only is_favorite is sent; no supress_feed parameter is added here.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("is_favorite", isFavorite);
        // Uses the same queue-time success as setName.
        boolean enqueued = client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() != JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        }).isQueued();
        if (enqueued) {
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }

    /**
     * Sets the todo's editable editor type and completable editor type.
     *
     * @param editableEditorType
     * @param completableEditorType
     */
    @Override
    public void setEditorTypes(int editableEditorType, int completableEditorType,
                  final Callback<Void> l) {
        // Both editor types go in one request, so they change together or not at all from this
        // call.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("editable_editor_type", editableEditorType);
        req.addDataItem("completable_editor_type", completableEditorType);
        // Completion waits for the server's reply.
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Request to set a reminder for this todo.
     *
     * @param reminderTime the reminder time to set.
     * @param l            Listener of the request
     */
    @Override
    public void setReminderMe(long reminderTime, final Callback<Void> l) {
        // The reminder uses its own operation rather than UPDATE_TODO, and sends only
        // reminder_time.
        JsonRequest req = new JsonRequest("TODO_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("reminder_time", reminderTime);
        Log.d(TAG, "setReminderMe(), req={}", req);
        // Success is reported on queueing, and failure later from the reply, as in setDueDate.
        boolean enqueued = client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() != JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        }).isQueued();
        if (enqueued) {
            if (l != null) {
                l.onCompleted(null);
            }
        }
    }

    /**
     * Delete the todo
     *
     * @param l : Listener of the request
     */
    @Override
    public void deleteTodo(final Callback<Void> l) {
        JsonRequest req = new JsonRequest("DELETE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_id", todo.getId());
        Log.d(TAG, "deleteTodo(), req={}", req);
        // Completion waits for the server's reply. The subscriptions stay registered until cleanup
        // is called.
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    if (l != null) {
                        l.onCompleted(null);
                    }
                } else {
                    if (l != null) {
                        l.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void init(com.belrazo.binder.model.entity.BinderTodo binderTodo, ItemChangeListener itemChangeListener) {
        // Both values are stored even when null.
        this.todo = binderTodo;
        this.listener = itemChangeListener;
        if (todo != null && itemChangeListener != null) {
            subscribeBoardTodo();
        }
    }

    @Override
    public void subscribeActivities(final Callback<List<com.belrazo.binder.model.entity.Feed>> l) {
        // Removing any earlier handler first keeps one activities subscription per interactor,
        // even when this is called repeatedly.
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        activitiesSubscriptionId = UUID.randomUUID().toString();
        // The handler is registered under the new id before the request goes out. The request then
        // carries that same id as its request id and has no per-request handler, so both the first
        // reply and later pushes are handled here.
        client.addSubscription(activitiesSubscriptionId, new SdkClient.SubscriptionHandler() {

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                handleActivitiesUpdate(response);
            }

            @Override
            public void onResponse(JsonResponse response, String responseId) {
                handleActivitiesResponse(response, l);
            }
        });
        req.setRequestId(activitiesSubscriptionId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_activities");
        Log.d(TAG, "subscribeActivities(), req={}", req);
        client.sendRequest(req, null);
    }

    @Override
    public void subscribeReferences(final Callback<List<com.belrazo.binder.model.entity.Attachment2>> l) {
        // Replaces any earlier references subscription, in the same way as subscribeActivities.
        unsubscribeReferences();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesSubscriptionId = UUID.randomUUID().toString();
        // The handler is registered before sending, and its id is reused as the request id, so the
        // reply and later pushes land here.
        client.addSubscription(referencesSubscriptionId, new SdkClient.SubscriptionHandler() {

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                handleReferencesUpdate(response);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleReferencesResponse(response, l);
            }
        });
        req.setRequestId(referencesSubscriptionId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_references");
        Log.d(TAG, "subscribeReferences(), req={}", req);
        client.sendRequest(req, null);
    }

    /**
     * Handles the first load. Each listed id is looked up in the cache, and a Feed is created and
     * cached only when absent, so ids seen earlier keep their instance. The whole list goes to the
     * callback, not to the listener. A null response returns without calling either.
     */
    private void handleActivitiesResponse(JsonResponse response, Callback<List<com.belrazo.binder.model.entity.Feed>> l) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesResponse(), no response content!");
            return;
        }
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            // A success with no data or no list still calls the callback, with an empty list.
            List<com.belrazo.binder.model.entity.Feed> adds = new ArrayList<>();
            JsonResponseData ct = response.getData();
            if (ct != null) {
                List<JsonResponseData> cts = ct.getList("todo_activities");
                if (cts != null) {
                    for (JsonResponseData c : cts) {
                        String id = c.getString("id");
                        com.belrazo.binder.model.entity.Feed feed = activities.get(id);
                        if (feed == null) {
                            feed = new com.belrazo.binder.model.entity.Feed();
                            feed.setId(id);
                            feed.setObjectId(todo.getObjectId());
                            activities.put(id, feed);
                        }
                        adds.add(feed);
                    }
                }
            }
            if (l != null) {
                l.onCompleted(adds);
            }
        } else {
            if (l != null) {
                l.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Handles later pushes, where each entry carries an id and an operation. The results go only
     * to the listener, never to the callback given at subscribe time.
     */
    private void handleActivitiesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<com.belrazo.binder.model.entity.Feed> adds = new ArrayList<>();
            List<com.belrazo.binder.model.entity.Feed> updates = new ArrayList<>();
            List<com.belrazo.binder.model.entity.Feed> deletes = new ArrayList<>();
            JsonResponseData ct = response.getData();
            if (ct != null) {
                List<JsonResponseData> cts = ct.getList("todo_activities");
                if (cts != null) {
                    // Example: entries [ADD a, UPDATE b, DELETE c] with only c cached give adds
                    // [a], which is newly cached; no updates, because b is unknown; and deletes
                    // [c], which is removed from the cache. Entries with any other operation are
                    // ignored.
                    for (JsonResponseData c : cts) {
                        String id = c.getString("id");
                        String operation = c.getString("operation");
                        // An ADD for an id already cached reports the existing instance instead of
                        // creating a second one.
                        if ("ADD".equals(operation)) {
                            com.belrazo.binder.model.entity.Feed feed = activities.get(id);
                            if (feed == null) {
                                feed = new com.belrazo.binder.model.entity.Feed();
                                feed.setId(id);
                                feed.setObjectId(todo.getObjectId());
                                activities.put(id, feed);
                            }
                            adds.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            com.belrazo.binder.model.entity.Feed feed = activities.get(id);
                            if (feed != null) {
                                updates.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            com.belrazo.binder.model.entity.Feed feed = activities.remove(id);
                            if (feed != null) {
                                deletes.add(feed);
                            }
                        }
                    }
                }
            }
            // Batches are reported in the fixed order created, updated, deleted, whatever their
            // order in the push, and empty batches are skipped. Pushes that are not a success are
            // dropped without any notice.
            if (listener != null) {
                if (!adds.isEmpty()) {
                    listener.onActivitiesCreated(adds);
                }
                if (!updates.isEmpty()) {
                    listener.onActivitiesUpdated(updates);
                }
                if (!deletes.isEmpty()) {
                    listener.onActivitiesDeleted(deletes);
                }
            }
        }
    }


    /**
     * Unsubscribes all subscriptions of this todo.
     */
    @Override
    public void cleanup() {
        unsubscribeSubscriptionId();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribeBoardTodo();
    }

    /**
     * Subscribe to the events of this todo
     */
    private void subscribeBoardTodo() {
        // A request is built on every call, but a handler and id are created only when none
        // exists. A repeat call therefore re-sends the subscribe request under the existing id
        // without adding a second handler.
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_TODO");
        if (StringUtils.isEmpty(todoSubscriptionId)) {
            todoSubscriptionId = UUID.randomUUID().toString();
            client.addSubscription(todoSubscriptionId, new SdkClient.SubscriptionHandler() {

                @Override
                public void onUpdate(JsonResponse response, String requestId) {
                    handleTodoUpdate(response);
                }

                // The reply to the subscribe request is ignored; only pushes reach the listener.
                @Override
                public void onResponse(JsonResponse response, String requestId) {

                }
            });
        }
        // The subscription id doubles as the request id, so the pushes are routed to the handler
        // registered above.
        req.setRequestId(todoSubscriptionId);
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.setSubscribe(true);
        Log.d(TAG, "subscribe(), req={}", req);
        client.sendRequest(req, null);
    }

    /**
     * Unsubscribe from the events of this todo
     */
    private void unsubscribeBoardTodo() {
        // Acts only when subscribed. The unsubscribe request gets a fresh request id rather than
        // the subscription id, and it is sent before the local handler is removed.
        if (!StringUtils.isEmpty(todoSubscriptionId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_TODO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(todo.getId());
            req.setObjectId(todo.getObjectId());
            Log.d(TAG, "unsubscribe(), req={}", req);
            client.sendRequest(req, null);
            client.removeSubscription(todoSubscriptionId);
            // Clearing the id lets a later subscribeBoardTodo register a new handler.
            todoSubscriptionId = null;
        }
    }


    /**
     * Each entry in the event list is passed to the listener by name, so several events in one
     * push produce several calls in order. Unknown names, null responses and pushes that are not a
     * success produce no call.
     */
    private void handleTodoUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTodoUpdate(), no response content!");
            return;
        }

        if (response.getType() == JsonResponse.Type.SUCCESS) {
            JsonResponseData ct = response.getData();
            if (ct != null) {
                List<JsonResponseData> cts = ct.getList("event");
                if (cts != null) {
                    for (JsonResponseData c : cts) {
                        String event = c.getString("name");
                        if ("TODO_UPDATED".equals(event)) {
                            if (listener != null) {
                                listener.onTodoUpdated();
                            }
                        } else if ("TODO_DELETED".equals(event)) {
                            if (listener != null) {
                                listener.onTodoDeleted();
                            }
                        } else if ("TODO_REMINDER_UPDATED".equals(event)) {
                            if (listener != null) {
                                listener.onTodoReminderUpdated();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the handler registered under subscriptionId, if one is set, and clears the id.
     */
    private void unsubscribeSubscriptionId() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            client.removeSubscription(subscriptionId);
            subscriptionId = null;
        }
    }

    /**
     * The handler is removed only on the client side, and no request is sent. The id is then
     * cleared so the next subscribeActivities starts fresh.
     */
    private void unsubscribeActivities() {
        if (!StringUtils.isEmpty(activitiesSubscriptionId)) {
            client.removeSubscription(activitiesSubscriptionId);
            activitiesSubscriptionId = null;
        }
    }

    /**
     * Works like unsubscribeActivities, for the references subscription.
     */
    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(referencesSubscriptionId)) {
            client.removeSubscription(referencesSubscriptionId);
            referencesSubscriptionId = null;
        }
    }

    /**
     * Handles the first load of references. The cache lookup works as in handleActivitiesResponse,
     * and the result goes only to the callback.
     */
    private void handleReferencesResponse(JsonResponse response, Callback<List<com.belrazo.binder.model.entity.Attachment2>> l) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<com.belrazo.binder.model.entity.Attachment2> adds = new ArrayList<>();
            JsonResponseData ct = response.getData();
            if (ct != null) {
                List<JsonResponseData> cts = ct.getList("todo_references");
                if (cts != null) {
                    for (JsonResponseData c : cts) {
                        String id = c.getString("id");
                        // Every listed id is cached, including those the check below leaves out of
                        // the callback list.
                        com.belrazo.binder.model.entity.Attachment2 reference = references.get(id);
                        if (reference == null) {
                            reference = new com.belrazo.binder.model.entity.Attachment2();
                            reference.setId(id);
                            reference.setObjectId(todo.getObjectId());
                            references.put(id, reference);
                        }
                        // only references that point to at least one object are reported
                        List<Entity> ass = reference.getReferencedObjects();
                        if (ass != null && !ass.isEmpty()) {
                            adds.add(reference);
                        }
                    }
                }
            }
            // A success with no data or no list still calls the callback, with an empty list.
            if (l != null) {
                l.onCompleted(adds);
            }
        } else {
            if (l != null) {
                l.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Works like handleActivitiesUpdate and has the same ordering and filtering rules. ADD
     * entries, however, are reported without the referenced-objects check that the initial
     * response applies.
     */
    private void handleReferencesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<com.belrazo.binder.model.entity.Attachment2> adds = new ArrayList<>();
            List<com.belrazo.binder.model.entity.Attachment2> updates = new ArrayList<>();
            List<com.belrazo.binder.model.entity.Attachment2> deletes = new ArrayList<>();
            JsonResponseData ct = response.getData();
            if (ct != null) {
                List<JsonResponseData> cts = ct.getList("todo_references");
                if (cts != null) {
                    for (JsonResponseData c : cts) {
                        String id = c.getString("id");
                        String operation = c.getString("operation");
                        // Example: [ADD r1, DELETE r2] with r2 cached gives adds [r1] and deletes
                        // [r2], and removes r2 from the cache.
                        if ("ADD".equals(operation)) {
                            com.belrazo.binder.model.entity.Attachment2 reference = references.get(id);
                            if (reference == null) {
                                reference = new com.belrazo.binder.model.entity.Attachment2();
                                reference.setId(id);
                                reference.setObjectId(todo.getObjectId());
                                references.put(id, reference);
                            }
                            adds.add(reference);
                        } else if ("UPDATE".equals(operation)) {
                            com.belrazo.binder.model.entity.Attachment2 reference = references.get(id);
                            if (reference != null) {
                                updates.add(reference);
                            }
                        } else if ("DELETE".equals(operation)) {
                            com.belrazo.binder.model.entity.Attachment2 reference = references.remove(id);
                            if (reference != null) {
                                deletes.add(reference);
                            }
                        }
                    }
                }
            }
            // Reported in the order created, updated, deleted, with empty batches skipped. A null
            // listener leaves only the cache changes.
            if (listener != null) {
                if (!adds.isEmpty()) {
                    listener.onReferencesCreated(adds);
                }
                if (!updates.isEmpty()) {
                    listener.onReferencesUpdated(updates);
                }
                if (!deletes.isEmpty()) {
                    listener.onReferencesDeleted(deletes);
                }
            }
        }
    }
}
