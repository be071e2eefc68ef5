package com.belrazo.binder.fileselect;

import android.os.Bundle;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.files.FileItem;

import java.util.List;

/**
 * Loads the content of one folder in a binder into a SelectFilesView and broadcasts the user's
 * selection.
 */
public interface SelectFilesPresenter extends Presenter<SelectFilesView, BinderInfo> {
    void attachBinder(BinderInfo binder);

    /**
     * Set the current folder.
     */
    void setCurrentFolder(Folder folder);

    /**
     * post the selection(Broadcast the selection)
     * @param fileItems the seleted item
     * @param arguments the argument for replying the selection
     */
    void postSelection(List<FileItem> fileItems, Bundle arguments);
}
