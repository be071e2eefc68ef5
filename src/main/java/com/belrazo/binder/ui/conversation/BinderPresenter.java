package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.net.Uri;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.core.media.MediaResult;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * The binder (conversation) screen's presenter: the binder opened, and what the screen adds to it
 * (whiteboards, photos, videos, files, a location, a contact card), invites and meets. A null
 * folder puts the content at the binder's top level (the chat).
 */
public interface BinderPresenter extends Presenter<BinderView, UserBinder> {

    void setBinder(UserBinder binder);

    /** Opens the binder, once; the screen hears it when attached. */
    void activate();

    void createWhiteboard(Folder folder, int width, int height, String title);

    void createWhiteboardFromPage(Folder folder, int width, int height, String title, Page page);

    void uploadPhoto(MediaResult.Item photo, Folder folder);

    void uploadPhotos(List<MediaResult.Item> photos, Folder folder);

    void uploadVideo(MediaResult.VideoItem video, Folder folder);

    void uploadLocation(MediaResult.Item location, Folder folder, String title);

    void uploadScannedFile(Folder folder, String path, String name);

    void uploadFiles(List<Uri> files, Folder folder);

    void uploadContact(Folder folder, String path, String name);

    void inviteMembers(InviteesVO invitees);

    /** True when the presenter takes the scan itself. */
    boolean handleScan(Activity activity, Folder folder);

    /** Finds the item of the type ("feed", "todo", "file", "page", "signature", "flow") by sequence. */
    void locateEntity(String type, long sequence);

    void startMeet(UserBinder meet);

    void joinMeet(UserBinder meet);
}
