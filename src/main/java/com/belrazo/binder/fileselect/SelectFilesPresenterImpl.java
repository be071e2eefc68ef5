/*
 * Loads the folders and files of one folder in a binder, pushes them to the attached view, and
 * broadcasts the user's final selection on the EventBus. attachBinder must run before attachView:
 * it creates the SignerInteractor that loads folder contents and the BinderInteractor that
 * attachView subscribes to the binder. Every change callback from the SignerInteractor, the
 * signature listener and setCurrentFolder all trigger the same full reload of currentFolder.
 * cleanup releases both interactors and clears the cached state.
 */
package com.belrazo.binder.fileselect;

import android.os.Bundle;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>the presenter for showing folders and files in the binder.
 */
public class SelectFilesPresenterImpl extends BasePresenter<SelectFilesView, BinderInfo>
    implements SelectFilesPresenter, SignerInteractor.Callback {
    private final static String TAG = "f";

    private BinderInfo binder;
    private String binderId;
    private BinderInteractor fileInteractor;
    private SignerInteractor folderInteractor;
    private Folder currentFolder = null;
    /**
     * Latest results from the subscribe callbacks; reset to null at the start of each load so that
     * earlier lists are not passed on.
     */
    private AtomicReference<List<Folder>> folders = new AtomicReference<>();
    private AtomicReference<List<File2>> files = new AtomicReference<>();

    /**
     * Clears both results, subscribes for the sub-folders and sub-files of currentFolder (null
     * being the root), then immediately passes whatever the callbacks have stored to the view. The
     * view therefore gets a list only if its callback ran before the subscribe call returned, and
     * null otherwise. An error leaves the matching result null and is only logged.
     */
    private void loadFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        if (view != null) {
            view.showProgress();
        }

        folders.set(null);
        files.set(null);
        folderInteractor.subscribeSubFolders(currentFolder, new Callback<List<Folder>>() {
            @Override
            public void onCompleted(List<Folder> FolderList) {
                folders.set(FolderList);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });

        folderInteractor.subscribeSubFiles(currentFolder, new Callback<List<File2>>() {
            @Override
            public void onCompleted(List<File2> fileList) {
                files.set(fileList);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });

        // Progress is hidden before the lists are handed over.
        if (view != null) {
            view.hideProgress();
            view.showFoldersAndFiles(folders.get(), files.get());
        }
    }

    /**
     * Each change notification ignores its payload and reloads the whole current folder.
     */
    @Override
    public void onFoldersCreated(List<Folder> FolderList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onContentChanged() {
        loadFoldersAndFiles();
    }

    @Override
    public void onFolderChanged(Folder file) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFoldersUpdated(List<Folder> FolderList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesDeleted(List<File2> fileList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFoldersDeleted(List<Folder> FolderList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesCreated(List<File2> fileList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesUpdated(List<File2> fileList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onPagesDeleted(List<Page> pageList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onPagesCreated(List<Page> pageList) {
        loadFoldersAndFiles();
    }

    @Override
    public void onPagesUpdated(List<Page> pageList) {
        loadFoldersAndFiles();
    }

    /**
     * Releases both interactors and forgets the folder, binder id and cached lists; attachBinder
     * must run again before attachView can be used.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (folderInteractor != null) {
            folderInteractor.cleanup();
            folderInteractor = null;
        }
        if (fileInteractor != null) {
            fileInteractor.cleanup();
            fileInteractor = null;
        }
        currentFolder = null;
        binderId = null;
        folders.set(null);
        files.set(null);
    }

    /**
     * binder must be non-null, since its id is read here; that id is kept for the subscription
     * made in attachView.
     */
    @Override
    public void attachBinder(BinderInfo binder) {
        this.binder = binder;
        folderInteractor = createFolderInteractor();
        folderInteractor.init(binder, this, null);
        fileInteractor = new BinderInteractorImpl();
        binderId = binder.getId();
    }

    /**
     * Non-private and non-final, so a subclass in this package can supply another
     * SignerInteractor.
     */
    SignerInteractor createFolderInteractor() {
        return new SignatureFileLoader();
    }

    /**
     * Registers a listener that reloads whenever the file interactor reports a signature update,
     * then subscribes that interactor to this binder's id.
     */
    @Override
    public void attachView(SelectFilesView selectFilesView) {
        super.attachView(selectFilesView);
        fileInteractor.setSignatureUpdateListener(new BinderInteractor.SignatureUpdateListener() {
            @Override
            public void onSignatureUpdated(boolean pres) {
                loadFoldersAndFiles();
            }
        });
        fileInteractor.subscribe(binderId, null);
    }

    /**
     * A null folder selects the root, and the reload runs immediately.
     */
    @Override
    public void setCurrentFolder(Folder folder) {
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    /**
     * Wraps the items and the action_id argument (0 when absent) in a SubscribeEvent that carries
     * the same Bundle as both arguments and extras, and posts it on the default EventBus for its
     * subscribers.
     */
    @Override
    public void postSelection(List<FileItem> fileItems, Bundle arguments) {
        SubscribeEvent event = new SubscribeEvent(fileItems, arguments.getInt("action_id"));
        event.setArguments(arguments);
        event.setExtras(arguments);
        EventBus.getDefault().post(event);
    }
}
