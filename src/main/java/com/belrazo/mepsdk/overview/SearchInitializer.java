package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * Singleton mapper that passes the source to OverviewRepositories.initialize and returns the same
 * source.
 */
public final class SearchInitializer implements OverviewRepositories.SearchTypeMapper {
    public static final SearchInitializer INSTANCE = new SearchInitializer();

    private SearchInitializer() {
    }

    @Override
    public final GlobalSearchInteractor.SearchSource initialize(GlobalSearchInteractor.SearchSource searchSource) {
        OverviewRepositories.initialize(searchSource);

        return searchSource;
    }
}
