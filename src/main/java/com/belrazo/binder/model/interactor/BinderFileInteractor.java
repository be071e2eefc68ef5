package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.UUID;

/**
 * Files made in one binder (set with setBinderInfo): whiteboards.
 */
public class BinderFileInteractor {
    private final SdkClient client = SdkFactory.getClient();
    private BinderInfo binderInfo;

    public void setBinderInfo(BinderInfo binderInfo) {
        this.binderInfo = binderInfo;
    }

    /**
     * A new whiteboard file (one blank page) in the folder, or at the binder's top level when
     * folder is null; typeId, statusCode and description are stored with the file.
     */
    public void createWhiteboardFile(Folder folder, int typeId, int statusCode, String description,
                                     boolean silent, final Callback<File2> callback) {
        createWhiteboardFile(folder, null, typeId, statusCode, 0, 0, description, silent, callback);
    }

    /** The same, the file named name (the server's default name when null), its page width by height (the server's default size when 0). */
    public void createWhiteboardFile(Folder folder, String name, int typeId, int statusCode, int width, int height,
                                     String description, boolean silent, final Callback<File2> callback) {
        JsonRequest req = new JsonRequest("CREATE_WHITEBOARD");
        req.setRequestId(UUID.randomUUID().toString());
        final String objectId = binderInfo.getObjectId();
        req.setObjectId(objectId);
        if (folder != null) req.setItemId(folder.getId());
        if (name != null) req.addDataItem("name", name);
        req.addDataItem("type", typeId);
        req.addDataItem("status", statusCode);
        if (width > 0) req.addDataItem("width", width);
        if (height > 0) req.addDataItem("height", height);
        if (description != null) req.addDataItem("description", description);
        req.addDataItem("silent", silent);
        client.sendRequest(req, (response, requestId) -> {
            if (callback == null) return;
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            File2 file = new File2();
            file.setObjectId(objectId);
            file.setId(response.getData().getString("file_id"));
            callback.onCompleted(file);
        });
    }

    public void cleanup() {
        binderInfo = null;
    }
}
