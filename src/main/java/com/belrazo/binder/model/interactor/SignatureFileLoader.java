/*
 * Keeps lists of one binder's signature files, folders and files in step with the server through
 * the SDK client, and also creates folders, signature files and file copies. init must run first:
 * it stores the binder and both listeners, and nearly every request reads the binder's object id.
 * Lists go through retrieve, either as a one-time request or as a subscription. A subscription's
 * first answer goes to the caller, and its later pushes are split by changes into added, updated
 * and deleted groups for the listeners. Entities are shared by id through the known map, and
 * cleanup drops every subscription together with that map.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Default implementation of {@link SignerInteractor}: one subscription per list, kept until
 * cleanup.
 */
public class SignatureFileLoader implements SignerInteractor {
    /**
     * Taken from the factory when the loader is built; every request and subscription of this
     * loader goes through it.
     */
    private final SdkClient client = SdkFactory.getClient();
    /**
     * Request ids of the open subscriptions, recorded by retrieve so that cleanup can remove each
     * one.
     */
    private final List<String> subscriptionIds = new ArrayList<>();
    /**
     * Entities by item id, so a list answer and later pushes naming the same id hand out the same
     * object; entries leave on a DELETE push or at cleanup.
     */
    private final Map<String, Entity> known = new HashMap<>();
    /**
     * Folder ids whose files loadFiles has already subscribed to; null stands for the top level,
     * which HashSet accepts as a key.
     */
    private final Set<String> subscribedFileFolders = new HashSet<>();
    private BinderInfo binder;
    /**
     * Listener for folder and file pushes; when it is null, pushes are still parsed but nobody
     * hears them, and loadFiles never subscribes.
     */
    private Callback callback;
    private SignerInteractorCallback signatureCallback;

