package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolItem;

import java.util.List;

/**
 * Supplies the annotation tools that the toolbar offers.
 */
public interface ToolPresenter extends Presenter<ProgressView, Context> {
    List<AnnotationToolItem> getActiveTools();
}
