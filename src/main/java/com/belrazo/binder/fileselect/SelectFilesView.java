package com.belrazo.binder.fileselect;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;

import java.util.List;

/**
 * <p>the view for showing folders and files in the binder.
 */
public interface SelectFilesView extends BaseView {
    /**
     * Show the folders and files when the current folder's content(Folders &amp; files) change.
     * @param folders the folders of the current folder
     * @param files the files of the current folder
     */
    void showFoldersAndFiles(List<Folder> folders, List<File2> files);
}
