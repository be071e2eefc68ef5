package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

/**
 * The folders, files and signature files of a binder: lists that stay up to date, with their
 * changes handed to the listeners given to init.
 */
public interface SignerInteractor {

    /**
     * Hears the folders and files of the subscribed folders change: onContentChanged after each
     * change, the others where overridden.
     */
    interface Callback {
        default void onFoldersCreated(List<Folder> folders) {
        }

        default void onFoldersUpdated(List<Folder> folders) {
        }

        default void onFoldersDeleted(List<Folder> folders) {
        }

        default void onFolderChanged(Folder folder) {
        }

        void onContentChanged();

        default void onFilesCreated(List<File2> files) {
        }

        default void onFilesUpdated(List<File2> files) {
        }

        default void onFilesDeleted(List<File2> files) {
        }

        default void onPagesCreated(List<Page> pages) {
        }

        default void onPagesUpdated(List<Page> pages) {
        }

        default void onPagesDeleted(List<Page> pages) {
        }
    }

    /** Hears the binder's signature files: the first list, then those that come and go. */
    interface SignerInteractorCallback {
        void onSignaturesLoaded(List<SignatureFile> signatures);

        void onSignaturesAdded(List<SignatureFile> signatures);

        void onSignaturesRemoved(List<SignatureFile> signatures);
    }

    /** Hears files and pages of the binder come, change, go and be reordered. */
    interface PageChangeListener {
        void onFileOrderChanged(Folder folder);

        void onPageOrderChanged();

        void onFilesAdded(List<File2> files);

        void onFilesUpdated(List<File2> files);

        void onFilesDeleted(List<File2> files);

        void onPagesAdded(List<Page> pages);

        void onPagesUpdated(List<Page> pages);

        void onPagesDeleted(List<Page> pages);
    }

    void init(BinderInfo binder, Callback callback, SignerInteractorCallback signatureCallback);

    /** The folders inside a folder (null: the binder's top level), kept up to date. */
    void subscribeSubFolders(Folder folder, com.belrazo.binder.model.interactor.Callback<List<Folder>> callback);

    /** The files inside a folder (null: the top level), in order, kept up to date. */
    void subscribeSubFiles(Folder folder, com.belrazo.binder.model.interactor.Callback<List<File2>> callback);

    /** The files inside a folder, once. */
    void loadFiles(Folder folder, com.belrazo.binder.model.interactor.Callback<List<File2>> callback);

    /** A new folder of the binder, inside the parent folder (null: at the top level). */
    void createFolder(String name, Folder parent, com.belrazo.binder.model.interactor.Callback<Folder> callback);

    /** Copies files of this binder into a folder (null: the top level) of another binder. */
    void copyFiles(List<? extends File2> files, com.belrazo.binder.model.entity.UserBinder destBinder, Folder folder,
                   com.belrazo.binder.model.interactor.Callback<List<com.belrazo.binder.model.entity.BinderFile>> callback);

    /**
     * Copies files of this binder into a folder of another binder, under new names where given;
     * suppressFeed leaves no feed entry, move deletes the originals.
     */
    void copyFiles(List<File2> files, String destBinderId, Folder folder, List<String> names, boolean suppressFeed,
                   boolean move, com.belrazo.binder.model.interactor.Callback<List<File2>> callback);

    /**
     * A signature file made from a file of the binder under the name (a signature file given is
     * itself, renamed); it is the one that the user's next signees join.
     */
    void createSignatureFile(File2 file, String binderId, String name,
                             com.belrazo.binder.model.interactor.Callback<SignatureFile> callback);

    void cleanup();
}
