/*
 * Presenter for the page group screen, given the file whose pages it lists.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.File2;

public interface PageGroupPresenter extends Presenter<PageGroupView, File2> {
    void setFile(File2 file);
}
