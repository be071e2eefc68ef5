package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * A singleton mapper that passes the source to OverviewRepositories.access$11700 and returns that
 * same object.
 */
public final class AssignToYouTransform implements OverviewRepositories.SearchTypeMapper {
    public static final AssignToYouTransform INSTANCE = new AssignToYouTransform();

    private AssignToYouTransform() {}

    @Override
    public final GlobalSearchInteractor.SearchSource apply(GlobalSearchInteractor.SearchSource source) {
        OverviewRepositories.access$11700(source);
        return source;
    }
}
