/*
 * Drives a to-do's detail screen. Once the binder has loaded, it builds a BinderObjectInteractor
 * for the to-do, subscribes to its activities and references, and turns view actions (name, note,
 * due date, reminder, assignee, completion, flag, pin, comments, attachments) into interactor
 * calls. The interactor reports changes back through the ItemChangeListener methods, which update
 * the shared comments list and the view. A copy or move runs in two steps: copyOrMoveTo stores
 * isMove and asks the view for a target, then an EventBus event of type 180 carries the target
 * binder and starts the copy through CopyTodoCallback. Most interactor calls are skipped while
 * interactor is still null.
 */
package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderObjectInteractor;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.StringResultCallback;
import com.belrazo.binder.model.interactor.TodoInteractor;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.flow.BaseFlowPresenter;
import com.belrazo.core.Subscription;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodoPresenter extends BaseFlowPresenter<TodoView, BinderTodo> implements BinderObjectInteractor.ItemChangeListener {
    /**
     * Package-visible so that the copy and move callbacks log under the same tag.
     */
    static final String TAG = "g";
    /**
     * Set by copyOrMoveTo and read by CopyTodoCallback when the copy succeeds, to decide whether
     * the original is then deleted.
     */
    boolean isMove;

    /**
     * Package-visible because CopyTodoCallback calls deleteTodo on it. It stays null until
     * initTodoInteractor runs, which happens after a binder load.
     */
    BinderObjectInteractor interactor;
    /**
     * Created in initTodo. It is released on each re-init and in cleanup. Until it exists,
     * updatePin does nothing.
     */
    private Subscription subscription;
    /**
     * When true, onBinderLoadSuccess first looks up the binder's own copy of the to-do before it
     * initializes.
     */
    private boolean isFromMyTodoList = false;

    /**
     * May run more than once, since initTodo runs again after each binder load. The previous
     * interactor is cleaned up before it is replaced.
     */
    private void initTodoInteractor() {
        if (baseObject != null) {
            // destroy old interactor
            if (interactor != null) {
                interactor.cleanup();
            }
            interactor = createInteractor();
            // This presenter is registered as the ItemChangeListener, so the interactor's change
            // events arrive in the onReferences, onActivities and onTodo methods below.
            interactor.init(baseObject, this);
            // No callback is passed. Attachment changes are handled by onReferencesCreated,
            // onReferencesUpdated and onReferencesDeleted.
            interactor.subscribeReferences(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }
    }

    /**
     * The order matters: the view gets the to-do first, the pin subscription is renewed, the
     * interactor is built, and only then are comments loaded, because loadComments does nothing
     * without an interactor.
     */
    private void initTodo() {
        if (view != null) {
            view.setTodo(baseObject);
        }
        if (subscription != null) {
            subscription.release();
        }
        // The old subscription is released above, so repeated initTodo calls do not leave several
        // open.
        subscription = new Subscription(SdkFactory.getClient(), session.getApi());
        initTodoInteractor();
        loadComments();
    }

    /**
     * If interactor is null, nothing is subscribed. Errors are ignored and leave the current
     * comments untouched.
     */
    private void loadComments() {
        if (interactor != null) {
            final Callback<List<Feed>> callback = new Callback<List<Feed>>() {
                @Override
                public void onCompleted(final List<Feed> feeds) {
                    // Each delivery replaces the list rather than appending to it, so a repeated
                    // delivery does not duplicate comments.
                    comments.clear();
                    comments.addAll(feeds);
                    if (view != null) {
                        view.showComments(comments);
                    }
                }

                @Override
                public void onError(final int errorCode, final String message) {

                }
            };
            interactor.subscribeActivities(callback);
        }
    }

    @Override
    public void createComment(String text, List<String> mentionIds) {
        if (interactor != null) {
            interactor.createComment(text, mentionIds, null, 0, new Callback<Message2>() {
                @Override
                public void onCompleted(final Message2 response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
            if (view != null) {
                view.onCommentCreated(mentionIds, currentUser);
            }
        }
    }

    /**
     * A null comment is ignored. The comments list itself changes only when onActivitiesDeleted
     * reports the removal.
     */
    public void deleteComment(final Feed comment) {
        if (comment == null) {
            return;
        }
        final Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(final Void aVoid) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, errorMsg);
            }
        };
        interactor.deleteComment(comment.getTodoComment(), callback);
    }

    @Override
    public void createMediaComment(final String mediaPath, final long duration, String content) {
        if (interactor != null) {
            interactor.createComment(null, null, mediaPath, duration, new Callback<Message2>() {
                @Override
                public void onCompleted(final Message2 response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(final int errorCode, final String errorMsg) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
            if (view != null) {
                view.onCommentCreated(null, currentUser);
            }
        }
    }

    @Override
    public void onReferencesCreated(List<Attachment2> attachments) {
        Log.i(TAG, "onAttachmentsCreated: attachments={}", attachments);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void onReferencesUpdated(List<Attachment2> attachments) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", attachments);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void setDueDate(long date) {
        if (interactor != null) {
            interactor.setDueDate(date, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Progress is shown only when an interactor exists. Leaving the screen is handled by
     * onTodoDeleted when the interactor reports the deletion.
     */
    public void delete() {
        Log.i(TAG, "delete");
        if (interactor != null) {
            showProgress();
            Callback<Void> callback = newCallback(Void.class, TAG);
            interactor.deleteTodo(callback);
        }
    }

    @Override
    public void setRemindMe(long date) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", date);
        if (interactor != null) {
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, message);
                }
            };
            interactor.setReminderMe(date, callback);
        } else {
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    /**
     * Nothing is copied here. The view is asked to show its copy or move choice, and the work
     * starts in processEvent when event 180 arrives with the target binder.
     */
    public void copyOrMoveTo(boolean move) {
        Log.i(TAG, "copyOrMoveTo: isMove={}", move);
        isMove = move;
        if (view != null) {
            view.showCopyOrMove(move);
        }
    }

    /**
     * Progress is shown on the view directly. The attachment list is refreshed through
     * onReferencesDeleted.
     */
    public void deleteTodoAttachment(Attachment2 todoAttachment) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", todoAttachment);
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            Callback<Void> callback = newCallback(Void.class, TAG);
            interactor.deleteReference(todoAttachment, callback);
        }
    }

    @Override
    public void updateNote(String content) {
        if (interactor != null) {
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }
            };
            interactor.setNote(content, callback);
        }
    }

    @Override
    public void onLoadStarted() {
        if (view != null) {
            view.showBoardLoading(baseObject.getBoardId());
        }
    }

    @Override
    public void updateName(String name, List<String> seletedMember) {
        if (interactor != null) {
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);
                }
            };
            interactor.setName(name, callback);
        }
    }

    /**
     * initTodoInteractor takes each new interactor from this package-visible factory.
     */
    BinderObjectInteractor createInteractor() {
        return new TodoInteractorImpl();
    }

    @Override
    public void attachView(TodoView view) {
        super.attachView(view);
    }

    public void setFromMyTodoList(boolean fromMyTodoList) {
        this.isFromMyTodoList = fromMyTodoList;
    }

    @Override
    public void uploadResourceFile(Folder folder, final FileInfo fileInfo, String requestId, final boolean attachToTodo) {
        if (fileInfo == null) {
            Log.e(TAG, "uploadResourceFile fileInfo is null");
            return;
        }
        if (fileInteractor != null) {
            StringResultCallback<File2> callback = new StringResultCallback<File2>() {
                @Override
                public void onResult(String response) {
                    Log.d(TAG, "uploadResourceFile onFileDescriptorCompleted(), requestId={}", response);
                    File2 foundFile = pendingFiles.get(response);
                    if (foundFile != null) {
                        createAttachments(Arrays.asList(foundFile), null);
                        pendingFiles.remove(response);
                    }
                }

                @Override
                public void onCompleted(File2 file) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    if (view != null) {
                        view.hideUploadProgress();
                    }
                    // Only uploads flagged attachToTodo are attached here, keyed by the file id
                    // from fileInfo.
                    if (attachToTodo) {
                        TodoPresenter.this.attachUploadedFile(fileInfo.getFileId(), file);
                    }
                }

                @Override
                public void onError(final int errCode, final String errMsg) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errCode, errMsg);
                    if (view != null) {
                        view.hideUploadProgress();
                    }
                    if (view != null) {
                        view.showError(errCode, errMsg);
                    }
                }
            };
            if (fileInfo.getFile() != null) {
                String pathRequestId = fileInteractor.uploadFile(null, fileInfo.getFile(), requestId, true, null, callback);
                // File and path uploads are tracked as separate request kinds in the base class.
                addFileRequest(pathRequestId);
            } else if (!TextUtils.isEmpty(fileInfo.getPath())) {
                String pathRequestId = fileInteractor.uploadPath(null, fileInfo.getPath(), requestId, true, null, callback);
                addPathRequest(pathRequestId);
            }
        }
    }

    @Override
    public void assignTo(Assignee newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        if (interactor != null && baseObject != null) {
            // A change is either clearing an existing assignee or giving a non-null assignee that
            // differs by equals. For example, current A and new A: unchanged. Current A and new
            // null: changed. Current null and new null: unchanged.
            boolean changed = (newAssignee == null && ((BinderTodo)baseObject).getAssignee() != null) || (newAssignee != null && !newAssignee.equals(baseObject.getAssignee()));
            Log.i(TAG, "assignTo: changed={}", changed);
            if (changed) {
                Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "assignTo: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, message);
                    }
                };
                interactor.assignTo(newAssignee, callback);
            }
        } else {
            // Reached only when interactor or baseObject is null; an unchanged assignee logs
            // nothing here.
            Log.i(TAG, "assignTo: assignee is not changed!");
        }
    }

    @Override
    public void onReferencesDeleted(List<Attachment2> attachments) {
        Log.i(TAG, "onAttachmentsDeleted: attachments={}", attachments);
        if (view != null) {
            view.refreshAttachments();
        }
    }

    @Override
    public void completeTodo(boolean isComplete) {
        Log.i(TAG, "completeTodo: isCompleted={}", isComplete);
        showProgress();

        if (interactor != null) {
            Callback<Void> callback = new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    // 188: todo completed, 189: todo reopened
                    SubscribeEvent event = new SubscribeEvent(isComplete ? 188 : 189);
                    event.setData(baseObject);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            };
            interactor.setCompleted(isComplete, callback);
        }
    }

    @Override
    protected void createAttachments(List<File2> files, List<Page> pages) {
        Log.d(TAG, "createAttachments()");
        if (interactor != null) {
            List<Entity> refs = new ArrayList<>();
            if (files != null && !files.isEmpty()) {
                refs.addAll(files);
            }
            if (pages != null && !pages.isEmpty()) {
                refs.addAll(pages);
            }
            if (!refs.isEmpty()) {
                Callback<Void> callback = new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, message);
                    }
                };
                interactor.createReferences(refs, callback);
            } else {
                Log.e(TAG, "Todo createAttachments refs can not be null");
            }
        }
    }

    @Override
    public void onLoadFinished() {
        if (view != null) {
            view.refreshDetail();
            view.refreshAttachments();
        }
    }

    @Override
    public void cleanup() {
        if (subscription != null) {
            subscription.release();
        }
        if (interactor != null) {
            interactor.cleanup();
        }
        super.cleanup();
    }

    @Override
    public void flagTodo(boolean isFlagged) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlagged);
        showProgress();
        // The result goes to a generic callback made by the base class for this tag.
        if (interactor != null) {
            Callback<Void> callback = newCallback(Void.class, TAG);
            interactor.setFavorite(isFlagged, callback);
        }
    }

    /**
     * A true isPinned creates the pin and a false one deletes it. The view changes only after the
     * server succeeds, and nothing happens before initTodo has created the subscription.
     */
    public void updatePin(String boardId, String toDoId, boolean isPinned) {
        if (subscription != null) {
            if (isPinned) {
                subscription.createPin(boardId, toDoId, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.setPinned(true);
                        }
                    }

                    @Override
                    public void onError(final int errCode, final String errMsg) {
                        Log.e(TAG, "create pin" + " errorCode=" + errCode + " ,message=" + errMsg);
                    }
                });
            } else {
                subscription.deletePin(boardId, toDoId, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (view != null) {
                            view.setPinned(false);
                        }
                    }

                    @Override
                    public void onError(final int errCode, final String errMsg) {
                        Log.e(TAG, "delete pin" + " errorCode=" + errCode + " ,message=" + errMsg);
                    }
                });
            }
        }
    }


    @Override
    public void onRefreshed() {
        if (view != null) {
            view.refreshComments();
        }
    }

    @Subscribe
    public void processEvent(SubscribeEvent event) {
        // 180: copy or move the todo to another binder
        if (event.getType() == 180) {
            showProgress();

            // The event data is expected to be a UserBinder. Any other type fails this cast.
            UserBinder targetBinder = (UserBinder) event.getData();
            Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
            if (interactor != null) {
                // A new callback is made for each request. It hides progress and, for a move,
                // deletes the original after the copy.
                Callback<Void> callback = new CopyTodoCallback(this, targetBinder);
                interactor.copyTodo(targetBinder, callback);
            }
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean success) {
        // The superclass is called before either path below runs.
        super.onBinderLoadSuccess(success);
        Log.d(TAG, "onBinderLoadSuccess(), mIsFromMytodoList={}", isFromMyTodoList);
        // The to-do received here is swapped for the matching entry in the binder's full to-do
        // list before initTodo, so the interactor works on the binder's own object.
        if (isFromMyTodoList) {
            TodoInteractor interactor2 =new TodoInteractorImpl2();
            BinderInfo binderInfo = new BinderInfo();
            binderInfo.setBinderId(baseObject.getBinderId());
            // The second interactor gets only the binder id and no listener. It is used once, for
            // this lookup.
            interactor2.init(binderInfo, null);
            Callback<List<Todo>> callback = new Callback<List<Todo>>() {
                @Override
                public void onCompleted(List<Todo> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean found = false;
                    for (Todo item : response) {
                        // Matching is by id, and only entries that are BinderTodo instances can
                        // match.
                        if (item instanceof BinderTodo && item.getId() == ((BinderTodo) baseObject).getId()) {
                            baseObject = (BinderTodo) item;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        initTodo();
                        if (view != null) {
                            view.refreshDetail();
                        }
                    } else {
                        // With no match, initTodo never runs, so interactor stays null and most
                        // actions do nothing.
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            };
            interactor2.retrieveAllTodoList(callback);
        } else {
            initTodo();
        }
    }

    /**
     * A null comment is ignored. The edited text and the extracted member ids go to the interactor
     * with the feed's to-do comment.
     */
    public void updateComment(Feed comment, String plainText, List<String> extractMembers) {
        if (comment == null) {
            return;
        }
        final Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onCompleted(final Void aVoid) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, errorMsg);
            }
        };
        interactor.updateComment(comment.getTodoComment(), plainText, extractMembers, callback);
    }

    // The interactor's change events, joined to the refreshes above.
    @Override
    public void onActivitiesCreated(List<Feed> feeds) {
        // New feeds are appended to the list, and the view gets the whole list again.
        comments.addAll(feeds);
        if (view != null) {
            view.showComments(comments);
        }
    }

    @Override
    public void onActivitiesUpdated(List<Feed> feeds) {
        // Updated feeds do not change the comments list; the view only refreshes its comments.
        onRefreshed();
    }

    @Override
    public void onActivitiesDeleted(List<Feed> feeds) {
        // Removal relies on Feed equality. Feeds not found in the list are skipped.
        comments.removeAll(feeds);
        if (view != null) {
            view.showComments(comments);
        }
    }

    @Override
    public void onTodoUpdated() {
        // A change to the to-do or its reminder refreshes both the detail and the attachments.
        onLoadFinished();
    }

    @Override
    public void onTodoReminderUpdated() {
        onLoadFinished();
    }

    @Override
    public void onTodoDeleted() {
        // Leaving the screen follows the interactor's deletion report, not the local delete()
        // call.
        if (view != null) {
            view.onFlowRemoved();
        }
    }

    /** The to-do's activities (its comments among them) as the view lists them. */
    private final List<Feed> comments = new ArrayList<>();

    /** Opened from the conversation's timeline (its "View in Timeline" leads back there). */
    private boolean startedFromTimeline;

    public void setStartedFromTimeline(boolean fromTimeline) {
        this.startedFromTimeline = fromTimeline;
    }

    /** Files may be attached while the user may edit the to-do. */
    public boolean isAddFileAllowed() {
        // False until a to-do is set, and false for a read-only one.
        return baseObject != null && !baseObject.isReadOnly();
    }
}
