/*
 * Provides a single shared SearchTypeMapper that hands each search source back unchanged, for
 * callers that need a mapper but no change to the source.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

public final class RepoAccessorInitializer implements OverviewRepositories.SearchTypeMapper {
    public static final RepoAccessorInitializer INSTANCE = new RepoAccessorInitializer();

    private RepoAccessorInitializer() {
    }

    /**
     * Returns the same instance, so the mapping is identity.
     */
    @Override
    public final GlobalSearchInteractor.SearchSource initialize(GlobalSearchInteractor.SearchSource searchSource) {
        return searchSource;
    }
}
