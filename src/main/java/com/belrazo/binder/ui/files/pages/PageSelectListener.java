package com.belrazo.binder.ui.files.pages;

import com.belrazo.binder.model.entity.Page;

/**
 * Hears pages of a page list being tapped or checked.
 */
public interface PageSelectListener {
    void onPageClick(Page page);

    void onPageSelectChanged(Page page, boolean checked);
}
