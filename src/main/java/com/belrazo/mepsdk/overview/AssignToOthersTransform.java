/*
 * Implements OverviewRepositories.SearchTypeMapper as an identity step: initialize returns its
 * argument, so it adds no narrowing to a search, and the private constructor keeps INSTANCE the
 * only object.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * A singleton mapper that returns the source unchanged.
 */
public final class AssignToOthersTransform implements OverviewRepositories.SearchTypeMapper {
    public static final AssignToOthersTransform INSTANCE = new AssignToOthersTransform();

    private AssignToOthersTransform() {}

    @Override
    public final GlobalSearchInteractor.SearchSource initialize(GlobalSearchInteractor.SearchSource source) {
        return source;
    }
}
