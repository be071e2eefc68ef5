/*
 * Holds one file and a view and, on attach, pushes the file's pages to the view.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;

import java.util.List;

public class PageGroupPresenterImpl implements PageGroupPresenter {
    private PageGroupView view;
    private File2 file;

    public PageGroupPresenterImpl() {
    }


    @Override
    public void attachView(PageGroupView view) {
        this.view = view;
        // setFile must come before attachView; a file set later is not pushed to an already
        // attached view.
        if (file != null) {
            List<Page> pageList = this.file.getPages();
            this.view.setListItems(pageList);
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }


    @Override
    public void setFile(File2 file) {
        this.file = file;
    }

    @Override
    public void cleanup() {
    }
}
