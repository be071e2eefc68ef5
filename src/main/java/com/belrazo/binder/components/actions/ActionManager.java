package com.belrazo.binder.components.actions;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.ui.files.FileListCallbacks;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.UUID;

/**
 * Runs an action on a binder's file or page for the screen that set it up (reset, then the
 * activity, the entity and, where the screen lists files, its callbacks): here, sharing it out.
 */
public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();

    private Activity activity;
    private Entity entity;
    private FileListCallbacks callbacks;

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        activity = null;
        entity = null;
        callbacks = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public void setCallbacks(FileListCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Shares the entity out of the binder: asks the server for a link to it (viewable by anyone
     * with the link when {@code isPublic}, downloadable when {@code allowDownload}, valid for
     * {@code expireDays} days, 0 for no end) and hands the link, after the message if any, to the
     * apps that send text.
     */
    public void share(boolean isPublic, boolean allowDownload, String message, int expireDays) {
        if (activity == null || entity == null) return;
        JsonRequest req = new JsonRequest("CREATE_SHARE_LINK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(entity.getObjectId());
        req.setItemId(entity.getId());
        req.addDataItem("is_public", isPublic);
        req.addDataItem("allow_download", allowDownload);
        if (expireDays > 0) req.addDataItem("expire_days", expireDays);
        final Activity host = activity;
        SdkFactory.getClient().sendRequest(req, (JsonResponse response, String requestId) -> {
            if (!response.isSuccess()) {
                FragmentLauncher.showToast(host, response.getErrorMessage());
                return;
            }
            String link = response.getData().getString("url");
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, message == null ? link : message + "\n" + link);
            host.startActivity(Intent.createChooser(send, null));
        });
    }
}