    /** The entity of an item of the binder, made once per id. */
    @SuppressWarnings("unchecked")
    private <T extends Entity> T entity(String id, Class<T> type) {
        Entity e = known.get(id);
        // A new entity is made when the id is unknown or when the stored one is of another class,
        // which it then replaces; for example, an id first seen as a Folder and then asked for as
        // a File2 gets a fresh File2.
        if (!type.isInstance(e)) {
            try {
                // Needs a public no-argument constructor; a failure surfaces as
                // IllegalStateException.
                e = type.newInstance();
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
            // The binder is read here, so init must have run before any answer arrives.
            e.setObjectId(binder.getObjectId());
            e.setId(id);
            known.put(id, e);
        }
        return (T) e;
    }

    /** Sends a RETRIEVE_LIST of the binder (subscribed when a handler for the pushes is given). */
    private void retrieve(String property, Folder folder, SdkClient.ResponseHandler first, SdkClient.ResponseHandler pushes) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A fresh id per request; for a subscription it is also the key the client routes answers
        // by, and the one cleanup removes.
        String id = UUID.randomUUID().toString();
        req.setRequestId(id);
        req.setObjectId(binder.getObjectId());
        if (folder != null) req.setItemId(folder.getId());
        req.addDataItem("property", property);
        // Without a push handler this is a one-time request answered straight to first.
        if (pushes == null) {
            client.sendRequest(req, first);
            return;
        }
        // Recorded before sending, so cleanup can end the subscription even if no answer has come
        // yet.
        subscriptionIds.add(id);
        // The handler is registered under the id before the request goes out, so it is in place
        // for the first answer; the request itself is then sent with no handler of its own.
        client.addSubscription(id, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // The subscription's initial answer goes to the same handler a one-time request
                // would use.
                first.onResponse(response, requestId);
            }

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                // Every later push goes to the push handler.
                pushes.onResponse(response, requestId);
            }
        });
        // Marks the request as a subscription; it must be set before sendRequest.
        req.setSubscribe(true);
        client.sendRequest(req, null);
    }

    /** The entities of a list answer: an id array ("files") or {property: [{id}]}. */
    private <T extends Entity> List<T> listed(JsonResponse response, String property, Class<T> type) {
        List<T> list = new ArrayList<>();
        // The plain form is tried first: if data is an array of ids, such as ["a", "b"], each id
        // becomes an entity of the type. Otherwise the ids are read from the objects under the
        // property, and a response with neither gives an empty list.
        String[] ids = response.getStringArray("data");
        if (ids != null) {
            for (String id : ids) list.add(entity(id, type));
        } else if (response.getData() != null) {
            for (JsonResponseData item : response.getData().getList(property)) list.add(entity(item.getString("id"), type));
        }
        return list;
    }

    /** Splits a push into the items added, updated and deleted, in that order. */
    private <T extends Entity> List<List<T>> changes(JsonResponse push, String property, Class<T> type) {
        List<List<T>> changes = new ArrayList<>();
        // Always three lists, with index 0 for added, 1 for updated and 2 for deleted, so callers
        // can index them without checks even when the push failed or carried no data.
        for (int i = 0; i < 3; i++) changes.add(new ArrayList<T>());
        JsonResponseData data = push.isSuccess() ? push.getData() : null;
        if (data == null) return changes;
        for (JsonResponseData item : data.getList(property)) {
            String op = item.getString("operation");
            T e = entity(item.getString("id"), type);
            // Any operation other than ADD or UPDATE lands in the deleted list; for example, items
            // ADD x, UPDATE y, DELETE z give [[x], [y], [z]].
            changes.get("ADD".equals(op) ? 0 : "UPDATE".equals(op) ? 1 : 2).add(e);
            // The entity is fetched before removal, so the deleted list holds the object listeners
            // already knew, while a later ADD of that id gets a new one.
            if ("DELETE".equals(op)) known.remove(e.getId());
        }
        return changes;
    }

    /**
     * Reports a list answer to an optional callback: the list on success, or the response's error
     * code and message otherwise; with no callback nothing happens.
     */
    private static <T> void answer(JsonResponse response, List<T> list, com.belrazo.binder.model.interactor.Callback<List<T>> cb) {
        if (cb == null) return;
        if (response.isSuccess()) {
            cb.onCompleted(list);
        } else {
            cb.onError(response.getErrorCode(), response.getErrorMessage());
        }
    }

    @Override
    public void init(BinderInfo binder, Callback callback, SignerInteractorCallback signatureCallback) {
        // All three are kept even when null; the subscriptions' push handlers read callback when
        // each push arrives, not at this point.
        this.binder = binder;
        this.callback = callback;
        this.signatureCallback = signatureCallback;
        // Without a signature listener no signature subscription is opened.
        if (signatureCallback == null) return;
        retrieve("signature_files", null, (response, id) -> {
            // A failed first answer is dropped, so the listener hears nothing until a push.
            if (response.isSuccess()) signatureCallback.onSignaturesLoaded(listed(response, "signature_files", SignatureFile.class));
        }, (push, id) -> {
            // Only added and removed signature files are forwarded; updated ones are not passed
            // on.
            List<List<SignatureFile>> c = changes(push, "signature_files", SignatureFile.class);
            if (!c.get(0).isEmpty()) signatureCallback.onSignaturesAdded(c.get(0));
            if (!c.get(2).isEmpty()) signatureCallback.onSignaturesRemoved(c.get(2));
        });
    }

    @Override
    public void subscribeSubFolders(Folder folder, com.belrazo.binder.model.interactor.Callback<List<Folder>> cb) {
        // The first answer goes to cb, and later pushes go to the listener given to init.
        retrieve("folders", folder, (response, id) -> answer(response, listed(response, "folders", Folder.class), cb), (push, id) -> {
            List<List<Folder>> c = changes(push, "folders", Folder.class);
            // Changes are parsed before this check, so DELETE pushes still remove entries from the
            // known map even with no listener.
            if (callback == null) return;
            if (!c.get(0).isEmpty()) callback.onFoldersCreated(c.get(0));
            if (!c.get(1).isEmpty()) callback.onFoldersUpdated(c.get(1));
            if (!c.get(2).isEmpty()) callback.onFoldersDeleted(c.get(2));
            // Called after every push that reaches a listener, even when all three groups are
            // empty.
            callback.onContentChanged();
        });
    }

    @Override
    public void subscribeSubFiles(Folder folder, com.belrazo.binder.model.interactor.Callback<List<File2>> cb) {
        retrieve("files", folder, (response, id) -> answer(response, listed(response, "files", File2.class), cb), (push, id) -> {
            List<List<File2>> c = changes(push, "files", File2.class);
            if (callback == null) return;
            if (!c.get(0).isEmpty()) callback.onFilesCreated(c.get(0));
            if (!c.get(1).isEmpty()) callback.onFilesUpdated(c.get(1));
            if (!c.get(2).isEmpty()) callback.onFilesDeleted(c.get(2));
            callback.onContentChanged();
        });
    }

    /** The files inside a folder; with a listener given to init, their later changes go to it. */
    @Override
    public void loadFiles(Folder folder, com.belrazo.binder.model.interactor.Callback<List<File2>> cb) {
        // Subscribes only when a listener exists and this folder has not been subscribed yet,
        // since Set.add returns false for a repeat. For example, two loadFiles calls on the same
        // folder open one subscription, and the second call gets a one-time answer.
        if (callback != null && subscribedFileFolders.add(folder == null ? null : folder.getId())) {
            subscribeSubFiles(folder, cb);
            return;
        }
        // A one-time request, so no subscription id is recorded.
        retrieve("files", folder, (response, id) -> answer(response, listed(response, "files", File2.class), cb), null);
    }

    @Override
    public void createFolder(String name, Folder parent, com.belrazo.binder.model.interactor.Callback<Folder> cb) {
        JsonRequest req = new JsonRequest("CREATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (parent != null) req.setItemId(parent.getId());
        req.addDataItem("name", name);
        // Without a callback the answer is ignored.
        client.sendRequest(req, (response, id) -> {
            if (cb == null) return;
            if (!response.isSuccess()) {
                cb.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            Folder folder = new Folder();
            // The new folder is built from the returned id alone and is not added to known, so a
            // later folder push for that id yields a different object.
            folder.setObjectId(binder.getObjectId());
            folder.setId(response.getData().getString("folder_id"));
            cb.onCompleted(folder);
        });
    }

    @Override
    public void copyFiles(List<? extends File2> files, com.belrazo.binder.model.entity.UserBinder destBinder, Folder folder,
                          com.belrazo.binder.model.interactor.Callback<List<com.belrazo.binder.model.entity.BinderFile>> cb) {
        // Copies into the destination binder's board, keeping the names, leaving feed entries and
        // without moving; the results are BinderFile objects.
        copy(files, destBinder.getBoardId(), folder, null, false, false, com.belrazo.binder.model.entity.BinderFile.class, cb);
    }

    @Override
    public void copyFiles(List<File2> files, String destBinderId, Folder folder, List<String> names, boolean suppressFeed,
                          boolean move, com.belrazo.binder.model.interactor.Callback<List<File2>> cb) {
        copy(files, destBinderId, folder, names, suppressFeed, move, File2.class, cb);
    }

    private <T extends File2> void copy(List<? extends File2> files, String destBinderId, Folder folder, List<String> names,
                                        boolean suppressFeed, boolean move, Class<T> type,
                                        com.belrazo.binder.model.interactor.Callback<List<T>> cb) {
        JsonRequest req = new JsonRequest("COPY_FILES");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        List<String> ids = new ArrayList<>();
        // The ids are sent in the order of files.
        for (File2 f : files) ids.add(f.getId());
        req.addDataItem("file_ids", new org.json.JSONArray(ids));
        req.addDataItem("to_board_id", destBinderId);
        if (folder != null) req.addDataItem("to_folder_id", folder.getId());
        if (names != null) req.addDataItem("names", new org.json.JSONArray(names));
        req.addDataItem("suppress_feed", suppressFeed);
        req.addDataItem("move", move);
        client.sendRequest(req, (response, id) -> {
            if (cb == null) return;
            if (!response.isSuccess()) {
                cb.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            List<T> copies = new ArrayList<>();
            // One object of the requested type per returned id, set to the destination binder
            // rather than this one, and not entered into known.
            for (String fileId : response.getData().getStringList("file_ids")) {
                try {
                    T copy = type.newInstance();
                    copy.setObjectId(destBinderId);
                    copy.setId(fileId);
                    copies.add(copy);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            cb.onCompleted(copies);
        });
    }

    @Override
    public void createSignatureFile(File2 file, String binderId, String name,
                                    com.belrazo.binder.model.interactor.Callback<SignatureFile> cb) {
        JsonRequest req = new JsonRequest("CREATE_SIGNATURE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        // Unlike the other requests, this one goes to the binder id given by the caller, not to
        // the binder from init.
        req.setObjectId(binderId);
        req.setItemId(file.getId());
        req.addDataItem("name", name);
        client.sendRequest(req, (response, id) -> {
            if (!response.isSuccess()) {
                cb.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            SignatureFile created = new SignatureFile();
            created.setObjectId(binderId);
            // The result holds only the binder id and the returned id.
            created.setId(response.getData().getString("signature_file_id"));
            cb.onCompleted(created);
        });
    }

    @Override
    public void cleanup() {
        // Ends each recorded subscription; the binder and listeners remain, so new subscriptions
        // can be opened after cleanup.
        for (String id : subscriptionIds) client.removeSubscription(id);
        subscriptionIds.clear();
        // Clearing this lets loadFiles subscribe again to folders it has seen before.
        subscribedFileFolders.clear();
        known.clear();
    }

    /** Loads the binder's top-level files; their changes go to the listener given to init. */
    public void load(Folder folder) {
        // With no callback the first list is not delivered: with a listener only later pushes are
        // heard, and without one the answer is discarded.
        loadFiles(folder, null);
    }
}
