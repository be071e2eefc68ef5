package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;

/**
 * A singleton mapper that passes the source to OverviewRepositories.access$11900 and returns that
 * same object.
 */
public final class AssignToOthersTransform implements OverviewRepositories.SearchTypeMapper {
    public static final AssignToOthersTransform INSTANCE = new AssignToOthersTransform();

    private AssignToOthersTransform() {}

    @Override
    public final GlobalSearchInteractor.SearchSource apply(GlobalSearchInteractor.SearchSource source) {
        OverviewRepositories.access$11900(source);
        return source;
    }
}
