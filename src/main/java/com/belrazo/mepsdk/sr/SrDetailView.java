package com.belrazo.mepsdk.sr;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.SessionEvent;
import com.belrazo.binder.model.interactor.SessionManager;

import java.util.List;

/**
 * The service request screen as its presenter drives it: the reply feed, the attachments and the
 * request's status.
 */
public interface SrDetailView extends BaseView {

    void onEntitiesChanged(SessionManager sm, SessionEvent change);

    void onEmptyUpdate();

    void hideChatButtons();

    void showChatButtons();

    /** The first replies, shown above anything already listed. */
    void insertItems(List<Feed> items);

    /** New replies, shown at the end. */
    void appendItems(List<Feed> items);

    /** The whole feed, shown in place of the old one. */
    void replaceItems(List<Feed> items);

    void onFeedChanged(List<Feed> items);

    void showError(int errorCode, String errorMessage);

    void showFileTypeNotAllowed();

    void showFileSizeNotAllowed();

    void onStatusChanged(int status);

    /** The request was marked complete (status 40). */
    void onRequestCompleted();

    void updateAttachmentCount(List<File2> files);
}
