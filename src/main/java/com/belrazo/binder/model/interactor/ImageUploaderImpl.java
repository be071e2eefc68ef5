package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.isdk.protocol.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one page of a binder: locks it for this user's web-note editing, unlocks it, and sets
 * its vector (annotation) file; and the signees of the binder's signature files: adds them, and
 * places their signatures.
 */
public class ImageUploaderImpl {
    private Page page;

    public void init(Page page, Object listener) {
        this.page = page;
    }

    public void attachListener(Page page, Object listener) {
        this.page = page;
    }

    /** The page's editor becomes the signed-in user. */
    public void lock(Callback<Void> callback) {
        setPageProperty("editor", SdkFactory.getClient().getUserObjectId(), callback);
    }

    public void unlock(Callback<Void> callback) {
        setPageProperty("editor", "", callback);
    }

    /** The page's vector file becomes the file at path, read-only or editable. */
    public void setReadOnly(String path, boolean readOnly, Callback<Void> callback) {
        JSONObject vector = new JSONObject();
        try {
            vector.put("path", path).put("read_only", readOnly);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setPageProperty("vector", vector, callback);
    }

    private void setPageProperty(String key, Object value, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SET_PROPERTY");
        req.setObjectId(page.getObjectId());
        req.setItemId(page.getId());
        req.addDataItem("key", key);
        req.addDataItem("value", value);
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> UserBindersInteractor.answer(response, callback));
    }

    /** The elements (annotations, signature fields) placed on the page. */
    public void fetchPages(final Callback<java.util.List<com.belrazo.binder.model.entity.PageElement>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setObjectId(page.getObjectId());
        req.setItemId(page.getId());
        req.addDataItem("property", "elements");
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            java.util.List<com.belrazo.binder.model.entity.PageElement> elements = new java.util.ArrayList<>();
            for (com.belrazo.isdk.protocol.JsonResponseData item : response.getData().getList("elements")) {
                com.belrazo.binder.model.entity.PageElement element = new com.belrazo.binder.model.entity.PageElement();
                element.setObjectId(page.getObjectId());
                element.setItemId(item.getString("id"));
                elements.add(element);
            }
            callback.onCompleted(elements);
        });
    }

    private String binderId;

    /** Binds to the binder whose signees sign. */
    public void attachListener(String binderId, Object listener) {
        this.binderId = binderId;
    }

    /** The signee places the signature image (name, from path) in the file's field index, in color. */
    public void updateBinderInfo(com.belrazo.binder.model.entity.Signee signee, String path, String name, String color,
                                 int index, Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SIGNEE_UPLOAD_SIGNATURE");
        req.setObjectId(binderId);
        req.setItemId(signee.getId());
        req.addDataItem("name", name);
        req.addDataItem("path", path);
        req.addDataItem("color", color);
        req.addDataItem("index", index);
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> UserBindersInteractor.answer(response, callback));
    }

    /** The assignee (a member of the binder) joins, as a signee, the signature file that the user prepares. */
    public void fetchBinderDetail(com.belrazo.binder.model.entity.Assignee assignee,
                                  Callback<com.belrazo.binder.model.entity.Binder3> callback) {
        createSignee("user_id", assignee.getUserId(), callback);
    }

    /** The user with this e-mail address joins, as a signee, the signature file that the user prepares. */
    public void fetchBinderById(String email, Callback<com.belrazo.binder.model.entity.Binder3> callback) {
        createSignee("email", email, callback);
    }

    private void createSignee(String key, String value, final Callback<com.belrazo.binder.model.entity.Binder3> callback) {
        JsonRequest req = new JsonRequest("CREATE_SIGNEE");
        req.setObjectId(binderId);
        req.addDataItem(key, value);
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            com.belrazo.binder.model.entity.Binder3 signee = new com.belrazo.binder.model.entity.Binder3();
            signee.setObjectId(binderId);
            signee.setId(response.getData().getString("signee_id"));
            callback.onCompleted(signee);
        });
    }
}
