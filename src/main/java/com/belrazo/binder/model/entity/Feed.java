/*
 * Represents one feed entry, identified by mId inside the binder mObjectId, and reads most of its
 * properties on demand from the Entity base class rather than holding copies. Getters for linked
 * objects turn a stored id into a lightweight child entity tagged with an object id. Many of them
 * cache that entity in a field and rebuild it only when the stored id changes. Lists of pages,
 * attachments, effected users and replies are fetched with RETRIEVE_LIST requests through mSdk. In
 * offline mode the actor, board comment, times and type come from fields filled by setters, which
 * throw unless offline is true.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends Entity {
    /**
     * Tag for the warnings logged by getActor2 and getOwnerDelegate when they return null.
     */
    private final static String TAG = "f";

    /**
     * Fraction read by getProgress; it is scaled by 100 only while progressStatus is 10.
     */
    private float progress;
    private int progressStatus = 0; //10-in process 30-done
    private Actor actor;
    /**
     * When true, getFeedType, getActor2, getOwnerDelegate, the comment getters and the time
     * getters answer from local fields instead of the store, and the offline-only setters stop
     * throwing.
     */
    private boolean offline = false;
    /**
     * Type returned by getFeedType while offline; set only through setOfflineType.
     */
    private int offlineType;
    private long createdTime;
    private long updatedTime;
    /**
     * Cache of the stored type, where 0 means not yet read, so a stored 0 is read again on every
     * call.
     */
    private int type = 0;
    private FieldEntity resource;
    private FieldEntity originalResource;
    /**
     * Single backing list handed out by getEmailAttachmentFiles; the same instance is cleared and
     * refilled on each call.
     */
    private List<FieldEntity> emailAttachmentFiles;
    private BinderTodo activityTodo;
    private SignatureFile feedSignatureFile;
    private Binder3 feedSignatureSignee;
    private BinderInfo board;
    private Message2 pageComment;
    private Actor delegate;
    private BinderTodo todo;
    private Message2 flowComment;
    private Message2 boardComment;
    private Message2 todoComment;
    private Transaction transaction;
    private Binder2 activityFlow;
    private Attachment pagePositionComment;
    private Page firstPage;
    private Folder folder;
    private File2 file;
    private UserBinder meet;
    private SignatureFile feedOriginalSignatureFile;
    private UserBinder userBoard;

    public Feed() {
        this(false);
    }

    public Feed(boolean offline) {
        this.offline = offline;
    }

    /**
     * Builds an online feed pointing at an existing record; getReplies uses it for each matching
     * reply id.
     */
    public static Feed create(String id, String objectId) {
        Feed f = new Feed();
        f.setId(id);
        f.setObjectId(objectId);
        return f;
    }

    /**
     * Reads the activity_todo id and returns a BinderTodo for it, reusing the cached instance
     * while the id stays the same so callers see a stable object; an empty or missing id clears
     * the cache and yields null.
     */
    public BinderTodo getActivityTodo() {
        String id = super.getString("activity_todo");
        if (!TextUtils.isEmpty(id)) {
            if (activityTodo == null || !Objects.equals(activityTodo.getId(), id)) {
                activityTodo = new BinderTodo();
                activityTodo.setId(id);
                activityTodo.setObjectId(mObjectId);
            }
        } else {
            activityTodo = null;
        }
        return activityTodo;
    }

    /**
     * Same id-to-entity caching as getActivityTodo, applied to the resource property.
     */
    public FieldEntity getResource() {
        String id = super.getString("resource");
        if (!TextUtils.isEmpty(id)) {
            if (resource == null || !Objects.equals(resource.getId(), id)) {
                resource = new FieldEntity();
                resource.setId(id);
                resource.setObjectId(mObjectId);
            }
        } else {
            resource = null;
        }
        return resource;
    }

    /**
     * For type 1200 with a signature file at sign status 30, the file's signer is returned instead
     * of the stored actor. Online, the actor id is otherwise read and cached like the other links,
     * but an empty id gives a fresh id-less Actor on every call rather than null. Offline, the
     * actor from setActor is returned as is; if none was set, the three warnings are logged and
     * null comes back.
     */
    public Actor getActor2() {
        if (getFeedType() == 1200) {
            SignatureFile file = getFeedSignatureFile();
            if (file != null && file.getSignStatus() == 30)
                return file.getSigner();
        }

        String id = null;
        if (!offline) {
            id = super.getString("actor");
            if (!TextUtils.isEmpty(id)) {
                if (actor == null || !Objects.equals(actor.getId(), id)) {
                    actor = new Actor();
                    actor.setId(id);
                    actor.setObjectId(mObjectId);
                }
            } else {
                actor = new Actor();
            }
        }
        if (actor == null) {
            Log.w(TAG, "getActor(), id={}", id);
            Log.w(TAG, "getActor(), mIsOffline={}", offline);
            Log.w(TAG, "getActor(), feed type={}", getFeedType());
        }
        return actor;
    }

    public String getResourceName() {
        FieldEntity resource = getResource();
        return resource != null ? resource.getName() : null;
    }

    /**
     * Depends on getActor2 returning an actor: online it always builds one, while offline it
     * relies on setActor having been called.
     */
    public String getActorId() {
        return getActor2().getId();
    }

    public String getSenderEmail() {
        return super.getString("sender_email");
    }

    public List<Entity> getItems() {
        List<Entity> l = null;
        if (getFeedType() == 606) {
            TodoReference r = getTodoReference();
            if (r != null) {
                l = r.getEntities();
            }
        } else {
            FlowReference r = getFlowReference();
            if (r != null) {
                l = r.getEntities();
            }
        }
        return l;
    }


    /**
     * Online, this caches per id like getActivityTodo; offline, the field is returned untouched,
     * so it holds whatever setBoardComment stored.
     */
    public Message2 getBoardComment() {
        if (!offline) {
            String id = super.getString("board_comment");
            if (!TextUtils.isEmpty(id)) {
                if (boardComment == null || !Objects.equals(boardComment.getId(), id)) {
                    boardComment = new Message2();
                    boardComment.setId(id);
                    boardComment.setObjectId(mObjectId);
                }
            } else {
                boardComment = null;
            }
        }
        return boardComment;
    }

    public long getFeedSequence() {
        return super.getLong("feed_sequence");
    }

    public String getBoardId() {
        return super.getString("board_id");
    }

    /**
     * Cached per id; getActor2 reads this for type 1200 feeds to pick the signer.
     */
    public SignatureFile getFeedSignatureFile() {
        String id = super.getString("feed_signature_file");
        if (!TextUtils.isEmpty(id)) {
            if (feedSignatureFile == null || !Objects.equals(feedSignatureFile.getId(), id)) {
                feedSignatureFile = new SignatureFile();
                feedSignatureFile.setId(id);
                feedSignatureFile.setObjectId(mObjectId);
            }
        } else {
            feedSignatureFile = null;
        }
        return feedSignatureFile;
    }

    public String getBoardName() {
        return super.getString("board_name");
    }

    /**
     * Same id-to-entity caching, applied to the feed_signature_signee property.
     */
    public Binder3 getFeedSignatureSignee() {
        String id = super.getString("feed_signature_signee");
        if (!TextUtils.isEmpty(id)) {
            if (feedSignatureSignee == null || !Objects.equals(feedSignatureSignee.getId(), id)) {
                feedSignatureSignee = new Binder3();
                feedSignatureSignee.setId(id);
                feedSignatureSignee.setObjectId(mObjectId);
            }
        } else {
            feedSignatureSignee = null;
        }
        return feedSignatureSignee;
    }

    /**
     * Keyed by the feed's object id rather than a stored property: the BinderInfo is rebuilt only
     * when that id changes, and an empty object id gives a new, unset BinderInfo on every call.
     */
    public BinderInfo getBoard() {
        String id = getObjectId();
        if (!TextUtils.isEmpty(id)) {
            if (board == null || !Objects.equals(id, board.getObjectId())) {
                board = new BinderInfo();
                board.setObjectId(id);
            }
        } else {
            board = new BinderInfo();
        }
        return board;
    }

    public int getStatus() {
        return super.getInt("status");
    }

    public String getViewTokensToken() {
        return super.getString("view_tokens_token");
    }

    /**
     * Returns null, not an empty list, when the property is missing or has no ids, because the
     * list is created only on the first id; ids [a, b] give two step logs built with this feed's
     * object id.
     */
    public List<Transaction.TransactionStepLog> getTransactionStepLogs() {
        List<Transaction.TransactionStepLog> l = null;

        ArrayList<String> ids = super.getList("transaction_step_logs");
        if (ids != null) {
            for (String id : ids) {
                Transaction.TransactionStepLog e = new Transaction.TransactionStepLog(mObjectId, id);
                if (l == null) {
                    l = new ArrayList<>();
                }
                l.add(e);
            }
        }
        return l;
    }

    /**
     * Not cached: each call builds a new Actor, or returns null for an empty id.
     */
    public Actor getViewTokenActorFileAs() {
        String id = super.getString("view_token_actor_file_as");
        Actor e = null;
        if (!TextUtils.isEmpty(id)) {
            e = new Actor();
            e.setId(id);
            e.setObjectId(mObjectId);
        }

        return e;
    }

    /**
     * Same null-when-empty behavior as getTransactionStepLogs, applied to transaction_steps.
     */
    public List<Transaction.TransactionStep> getTransactionSteps() {
        List<Transaction.TransactionStep> l = null;

        ArrayList<String> ids = super.getList("transaction_steps");
        if (ids != null) {
            for (String id : ids) {
                Transaction.TransactionStep e = new Transaction.TransactionStep(mObjectId, id);
                if (l == null) {
                    l = new ArrayList<>();
                }
                l.add(e);
            }
        }
        return l;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public long getTimestamp() {
        return super.getLong("timestamp");
    }

    public String getCurrentUserId() {
        return super.getString("current_user_id");
    }

    public BinderTodo getTodo() {
        String id = super.getString("todo");
        if (!TextUtils.isEmpty(id)) {
            if (todo == null || !Objects.equals(todo.getId(), id)) {
                todo = new BinderTodo();
                todo.setId(id);
                todo.setObjectId(mObjectId);
            }
        } else {
            todo = null;
        }
        return todo;
    }

    /**
     * Cached per id, and unlike the board and flow comments it is read from the store in offline
     * mode too.
     */
    public Message2 getTodoComment() {
        String id = super.getString("todo_comment");
        if (!TextUtils.isEmpty(id)) {
            if (todoComment == null || !Objects.equals(todoComment.getId(), id)) {
                todoComment = new Message2();
                todoComment.setId(id);
                todoComment.setObjectId(mObjectId);
            }
        } else {
            todoComment = null;
        }
        return todoComment;
    }

    public String getCurrentUserToken() {
        return super.getString("current_user_token");
    }

    public long getTodoDueDate() {
        return super.getLong("todo_due_date");
    }

    /**
     * Mirrors getActor2 without the signature branch. Online, an empty id yields a fresh empty
     * Actor each time. Offline, the delegate field is never assigned here, so it returns whatever
     * was cached while online, or null with warnings if nothing was.
     */
    public Actor getOwnerDelegate() {
        String id = null;
        if (!offline) {
            id = super.getString("owner_delegate");
            if (!TextUtils.isEmpty(id)) {
                if (delegate == null || !Objects.equals(delegate.getId(), id)) {
                    delegate = new Actor();
                    delegate.setId(id);
                    delegate.setObjectId(mObjectId);
                }
            } else {
                delegate = new Actor();
            }
        }
        if (delegate == null) {
            Log.w(TAG, "getDelegate(), id={}", id);
            Log.w(TAG, "getDelegate(), mIsOffline={}", offline);
            Log.w(TAG, "getDelegate(), feed type={}", getFeedType());
        }
        return delegate;
    }

    /**
     * Built anew on every call, not cached, so two calls return different instances.
     */
    public TodoReference getTodoReference() {
        String id = super.getString("todo_reference");
        TodoReference e = null;
        if (!TextUtils.isEmpty(id)) {
            e = new TodoReference();
            e.setId(id);
            e.setObjectId(mObjectId);
        }
        return e;
    }

    public long getFlowDueDate() {
        return super.getLong("flow_due_date");
    }

    /**
     * For example, status 10 with progress 0.25 gives 25.0, and status 30 gives 100.0 whatever
     * progress holds. Any other status, including the initial 0, gives 0.
     */
    public float getProgress() {
        switch (progressStatus) {
            case 10: {
                return progress * 100.0f;
            }
            case 30: {
                return 100.0f;
            }
        }
        return 0f;
    }

    /**
     * Issues a fresh effected_users request on each call and takes the head of whatever list
     * getEffectedUsers returns; the result is null when that list is empty.
     */
    public Actor getFirstEffectedUser() {
        List<Actor> users = getEffectedUsers();
        if (users != null && !users.isEmpty()) {
            return users.get(0);
        }
        return null;
    }

    /**
     * Cached per id like the other links, but built through Transaction.create with the object id
     * and id.
     */
    public Transaction getTransaction() {
        String id = super.getString("transaction");
        if (!TextUtils.isEmpty(id)) {
            if (transaction == null || !Objects.equals(transaction.getId(), id)) {
                transaction = Transaction.create(mObjectId, id);
            }
        } else {
            transaction = null;
        }

        return transaction;
    }

    /**
     * Sends a RETRIEVE_LIST request for effected_users on this feed and returns the list that the
     * response handler fills. On a non-success response or a missing list it stays empty. Callers
     * see only the entries the handler has added by the time they read the list.
     */
    public List<Actor> getEffectedUsers() {
        final List<Actor> users = new ArrayList<>();

        String request_id = UUID.randomUUID().toString();
        JsonRequest msg = new JsonRequest("RETRIEVE_LIST");
        msg.setRequestId(request_id);
        msg.setObjectId(mObjectId);
        msg.setItemId(mId);
        msg.addDataItem("property", "effected_users");
        mSdk.sendRequest(msg, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse result, String request_id) {
                if (result.getType() == JsonResponse.Type.SUCCESS) {
                    JsonResponseData response = result.getData();
                    List<JsonResponseData> items = response.getList("effected_users");
                    if (items != null) {
                        for (JsonResponseData info : items) {
                            Actor actor = new Actor();
                            actor.setId(info.getString("id"));
                            actor.setObjectId(mObjectId);
                            users.add(actor);
                        }
                    }
                }
            }
        });
        return users;
    }

    /**
     * Never returns null: a missing, empty or unparseable display_status gives an empty
     * JSONObject, and a parse failure also prints its stack trace.
     */
    public JSONObject getDisplayStatusJson() {
        String status = super.getString("display_status");
        try {
            if (!TextUtils.isEmpty(status)) {
                return new JSONObject(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public String getNullText() {
        return null;
    }

    /**
     * Linear scan of the current attachment list by id, skipping null entries; it keeps
     * getEmailAttachmentFiles from adding the same id twice.
     */
    private FieldEntity findById(String id) {
        if (emailAttachmentFiles != null && !emailAttachmentFiles.isEmpty()) {
            for (FieldEntity item : emailAttachmentFiles) {
                if (item != null && Objects.equals(item.getId(), id))
                    return item;
            }
        }
        return null;
    }

    /**
     * Clears and reuses the single backing list, so a list returned by an earlier call is emptied
     * by the next one. The handler adds one FieldEntity per id not already present, so a response
     * listing ids [x, x, y] yields two entries.
     */
    public List<FieldEntity> getEmailAttachmentFiles() {
        if (emailAttachmentFiles == null)
            emailAttachmentFiles = new ArrayList<>();
        emailAttachmentFiles.clear();

        String request_id = UUID.randomUUID().toString();
        JsonRequest msg = new JsonRequest("RETRIEVE_LIST");
        msg.setRequestId(request_id);
        msg.setItemId(mId);
        msg.setObjectId(mObjectId);
        msg.addDataItem("property", "email_attachment_files");
        mSdk.sendRequest(msg, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse result, String request_id) {
                if (result.getType() == JsonResponse.Type.SUCCESS) {
                    JsonResponseData response = result.getData();
                    List<JsonResponseData> items = response.getList("email_attachment_files");
                    if (items != null) {
                        for (JsonResponseData info : items) {
                            String id = info.getString("id");
                            if (findById(id) == null) {
                                FieldEntity item = new FieldEntity();
                                item.setObjectId(mObjectId);
                                item.setId(id);
                                emailAttachmentFiles.add(item);
                            }
                        }
                    }
                }
            }
        });
        return emailAttachmentFiles;
    }

    public int getTransactionStatus() {
        return super.getInt("transaction_status");
    }

    public String getEmailSubject() {
        return super.getString("email_subject");
    }

    public String getTitle() {
        return super.getString("title");
    }

    public long getFavoriteTimestamp() {
        return super.getLong("favorite_timestamp");
    }

    /**
     * Offline, the type comes only from setOfflineType. Online, the stored type is read once and
     * cached in type. Because 0 doubles as unread, a feed whose stored type is 0 is read again on
     * every call, and a later change to a nonzero stored type is not seen.
     */
    public int getFeedType() {
        if (offline) {
            return offlineType;
        } else {
            if (type == 0) {
                type = getInt("type");
            }
            return type;
        }
    }

    public String getFileName() {
        return super.getString("file_name");
    }

    public boolean hasActor() {
        return super.getBoolean("has_actor");
    }

    public String getSignatureName() {
        return super.getString("signature_name");
    }

    public boolean isFlowAttachmentDeleted() {
        return super.getBoolean("flow_attachment_is_deleted");
    }

    /**
     * Cached per id; getFileDisplayName relies on this to get the same instance on both of its
     * calls.
     */
    public File2 getFile() {
        String id = super.getString("file");
        if (!TextUtils.isEmpty(id)) {
            if (file == null || !Objects.equals(file.getId(), id)) {
                file = new File2();
                file.setId(id);
                file.setObjectId(mObjectId);
            }
        } else {
            file = null;
        }
        return file;
    }

    public boolean isFlowReply() {
        return super.getBoolean("is_flow_reply");
    }

    /**
     * The stored value is read as a long and narrowed to int.
     */
    public int getFilesCount() {
        return (int) super.getLong("files_count");
    }

    public boolean isMeetDeleted() {
        return super.getBoolean("is_meet_deleted");
    }

    /**
     * Prefers the linked file's name and falls back to the stored file_name when no file id is
     * present.
     */
    public String getFileDisplayName() {
        if (getFile() != null)
            return getFile().getName();
        else
            return super.getString("file_name");
    }

    public boolean isMeetFeed() {
        return super.getBoolean("is_meet_feed");
    }

    /**
     * Unlike the transaction lists, this returns an empty list rather than null, and it builds new
     * File2 objects on each call without caching.
     */
    public List<File2> getFiles() {
        List<File2> l = new ArrayList<>();

        ArrayList<String> ids = super.getList("files");
        if (ids != null) {
            for (String id : ids) {
                File2 e = new File2();
                e.setId(id);
                e.setObjectId(mObjectId);

                l.add(e);
            }
        }
        return l;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Same id-to-entity caching, applied to first_page.
     */
    public Page getFirstPage() {
        String id = super.getString("first_page");
        if (!TextUtils.isEmpty(id)) {
            if (firstPage == null || !Objects.equals(firstPage.getId(), id)) {
                firstPage = new Page();
                firstPage.setId(id);
                firstPage.setObjectId(mObjectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    /**
     * True only for type 1222 whose display status parses to an object with no keys. That includes
     * a missing or unparseable display_status, since getDisplayStatusJson falls back to an empty
     * object.
     */
    public boolean isEmptyStatusFeed() {
        return (getFeedType() == 1222
                && getDisplayStatusJson().length() == 0);
    }

    /**
     * Not cached, unlike getFeedActivityFlow: each call yields a new Binder2, or null for an empty
     * id.
     */
    public Binder2 getFlow() {
        String id = super.getString("flow");
        Binder2 e = null;
        if (!TextUtils.isEmpty(id)) {
            e = new Binder2();
            e.setId(id);
            e.setObjectId(mObjectId);
        }
        return e;
    }

    public boolean isPositionComment() {
        return super.getBoolean("is_position_comment");
    }

    /**
     * Online, this caches per id. Offline, it returns the last value cached while online, because
     * no setter for it exists here.
     */
    public Message2 getFlowComment() {
        if (!offline) {
            String id = super.getString("flow_comment");
            if (!TextUtils.isEmpty(id)) {
                if (flowComment == null || !Objects.equals(flowComment.getId(), id)) {
                    flowComment = new Message2();
                    flowComment.setId(id);
                    flowComment.setObjectId(mObjectId);
                }
            } else {
                flowComment = null;
            }
        }
        return flowComment;
    }

    public boolean isPositionCommentReply() {
        return super.getBoolean("is_position_comment_reply");
    }

    /**
     * Built anew on each call, like getTodoReference; getItems uses it for every type other than
     * 606.
     */
    public FlowReference getFlowReference() {
        String id = super.getString("flow_reference");
        FlowReference e = null;
        if (!TextUtils.isEmpty(id)) {
            e = new FlowReference();
            e.setId(id);
            e.setObjectId(mObjectId);
        }
        return e;
    }

    public boolean isFeedSelfSign() {
        return super.getBoolean("feed_is_self_sign");
    }

    /**
     * Same id-to-entity caching, applied to the folder property.
     */
    public Folder getFolder() {
        String id = super.getString("folder");
        if (!TextUtils.isEmpty(id)) {
            if (folder == null || !Objects.equals(folder.getId(), id)) {
                folder = new Folder();
                folder.setId(id);
                folder.setObjectId(mObjectId);
            }
        } else {
            folder = null;
        }
        return folder;
    }

    /**
     * False when getActor2 returns null, for instance offline with no actor set.
     */
    public boolean isMyFeed() {
        Actor a = getActor2();
        if (a == null)
            return false;

        return a.isMyself();
    }

    /**
     * Online, each call reloads created_time into the field, overwriting any value set while
     * offline; offline, the value from setCreatedTime is returned.
     */
    public long getCreatedTime() {
        if (!offline)
            createdTime = super.getLong("created_time");
        return createdTime;
    }

    /**
     * Same reload-or-keep behavior as getCreatedTime, for updated_time.
     */
    public long getUpdatedTime() {
        if (!offline)
            updatedTime = super.getLong("updated_time");
        return updatedTime;
    }

    /**
     * Uses the linked folder's name when a folder id is stored; otherwise it uses the stored
     * folder_name.
     */
    public String getFolderName() {
        Folder f = getFolder();
        return f != null ? f.getName() : super.getString("folder_name");
    }

    public boolean isServerFeed() {
        return super.getBoolean("is_server_feed");
    }

    /**
     * The UserBinder is tagged with the user's own object id from mSdk, not this feed's binder.
     * When an id is stored, this returns the cached binder's inner board; otherwise it returns a
     * fresh empty MeetingEntity.
     */
    public MeetingEntity getUserBoard() {
        MeetingEntity info = new MeetingEntity();
        String id = super.getString("userboard");
        if (!TextUtils.isEmpty(id)) {
            if (userBoard == null || !Objects.equals(id, userBoard.getId())) {
                UserBinder binder = new UserBinder();
                binder.setObjectId(mSdk.getUserObjectId());
                binder.setId(id);
                userBoard = binder;
            }
            info = userBoard.getInnerBoard();
        }
        return info;
    }

    public boolean isTodoAttachmentDeleted() {
        return super.getBoolean("todo_attachment_is_deleted");
    }

    public boolean isFavorite() {
        return super.getBoolean("is_favorite");
    }

    public int getMeetLastStatus() {
        return super.getInt("meet_last_status");
    }

    public boolean isTodoFeed() {
        return super.getBoolean("is_todo_feed");
    }

    /**
     * Like getUserBoard, the cached UserBinder is tagged with the user's object id rather than
     * mObjectId.
     */
    public UserBinder getMeet() {
        String id = super.getString("meet");
        if (!TextUtils.isEmpty(id)) {
            if (meet == null || !Objects.equals(meet.getId(), id)) {
                meet = new UserBinder();
                meet.setId(id);
                meet.setObjectId(mSdk.getUserObjectId());
            }
        } else {
            meet = null;
        }

        return meet;
    }

    /**
     * True only for type 1222 with transaction status 10.
     */
    public boolean isTodoCompleted() {
        return (getFeedType() == 1222
                && getTransactionStatus() == 10);
    }

    public long getMeetEndedTime() {
        return super.getLong("meet_ended_time");
    }

    public String getSessionRecordingName() {
        return super.getString("session_recording_name");
    }

    /**
     * Allowed only offline; online, the actor comes from the store and this throws
     * UnsupportedOperationException.
     */
    public void setActor(Actor actor) {
        if (offline)
            this.actor = actor;
        else
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
    }

    public long getSessionRecordingSequence() {
        return super.getLong("session_recording_sequence");
    }

    /**
     * Offline-only, like setActor; the value is what getBoardComment returns while offline.
     */
    public void setBoardComment(Message2 comment) {
        if (offline)
            this.boardComment = comment;
        else
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
    }

    public String getSessionRecordingUrl() {
        return super.getString("session_recording_url");
    }

    /**
     * No offline check; the new status takes effect in getProgress immediately.
     */
    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    public long getMeetScheduleEndTime() {
        return super.getLong("meet_schedule_end_time");
    }

    /**
     * Offline-only; the value lasts until the feed goes online and getCreatedTime reloads the
     * stored time.
     */
    public void setCreatedTime(long createdTime) {
        if (offline)
            this.createdTime = createdTime;
        else
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
    }

    public long getMeetScheduleStartTime() {
        return super.getLong("meet_schedule_start_time");
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getMeetStartedTime() {
        return super.getLong("meet_started_time");
    }

    /**
     * Switching modes does not clear cached fields. After going online, getFeedType ignores
     * offlineType, and the time getters overwrite their offline values on their next call.
     */
    public void setOffline(boolean offline) {
        if (this.offline != offline)
            this.offline = offline;
    }

    public String getMeetTopic() {
        return super.getString("meet_topic");
    }

    /**
     * Offline-only; getFeedType returns this value for as long as offline stays true.
     */
    public void setOfflineType(int type) {
        if (offline)
            this.offlineType = type;
        else
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
    }

    /**
     * Same id-to-entity caching, applied to original_resource.
     */
    public FieldEntity getOriginalResource() {
        String id = super.getString("original_resource");
        if (!TextUtils.isEmpty(id)) {
            if (originalResource == null || !Objects.equals(originalResource.getId(), id)) {
                originalResource = new FieldEntity();
                originalResource.setId(id);
                originalResource.setObjectId(mObjectId);
            }
        } else
            originalResource = null;
        return originalResource;
    }

    /**
     * Offline-only, with the same reload-on-online behavior as setCreatedTime.
     */
    public void setUpdatedTime(long updatedTime) {
        if (offline)
            this.updatedTime = updatedTime;
        else
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
    }

    /**
     * Same id-to-entity caching, applied to feed_original_signature_file.
     */
    public SignatureFile getFeedOriginalSignatureFile() {
        String id = super.getString("feed_original_signature_file");
        if (!TextUtils.isEmpty(id)) {
            if (feedOriginalSignatureFile == null || !Objects.equals(feedOriginalSignatureFile.getId(), id)) {
                feedOriginalSignatureFile = new SignatureFile();
                feedOriginalSignatureFile.setId(id);
                feedOriginalSignatureFile.setObjectId(mObjectId);
            }
        } else
            feedOriginalSignatureFile = null;
        return feedOriginalSignatureFile;
    }

    /**
     * Cached per id, and read from the store in offline mode too.
     */
    public Message2 getPageComment() {
        String id = super.getString("page_comment");
        if (!TextUtils.isEmpty(id)) {
            if (pageComment == null || !Objects.equals(pageComment.getId(), id)) {
                pageComment = new Message2();
                pageComment.setId(id);
                pageComment.setObjectId(mObjectId);
            }
        } else
            pageComment = null;

        return pageComment;
    }

    /**
     * Cached per id, unlike getFlow, which builds a new Binder2 each time.
     */
    public Binder2 getFeedActivityFlow() {
        String id = super.getString("feed_activity_flow");
        if (!TextUtils.isEmpty(id)) {
            if (activityFlow == null || !Objects.equals(activityFlow.getId(), id)) {
                activityFlow = new Binder2();
                activityFlow.setId(id);
                activityFlow.setObjectId(mObjectId);
            }
        } else {
            activityFlow = null;
        }
        return activityFlow;
    }

    public int getPagesCount() {
        return super.getInt("pages_count");
    }

    /**
     * Same request-and-callback shape as getEffectedUsers, for the pages property: a fresh list on
     * each call, empty on failure or until the handler has run.
     */
    public List<Page> getPages() {
        final List<Page> pages = new ArrayList<>();
        String request_id = UUID.randomUUID().toString();
        JsonRequest msg = new JsonRequest("RETRIEVE_LIST");
        msg.setRequestId(request_id);
        msg.setItemId(mId);
        msg.setObjectId(mObjectId);
        msg.addDataItem("property", "pages");

        mSdk.sendRequest(msg, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse result, String request_id) {
                if (result.getType() == JsonResponse.Type.SUCCESS) {
                    JsonResponseData response = result.getData();
                    List<JsonResponseData> items = response.getList("pages");
                    if (items != null) {
                        for (JsonResponseData info : items) {
                            String id = info.getString("id");
                            Page page = new Page();
                            page.setId(id);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public int getPinnedContentType() {
        return super.getInt("pinned_content_type");
    }

    /**
     * Same id-to-entity caching, building an Attachment from page_position_comment.
     */
    public Attachment getPagePositionComment() {
        String id = super.getString("page_position_comment");
        if (!TextUtils.isEmpty(id)) {
            if (pagePositionComment == null || !Objects.equals(pagePositionComment.getId(), id)) {
                pagePositionComment = new Attachment();
                pagePositionComment.setId(id);
                pagePositionComment.setObjectId(mObjectId);
            }
        } else {
            pagePositionComment = null;
        }
        return pagePositionComment;
    }

    /** The feeds of the binder that reply to this one ("reply_to"), oldest first. */
    public List<Feed> getReplies() {
        // Fetches every feed id of the binder with the sendRequest overload that returns the
        // response, then looks up each feed's reply_to value through mSdk and keeps those equal to
        // this feed's id. This costs one lookup per feed in the binder. A failed or empty response
        // yields an empty list, and each kept reply is a new online Feed from create.
        List<Feed> replies = new ArrayList<>();
        com.belrazo.isdk.protocol.JsonRequest req = new com.belrazo.isdk.protocol.JsonRequest("RETRIEVE_LIST");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.setObjectId(mObjectId);
        req.addDataItem("property", "feeds");
        com.belrazo.isdk.protocol.JsonResponse response = mSdk.sendRequest(req, null);
        if (response == null || !response.isSuccess() || response.getData() == null) return replies;
        List<JsonResponseData> feeds = response.getData().getList("feeds");
        if (feeds == null) return replies;
        for (com.belrazo.isdk.protocol.JsonResponseData item : feeds) {
            String id = item.getString("id");
            if (Objects.equals(mId, mSdk.getValue(mObjectId, id, "reply_to"))) replies.add(create(id, mObjectId));
        }
        return replies;
    }
}
