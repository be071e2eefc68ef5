/*
 * Presenter contract for the overview screen with a single load call.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.common.base.Presenter;

public interface OverviewPresenter extends Presenter<OverviewView, Void> {
    void loadData(boolean showProgress);
}
