/*
 * Callbacks the presenter makes on the screen. After a successful open, each attach brings
 * updateTodoEnabled, onBinderLoaded, onReady, openEntity and onBinderUpToDate, in that order. Most
 * other calls answer one request: an upload, an invite, a meet start or a locate.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;

/**
 * The binder (conversation) screen as its presenter drives it.
 */
public interface BinderView {

    /** The binder is open: its tabs can be shown. */
    void onBinderLoaded();

    /** The binder's content is there: pending requests to show an item run now. */
    void onReady();

    void onBinderUpToDate();

    void onSyncCompleted();

    void onStateChanged(boolean isConnected);

    void onNameChanged(String name);

    void onBinderInfoChanged(BinderInfo info);

    void onEntitiesLoaded(ArrayList<EntityVO> entities);

    void updateTodoEnabled(boolean enable);

    void notifyBinderUpdated();

    /**
     * Gets the sequence for which locateEntity found no item.
     */
    void notifyFeedNotFound(long feedSn);

    void openEntity(String type, long sequence);

    void openTargetBinderAfterCopied(UserBinder targetBinder);

    void shareFile(File2 file);

    void shareFileEntity(Page page);

    void shareSignature(SignatureFile signature);

    /**
     * Always followed by dismissImportProgress, whether the upload succeeds or fails.
     */
    void showImportingProgress();

    void dismissImportProgress();

    void showInviteSent();

    void onInviteSendFailed(int errorCode, String message);

    void navigateToAudioCall(Actor actor);

    void showConnecting();

    /**
     * Progress of a meet start or join, ended by dismissProgress.
     */
    void showStarting();

    void dismissProgress();

    void showError(int errorCode, String message);

    void onChatDeleted();

    void closeBinder();

    void openTodo(Entity todo);
}
