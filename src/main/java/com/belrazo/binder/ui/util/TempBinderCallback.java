/*
 * Receives the newly created temporary binder, starts a SignatureFileLoader on it and then
 * requests its files through a GroupListCallback, which creates the whiteboard file. The loader's
 * listener stays attached until a created file whose page type is 0 appears. That file is then
 * opened and the loader is cleaned up. The three fields are only carried forward to the whiteboard
 * creation call.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.common.ContainerIds;

import java.util.List;

final class TempBinderCallback implements com.belrazo.binder.model.interactor.Callback<UserBinder> {
    final int typeId;

    final int statusCode;

    final String description;

    TempBinderCallback(int typeId, int statusCode, String description) {
        this.typeId = typeId;
        this.statusCode = statusCode;
        this.description = description;
    }

    @Override
    public void onCompleted(UserBinder binder) {
        BinderInfo binderInfo = new BinderInfo();
        // The binder is addressed by its board id; this one BinderInfo is shared by the loader,
        // the GroupListCallback and the file opening below.
        binderInfo.setObjectId(binder.getBoardId());

        final SignatureFileLoader loader = new SignatureFileLoader();
        loader.init(binderInfo, new SignerInteractor.Callback() {
            @Override
            public void onFoldersUpdated(List<Folder> folders) {

            }

            @Override
            public void onFilesUpdated(List<File2> files) {

            }

            @Override
            public void onContentChanged() {

            }

            @Override
            public void onFolderChanged(Folder folder) {

            }

            @Override
            public void onFoldersDeleted(List<Folder> folders) {

            }

            @Override
            public void onFilesDeleted(List<File2> files) {

            }

            @Override
            public void onFilesCreated(List<File2> files) {
                // Only the first file of each created batch is checked.
                File2 cloudFile = files.get(0);
                if (cloudFile != null && cloudFile.getPage() != null) {
                    Page cloudPage = cloudFile.getPage();
                    // Type 0 is the whiteboard type, as in PageUtils.getPageTypeKey; other created
                    // files leave the loader running and listening.
                    if (cloudPage.getPageType() == 0) {
                        ContainerIds.openFile(AppContext.getContext(), binderInfo, cloudFile, true);
                        // Clean up
                        if (loader != null) {
                            loader.cleanup();
                        }
                    }
                }
            }

            @Override
            public void onFoldersCreated(List<Folder> folders) {

            }

            @Override
            public void onPagesCreated(List<Page> pages) {

            }

            @Override
            public void onPagesUpdated(List<Page> pages) {

            }

            @Override
            public void onPagesDeleted(List<Page> pages) {

            }
        },null);
        // Called after init so that the listener above is in place before GroupListCallback starts
        // the whiteboard creation.
        loader.loadFiles(null, new GroupListCallback(this, binderInfo));
    }

    @Override
    public void onError(int errorCode, String message) {

    }
}
