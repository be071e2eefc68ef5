package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolItem;

import java.util.List;

/**
 * The annotation toolbar as its ToolPresenter sees it: progress, errors and the tools to offer.
 */
public interface ProgressView extends BaseView {
    void showError(String error);

    void setActiveTools(List<AnnotationToolItem> tools);
}
