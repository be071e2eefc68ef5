package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class PageFileInteractor implements PageFileService {
    private static final String logTag = "g1";

    private SdkClient sdkClient = SdkFactory.getClient();
    /**
     * The binder that every request targets; it is set by setEntity and read without a null check.
     */
    private BinderInfo entity;
    /**
     * Receives grouped file and page notifications; when it is null, pushes still update the
     * caches but no one is notified.
     */
    private SignerInteractor.PageChangeListener pageChangeListener;

    /**
     * Files by id. The same File2 instance is reused across the initial reply and later pushes, so
     * listeners receive objects they may already hold.
     */
    private Map<String, File2> filePages = new HashMap<>();
    /**
     * Pages by id, filled by the signature page reply and by the page operations in file pushes.
     */
    private Map<String, Page> pages = new HashMap<>();
    /**
     * The only tracked subscription id, shared by file and signature page subscriptions, so
     * subscribing to one cancels the other.
     */
    private String requestId;

    /**
     * Applies one pushed batch. Each entry under files carries an id and an operation; the caches
     * are updated and the affected objects are collected per kind. The listener then gets one call
     * per kind, not one call per entry.
     */
    private void handleFilesUpdate(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handlePagesUpdate(), no response content!");
            return;
        }

        Log.d(logTag, "handlePagesUpdate(),  response = {}", res);

        // A push that is not a success is ignored without any log or notification.
        if (res.getType() == JsonResponse.Type.SUCCESS) {
            // Each list stays null until an entry of its kind appears, which is why the notify
            // step checks for null as well as for empty.
            List<File2> addedFiles = null;
            List<File2> updatePages = null;
            List<File2> deletedFiles = null;
            List<Page> addedPages = null;
            List<Page> updatedPages = null;
            List<Page> deletedPages = null;

            JsonResponseData result = res.getData();
            if (result != null) {
                List<JsonResponseData> files = result.getList("files");
                if (files != null) {
                    for (JsonResponseData f : files) {
                        String id = f.getString("id");
                        String operation = f.getString("operation");

                        // ADD reuses a cached file when one exists, so a repeated add of the same
                        // id reports the same instance again.
                        if ("ADD".equals(operation)) {
                            File2 file = filePages.get(id);
                            if (file == null) {
                                file = new File2();
                                file.setId(id);
                                file.setBinderId(entity.getBinderId());
                                filePages.put(id, file);
                            }

                            if (addedFiles == null) {
                                addedFiles = new ArrayList<>();
                            }
                            addedFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // Updates for ids that were never added are skipped along with their
                            // event, and they are not reported.
                            File2 file = filePages.get(id);

                            if (file != null) {
                                if (updatePages == null) {
                                    updatePages = new ArrayList<>();
                                }
                                updatePages.add(file);
                            } else {
                                continue;
                            }

                            // Upload events are mapped to convert status codes: UPLOADING sets 10
                            // plus the reported progress, DONE sets 30 and progress 100, ERROR
                            // sets 40, and CONVERT_INVALID_PASSWORD sets 80. Any other upload
                            // status leaves the file unchanged, while a convert-status event
                            // copies the server's code directly.
                            JsonResponseData event = f.getObject("event");
                            if (event != null) {
                                String eventName = event.getString("name");
                                if ("FILE_UPLOAD".equals(eventName)) {
                                    String status = event.getString("upload_status");
                                    if ("UPLOADING".equals(status)) {
                                        // The reported number is narrowed to float; for example,
                                        // 42.5 is stored as 42.5f.
                                        float progress = (float)event.getNumber("progress");
                                        file.setConvertStatus(10);
                                        file.setProgress(progress);
                                    } else if ("DONE".equals(status)) {
                                        file.setConvertStatus(30);
                                        file.setProgress(100f);
                                    } else if ("ERROR".equals(status)) {
                                        file.setConvertStatus(40);
                                    } else if ("CONVERT_INVALID_PASSWORD".equals(status)) {
                                        file.setConvertStatus(80);
                                    }
                                } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {
                                    file.setConvertStatus(event.getInt("file_convert_status"));
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove both drops the cache entry and returns it, so a delete for an
                            // unknown id reports nothing.
                            File2 file = filePages.remove(id);

                            if (file != null) {
                                if (deletedFiles == null) {
                                    deletedFiles = new ArrayList<>();
                                }
                                deletedFiles.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Page operations carry their id in page_id rather than in id, and
                            // they share the same entry list as file operations.
                            String pageId = f.getString("page_id");
                            Page page = pages.get(pageId);
                            if (page == null) {
                                page = new Page();
                                page.setId(pageId);
                                page.setBinderId(entity.getBinderId());
                                pages.put(pageId, page);
                            }

                            if (addedPages == null) {
                                addedPages = new ArrayList<>();
                            }
                            addedPages.add(page);
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = f.getString("page_id");
                            // As with files, updates for unknown pages are dropped; no page fields
                            // change here, and the listener simply receives the cached object.
                            Page page = pages.get(pageId);

                            if (page != null) {
                                if (updatedPages == null) {
                                    updatedPages = new ArrayList<>();
                                }
                                updatedPages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            String pageId = f.getString("page_id");
                            Page page = pages.remove(pageId);

                            if (page != null) {
                                if (deletedPages == null) {
                                    deletedPages = new ArrayList<>();
                                }
                                deletedPages.add(page);
                            }
                        }
                    }
                }
            }

            // Notifications go out in a fixed order: order flags first, then files added, updated
            // and deleted, then pages added, updated and deleted.
            if (pageChangeListener != null) {
                // The order flags are read from the batch data even when it has no files list; the
                // file order callback is given null.
                if (result != null && result.getBoolean("file_order_update")) {
                    pageChangeListener.onFileOrderChanged(null);
                }

                if (result != null && result.getBoolean("page_order_update")) {
                    pageChangeListener.onPageOrderChanged();
                }

                if (addedFiles != null && !addedFiles.isEmpty()) {
                    pageChangeListener.onFilesAdded(addedFiles);
                }

                if (updatePages != null && !updatePages.isEmpty()) {
                    pageChangeListener.onFilesUpdated(updatePages);
                }

                if (deletedFiles != null && !deletedFiles.isEmpty()) {
                    pageChangeListener.onFilesDeleted(deletedFiles);
                }

                if (addedPages != null && !addedPages.isEmpty()) {
                    pageChangeListener.onPagesAdded(addedPages);
                }

                if (updatedPages != null && !updatedPages.isEmpty()) {
                    pageChangeListener.onPagesUpdated(updatedPages);
                }

                if (deletedPages != null && !deletedPages.isEmpty()) {
                    pageChangeListener.onPagesDeleted(deletedPages);
                }
            }
        }
    }

    /**
     * Builds the initial file list from the reply's data array of ids, in the server's order, and
     * creates and caches a File2 for any id not yet known. For example, data [a, b] with a already
     * cached returns the cached a followed by a new b, which is now cached too.
     */
    private void handleFilesResponse(JsonResponse res, Callback<List<Entity>> cb) {
        // A null reply returns without calling cb, so the caller gets neither a result nor an
        // error.
        if (res == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        if (res.getType() == JsonResponse.Type.SUCCESS) {
            List<Entity> files = new ArrayList<>();
            String[] orders = res.getStringArray("data");
            // A missing array still completes, with an empty list.
            if (orders != null) {
                for (String uuid : orders) {
                    File2 file = filePages.get(uuid);
                    if (file == null) {
                        file = new File2();
                        file.setId(uuid);
                        file.setBinderId(entity.getBinderId());
                        filePages.put(uuid, file);
                    }
                    files.add(file);
                }
            }
            if (cb != null) {
                cb.onCompleted(files);
            }
        } else {
            if (cb != null) {
                cb.onError(res.getErrorCode(), res.getErrorMessage());
            }
        }
    }

    /**
     * Same shape as the file reply, except that page entries are objects under data.pages and only
     * their id is read; unknown ids get a new cached Page.
     */
    private void handlePagesResponse2(JsonResponse res, Callback<List<Page>> cb) {
        if (res == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        if (res.getType() == JsonResponse.Type.SUCCESS) {
            List<Page> pgs = new ArrayList<>();
            JsonResponseData result = res.getData();
            // Missing data or a missing pages list still completes, with an empty list.
            if (result != null) {
                List<JsonResponseData> resultPages = result.getList("pages");
                if (resultPages != null) {
                    for (JsonResponseData info : resultPages) {
                        String pageId = info.getString("id");
                        Page page = pages.get(pageId);
                        if (page == null) {
                            page = new Page();
                            page.setId(pageId);
                            page.setBinderId(entity.getBinderId());
                            pages.put(pageId, page);
                        }
                        pgs.add(page);
                    }
                }
            }
            if (cb != null) {
                cb.onCompleted(pgs);
            }
        } else {
            if (cb != null) {
                cb.onError(res.getErrorCode(), res.getErrorMessage());
            }
        }
    }

    /**
     * Handles pushes on the signature page subscription; only a null push is logged.
     */
    private void handleSignaturePagesAck(JsonResponse res) {
        if (res == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }

        if (res.getType() == JsonResponse.Type.SUCCESS) {
            // Page updates of a signature file are not processed.
        }
    }

    @Override
    public void subscribeFiles(Folder folder, Callback<List<Entity>> cb) {
        // Drops whichever subscription is live, including a signature page one, before the new id
        // is registered.
        clearPendingRequest();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        sdkClient.addSubscription(requestId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onUpdate(JsonResponse res, String listId) {
                handleFilesUpdate(res);
            }

            @Override
            public void onResponse(JsonResponse res, String listId) {
                handleFilesResponse(res, cb);
            }
        });

        req.setRequestId(requestId);
        // A null folder is accepted and just leaves the item id unset.
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        req.setObjectId(entity.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "files");

        Log.i(logTag, "subscribePages(), req={}", req);
        // No response handler is given; the reply arrives through the subscription handler keyed
        // by requestId.
        sdkClient.sendRequest(req, null);
    }

    /**
     * To retrieve the Signature Page.
     */
    @Override
    public void subscribeSignaturePages(SignatureFile file, Callback<List<Page>> cb) {
        // Returns before touching the current subscription, so a null file leaves any existing one
        // running and cb is never called.
        if (file == null) {
            Log.w(logTag, "subscribePages: no signature file");
            return;
        }

        clearPendingRequest();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        sdkClient.addSubscription(requestId, new SdkClient.SubscriptionHandler() {
            @Override
            public void onUpdate(JsonResponse res, String listId) {
                handleSignaturePagesAck(res);
            }

            @Override
            public void onResponse(JsonResponse res, String listId) {
                handlePagesResponse2(res, cb);
            }
        });

        req.setRequestId(requestId);
        // The signature file's id names the item whose pages are listed.
        req.setItemId(file.getId());
        req.setObjectId(entity.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "pages");

        Log.i(logTag, "subscribePages(), req={}", req);
        sdkClient.sendRequest(req, null);
    }

    /**
     * Passes -1 for both editor types, which createTodoWithEditors treats as leaving them unset.
     */
    @Override
    public void createTodo(String title, List<String> userIds, Callback<BinderTodo> cb) {
        createTodoWithEditors(title, userIds, -1, -1, cb);
    }

    /**
     * Sends CREATE_TODO for the current binder. A value of -1 for editable or completable leaves
     * that field out, and any other value is sent unchanged. For example, (title, null, 2, -1)
     * sends only name and editable_editor_type 2.
     */
    public void createTodoWithEditors(String title, List<String> userIds, int editable, int completable, Callback<BinderTodo> cb) {
        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(entity.getBinderId());
        req.addDataItem("name", title);

        // An empty user list is treated like null and left out of the request.
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", userIds);
        }

        if (editable != -1) {
            req.addDataItem("editable_editor_type", editable);
        }
        if (completable != -1) {
            req.addDataItem("completable_editor_type", completable);
        }

        Log.i(logTag, "createTodo(), req={}", req);
        sdkClient.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse res, String listId) {
                if (res.getType() == JsonResponse.Type.SUCCESS) {
                    BinderTodo todo = null;

                    JsonResponseData result = res.getData();
                    if (result != null) {
                        String todoId = result.getString("todo_id");

                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setBinderId(entity.getBinderId());
                    }

                    if (cb != null) {
                        cb.onCompleted(todo);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(res.getErrorCode(), res.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Only stores the two references; the caches and any live subscription stay as they are.
     */
    @Override
    public void setEntity(BinderInfo e, SignerInteractor.PageChangeListener listener) {
        this.entity = e;
        this.pageChangeListener = listener;
    }

    /**
     * Sends the flag for the current binder; the callback gets null on success, or the SDK error
     * code and message otherwise.
     */
    @Override
    public void setLocalMode(boolean on, Callback<Void> cb) {
        JsonRequest req = new JsonRequest("SET_LOCAL_MODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(entity.getBinderId());
        req.addDataItem("is_local_mode", on);

        Log.i(logTag, "setLocalMode(), req={}", req);
        sdkClient.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse res, String listId) {
                if (res.getType() == JsonResponse.Type.SUCCESS) {
                    if (cb != null) {
                        cb.onCompleted(null);
                    }
                } else {
                    if (cb != null) {
                        cb.onError(res.getErrorCode(), res.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Unregisters the tracked subscription and forgets its id. With no id it does nothing, so
     * repeated calls have no further effect.
     */
    private void clearPendingRequest() {
        if (!StringUtils.isEmpty(requestId)) {
            sdkClient.removeSubscription(requestId);
            requestId = null;
        }
    }

    /**
     * Only ends the subscription; filePages and pages keep their entries, unlike the mention base
     * class, which also clears its maps.
     */
    @Override
    public void cleanup() {
        clearPendingRequest();
    }
}
