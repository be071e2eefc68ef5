/*
 * Implements OverviewRepositories.SearchTypeMapper as a stateless identity mapping, so one shared
 * instance is enough.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * A singleton mapper that returns the source unchanged.
 */
public final class SearchInitializer implements OverviewRepositories.SearchTypeMapper {
    public static final SearchInitializer INSTANCE = new SearchInitializer();

    /**
     * The private constructor makes INSTANCE the only instance.
     */
    private SearchInitializer() {
    }

    @Override
    public final GlobalSearchInteractor.SearchSource initialize(GlobalSearchInteractor.SearchSource searchSource) {

        return searchSource;
    }
}
