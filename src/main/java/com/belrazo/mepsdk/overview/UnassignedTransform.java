/*
 * Implements OverviewRepositories.SearchTypeMapper without changing anything: initialize returns
 * the source it was given. The private constructor leaves INSTANCE as the single shared object.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * A singleton mapper that returns the source unchanged.
 */
public final class UnassignedTransform implements OverviewRepositories.SearchTypeMapper {
    public static final UnassignedTransform INSTANCE = new UnassignedTransform();

    private UnassignedTransform() {}

    @Override
    public final GlobalSearchInteractor.SearchSource initialize(GlobalSearchInteractor.SearchSource source) {
        return source;
    }
}
