package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;

import java.util.List;

/**
 * The files and pages of a binder that documents are signed in.
 */
public interface SignerInteractor {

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
}
