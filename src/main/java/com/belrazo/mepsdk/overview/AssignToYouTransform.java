/*
 * Implements OverviewRepositories.SearchTypeMapper as an identity step. initialize gives back the
 * very source it receives, and because the constructor is private, every caller shares INSTANCE.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * A singleton mapper that returns the source unchanged.
 */
public final class AssignToYouTransform implements OverviewRepositories.SearchTypeMapper {
    public static final AssignToYouTransform INSTANCE = new AssignToYouTransform();

    private AssignToYouTransform() {}

    @Override
    public final GlobalSearchInteractor.SearchSource initialize(GlobalSearchInteractor.SearchSource source) {
        return source;
    }
}
