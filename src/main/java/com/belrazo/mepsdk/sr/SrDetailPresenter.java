package com.belrazo.mepsdk.sr;

import android.net.Uri;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.framework.attach.model.AttachmentData;
import com.belrazo.binder.framework.attach.model.AttachmentEntry;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;

import java.util.List;

/**
 * The presenter of a service request: its replies, its attachments and its status (10 open,
 * 30 closed by the agent, 40 completed).
 */
public interface SrDetailPresenter extends Presenter<SrDetailView, UserBinder> {

    void sendMessage(String text);

    void updateReply(Feed reply, String text);

    void deleteReply(Feed reply);

    void updateStatus(int status);

    /** Links (urls) or file paths added to the request. */
    void addItems(Folder folder, List<String> items);

    void uploadFiles(Folder folder, List<Uri> uris);

    void uploadAttachment(AttachmentEntry entry, Callback<Void> callback);

    void uploadAttachments(List<AttachmentEntry> entries, Callback<Void> callback);

    void uploadAttachmentData(AttachmentData data, Callback<Void> callback);
}
