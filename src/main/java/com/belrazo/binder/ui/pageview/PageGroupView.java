/*
 * Screen side of the page group: receives the pages to display.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Page;

import java.util.List;

public interface PageGroupView extends BaseView {
    void setListItems(List<Page> listItems);
}
