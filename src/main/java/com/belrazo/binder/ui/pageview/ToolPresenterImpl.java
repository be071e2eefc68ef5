package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolItem;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationToolsFragment;

import java.util.List;

/**
 * The toolbar's tools are the ones the user keeps on in AnnotationToolsFragment, read afresh on
 * each call so that a change there shows the next time the toolbar refreshes.
 */
public class ToolPresenterImpl extends BasePresenter<ProgressView, Context> implements ToolPresenter {
    private Context context;

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public List<AnnotationToolItem> getActiveTools() {
        return AnnotationToolsFragment.loadTools(context);
    }
}
