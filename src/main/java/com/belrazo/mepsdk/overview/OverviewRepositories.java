/*
 * Holds five process-wide SearchLoader instances, one each for files, pending and completed e-sign
 * items, and open and closed to-dos, built when the class is first used. Each factory pairs a
 * fresh GlobalSearchInteractorImpl with a lambda that passes the matching SearchSource through a
 * SearchTypeMapper, plus an optional filter and a tag. The getters return the same shared
 * instances on every call, and refreshAll resets all of them together.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;

final class OverviewRepositories {
    /**
     * Static fields are initialized in order at class load; each mapper singleton goes to its
     * factory, and the source is built only when the loader invokes the lambda.
     */
    private static final SearchLoader fileRepo = createFileRepo(
            SearchInitializer.INSTANCE,
            "FileRepo");
    private static final SearchLoader pendingESignRepo = createPendingESignRepo(
            RepoAccessorInitializer.INSTANCE,
            "PendingESignRepo");
    private static final SearchLoader completedESignRepo = createCompletedESignRepo(
            AssignToYouTransform.INSTANCE,
            "CompletedESignRepo");
    private static final SearchLoader openToDoRepo = createOpenToDoRepo(
            UnassignedTransform.INSTANCE,
            "OpenToDoRepo");
    private static final SearchLoader closedToDoRepo = createClosedToDoRepo(
            AssignToOthersTransform.INSTANCE,
            "ClosedToDoRepo");

    /**
     * Resets all five loaders: drops their caches and stops their event filters.
     */
    static void refreshAll() {
        fileRepo.cleanup();
        pendingESignRepo.cleanup();
        completedESignRepo.cleanup();
        openToDoRepo.cleanup();
        closedToDoRepo.cleanup();
    }

    static SearchLoader getClosedToDoRepo() {
        return closedToDoRepo;
    }

    static SearchLoader getCompletedESignRepo() {
        return completedESignRepo;
    }

    static SearchLoader createClosedToDoRepo(OverviewRepositories.SearchTypeMapper mapper, String tag) {
        return new SearchLoader(new GlobalSearchInteractorImpl(), () -> mapper.initialize(GlobalSearchInteractor.SearchSource.closedTodos()), new TodoExcludeFilter(), tag);
    }

    static SearchLoader createCompletedESignRepo(OverviewRepositories.SearchTypeMapper mapper, String tag) {
        // The completed e-sign loader is the only one created with no filter.
        return new SearchLoader(new GlobalSearchInteractorImpl(), () -> mapper.initialize(GlobalSearchInteractor.SearchSource.completedSignatures()), null, tag);
    }

    static SearchLoader createFileRepo(OverviewRepositories.SearchTypeMapper mapper, String tag) {
        return new SearchLoader(new GlobalSearchInteractorImpl(), () -> mapper.initialize(GlobalSearchInteractor.SearchSource.files()), new FileDeletedFilter(), tag);
    }

    static SearchLoader createOpenToDoRepo(OverviewRepositories.SearchTypeMapper mapper, String tag) {
        return new SearchLoader(new GlobalSearchInteractorImpl(), () -> mapper.initialize(GlobalSearchInteractor.SearchSource.openTodos()), new TodoFilter(), tag);
    }

    static SearchLoader createPendingESignRepo(OverviewRepositories.SearchTypeMapper mapper, String tag) {
        return new SearchLoader(new GlobalSearchInteractorImpl(), () -> mapper.initialize(GlobalSearchInteractor.SearchSource.pendingSignatures()), new ESignFilter(), tag);
    }

    static SearchLoader getFileRepo() {
        return fileRepo;
    }

    static SearchLoader getOpenToDoRepo() {
        return openToDoRepo;
    }

    static SearchLoader getPendingESignRepo() {
        return pendingESignRepo;
    }

    /**
     * Receives the base SearchSource from a factory and returns the one the loader searches with.
     */
    interface SearchTypeMapper {
        GlobalSearchInteractor.SearchSource initialize(GlobalSearchInteractor.SearchSource source);
    }
}
