package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * A singleton mapper that passes the source to OverviewRepositories.access$11800 and returns that
 * same object.
 */
public final class UnassignedTransform implements OverviewRepositories.SearchTypeMapper {
    public static final UnassignedTransform INSTANCE = new UnassignedTransform();

    private UnassignedTransform() {}

    @Override
    public final GlobalSearchInteractor.SearchSource apply(GlobalSearchInteractor.SearchSource source) {
        OverviewRepositories.access$11800(source);
        return source;
    }
}
