package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.isdk.protocol.JsonRequest;

import org.json.JSONArray;

import java.io.File;

/** Adds content to a binder's chat: it is bound to one binder, then uploads images into it. */
public class ChatInteractorImpl {
    private BinderInfo binder;

    /** Binds this interactor to the binder whose chat it adds to. */
    public void deleteChatContent(BinderInfo info) {
        this.binder = info;
    }

    /** Uploads the image at path into the bound binder, into folder when one is given. */
    public void uploadImage(Folder folder, String path, String name, int width, int height, String thumbPath,
                            String original, boolean silent, Object extra, final Callback<BinderFile> callback) {
        JsonRequest req = new JsonRequest("UPLOAD_BOARD_FILES");
        req.setObjectId(binder.getObjectId());
        req.addDataItem("names", new JSONArray().put(name != null ? name : new File(path).getName()));
        if (folder != null) {
            req.addDataItem("folder_id", folder.getId());
        }
        SdkFactory.getClient().sendRequest(req, (response, requestId) -> {
            if (callback == null) {
                return;
            }
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}
