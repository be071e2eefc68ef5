/*
 * Collects five search-backed sections, or three when to-dos are off, and hands them to an
 * attached OverviewView in one publish. loadData starts a load per section. Each load asks its
 * SearchLoader for the cached results plus a refresh, filters or counts what comes back, and pages
 * further with loadMore while the section is below its threshold. It then reports once to
 * finishIfDone. The shared pendingSections counter publishes when it reaches zero, and
 * publishResults re-arms it. Between initialize and cleanup the presenter also listens on the
 * default EventBus and copies a file into a binder when a matching event arrives.
 */
package com.belrazo.mepsdk.overview;

import android.os.Bundle;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.SignerInteractor;
import com.belrazo.binder.model.interactor.SignatureFileLoader;
import com.belrazo.binder.ui.util.FileNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class OverviewPresenter2 implements OverviewPresenter {
    private OverviewView view;
    private boolean localOnly;
    private int fileCount;
    private int itemCount;
    private List<GlobalSearchInteractor.SearchResult> fileResults = new ArrayList<>();
    private List<GlobalSearchInteractor.SearchResult> signatureResults = new ArrayList<>();
    private List<GlobalSearchInteractor.SearchResult> todoResults = new ArrayList<>();
    /**
     * Section reports still owed before the next publish; loadData sets it to 5 or 3, finishIfDone
     * counts it down, and publishResults re-arms it.
     */
    private int pendingSections = NUM_OF_ALL_SECTIONS;

    /**
     * Each section reads from the loader returned by the OverviewRepositories getter named here;
     * fileLoader holds the closed to-do repo and itemLoader the completed e-sign repo.
     */
    private final SearchLoader primaryLoader = OverviewRepositories.getFileRepo();
    private final SearchLoader signatureLoader = OverviewRepositories.getPendingESignRepo();
    private final SearchLoader itemLoader = OverviewRepositories.getCompletedESignRepo();
    private final SearchLoader todoLoader = OverviewRepositories.getOpenToDoRepo();
    private final SearchLoader fileLoader = OverviewRepositories.getClosedToDoRepo();

    /**
     * retrieve returns the cache at once and starts or joins a refresh whose answer comes through
     * the callback. An empty or failed answer still reports to finishIfDone, and a non-empty one
     * reports through handlePrimary once paging stops.
     */
    private void loadPrimary() {
        SearchLoader.Result cached = primaryLoader.retrieve(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (result.items == null || result.items.size() == 0) {
                    finishIfDone();
                    return;
                }
                handlePrimary(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
        // With localOnly false the cached snapshot counts as this section's first report, so the
        // synchronous parts of all sections bring the counter to zero and publish the cache. The
        // refresh answers then form a second round. With localOnly true only the answers report.
        if (!localOnly) {
            fileResults = cached.items;
            finishIfDone();
        }
    }

    private void loadSignatures() {
        SearchLoader.Result cached = signatureLoader.retrieve(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (result.items == null || result.items.size() == 0) {
                    finishIfDone();
                    return;
                }
                applySignatureFilter(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
        if (!localOnly) {
            // A null cache list becomes an empty one so the filter loop and the view get a list.
            signatureResults = cached.items != null ? cached.items : new ArrayList<GlobalSearchInteractor.SearchResult>();
            final Iterator<GlobalSearchInteractor.SearchResult> iterator = signatureResults.iterator();
            while (iterator.hasNext()) {
                GlobalSearchInteractor.SearchResult result = iterator.next();
                // Completed or declined signature entries are dropped; an entity that is not a
                // SignatureFile fails the cast.
                if (((SignatureFile) result.getEntity()).isCompleted() || ((SignatureFile) result.getEntity()).isDeclined()) {
                    iterator.remove();
                }
            }
            finishIfDone();
        }
    }

    private void loadItems() {
        SearchLoader.Result cached = itemLoader.retrieve(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (result.items == null || result.items.size() == 0) {
                    finishIfDone();
                    return;
                }
                handleItems(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
        if (!localOnly) {
            // This section passes only a count to the view, not items; a null list counts as 0.
            itemCount = cached.items != null ? cached.items.size() : 0;
            finishIfDone();
        }
    }

    private void loadTodos() {
        SearchLoader.Result cached = todoLoader.retrieve(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (result.items == null || result.items.size() == 0) {
                    finishIfDone();
                    return;
                }
                applyTodoFilter(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
        if (!localOnly) {
            todoResults = cached.items != null ? cached.items : new ArrayList<GlobalSearchInteractor.SearchResult>();
            Iterator<GlobalSearchInteractor.SearchResult> iterator = todoResults.iterator();
            while (iterator.hasNext()) {
                GlobalSearchInteractor.SearchResult result = iterator.next();
                // Null results are skipped, not removed, so they stay in the list passed to the
                // view.
                if (result != null && ((BinderTodo) result.getEntity()).isCompleted()) {
                        iterator.remove();
                }
            }
            finishIfDone();
        }
    }

    private void loadFiles() {
        SearchLoader.Result cached = fileLoader.retrieve(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                if (result.items == null || result.items.size() == 0) {
                    finishIfDone();
                    return;
                }
                handleFiles(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
        if (!localOnly) {
            fileCount = cached.items != null ? cached.items.size() : 0;
            finishIfDone();
        }
    }

    /**
     * Each loadMore answer carries the whole accumulated cache, not just the new page, so
     * fileResults is replaced by everything loaded so far. Paging continues while fewer than 6
     * entries are held and more exist. For example, 4 entries with hasMore true fetch the next
     * page, and the section reports only when the chain stops.
     */
    private void handlePrimary(SearchLoader.Result result) {
        fileResults = result.items;
        if (fileResults.size() < 6 && result.hasMore) {
            loadMorePrimary();
        } else {
            finishIfDone();
        }
    }

    /**
     * An error ends the paging chain and reports the section with whatever fileResults already
     * holds.
     */
    private void loadMorePrimary() {
        primaryLoader.loadMore(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                handlePrimary(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
    }

    /**
     * The filter reruns over the whole accumulated list each time, and removals leave the loader's
     * cache alone because every callback gets its own copy. Example: a page of 100 with 90
     * completed or declined leaves 10, which is within 13, so with hasMore true the next page is
     * requested and all 200 entries are filtered again.
     */
    private void applySignatureFilter(SearchLoader.Result result) {
        signatureResults = result.items;

        final Iterator<GlobalSearchInteractor.SearchResult> iterator = signatureResults.iterator();
        while (iterator.hasNext()) {
            GlobalSearchInteractor.SearchResult result1 = iterator.next();
            if (((SignatureFile) result1.getEntity()).isCompleted() || ((SignatureFile) result1.getEntity()).isDeclined()) {
                iterator.remove();
            }
        }

        if (signatureResults.size() <= 13 && result.hasMore) {
            loadMoreSignatures();
        } else {
            finishIfDone();
        }
    }

    private void loadMoreSignatures() {
        signatureLoader.loadMore(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                applySignatureFilter(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
    }

    /**
     * No filter here; only the size is kept, and paging continues while it is 10 or less and more
     * pages exist.
     */
    private void handleItems(SearchLoader.Result result) {
        itemCount = result.items.size();
        if (itemCount <= 10 && result.hasMore) {
            loadMoreItems();
        } else {
            finishIfDone();
        }
    }

    private void loadMoreItems() {
        itemLoader.loadMore(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                handleItems(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
    }

    /**
     * Same scheme as the signature filter, but only completed to-dos are dropped, with the same
     * limit of 13.
     */
    private void applyTodoFilter(SearchLoader.Result result) {
        todoResults = result.items;

        final Iterator<GlobalSearchInteractor.SearchResult> iterator = todoResults.iterator();
        while (iterator.hasNext()) {
            GlobalSearchInteractor.SearchResult result1 = iterator.next();
            if(result1 != null && ((BinderTodo)result1.getEntity()).isCompleted()) {
                iterator.remove();
            }
        }

        if (todoResults.size() <= 13 && result.hasMore) {
            loadMoreTodos();
        } else {
            finishIfDone();
        }
    }

    private void loadMoreTodos() {
        todoLoader.loadMore(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                applyTodoFilter(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
    }

    /**
     * fileCount is the count publishResults shows next to the to-do list; paging follows the same
     * rule of 10 as handleItems.
     */
    private void handleFiles(SearchLoader.Result result) {
        fileCount = result.items.size();
        if (fileCount <= 10 && result.hasMore) {
            loadMoreFiles();
        } else {
            finishIfDone();
        }
    }

    private void loadMoreFiles() {
        fileLoader.loadMore(new com.belrazo.binder.model.interactor.Callback<SearchLoader.Result>() {
            @Override
            public void onCompleted(SearchLoader.Result result) {
                handleFiles(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                finishIfDone();
            }
        });
    }

    // Publishes once every pending section has reported back
    private void finishIfDone() {
        // Only an exact zero publishes, so a report after zero that is not followed by a re-arm
        // leaves the counter below zero until loadData resets it.
        pendingSections--;
        if (pendingSections == 0) {
            publishResults();
        }
    }

    /**
     * Signature results are shown with itemCount and to-do results with fileCount. Without a view
     * nothing is shown and the counter is not re-armed. With a view the counter is reset for the
     * same section set loadData picks, so a second round of reports publishes again.
     */
    private void publishResults() {
        if (view != null) {
            view.hideProgress();

            view.showESignItems(signatureResults, itemCount);
            view.showFileItems(fileResults);
            view.showTodoItems(todoResults, fileCount);

            boolean t2do = BelrazoCore.getInstance().getOrgInfo().isTodoEnabled() && ConfigManager.getInstance().getBoolean(R.bool.enable_todo);
            if (t2do) {
                pendingSections = NUM_OF_ALL_SECTIONS;
            } else {
                pendingSections = NUM_OF_OPENDOC_SECTIONS;
            }
        }
    }

    /**
     * Acts only when action_module is 6 and the entity unwraps to a BinderFileVO. A File2 carrying
     * just the source item and object ids is copied into the board of the event's UserBinder. It
     * goes into the folder from the BinderFolderVO extra when present, otherwise null. The name is
     * made unique against the bundle's arg_file_list.
     */
    private void handleCopyFile(SubscribeEvent event) {
        Bundle bundle = event.getBundle();
        if (bundle != null) {
            int module = bundle.getInt("action_module");
            if (module == 6) {
                Object obj = Parcels.unwrap(bundle.getParcelable("entity"));
                if (obj instanceof BinderFileVO) {
                    File2 file = new File2();
                    file.setItemId(((BinderFileVO) obj).getItemId());
                    file.setObjectId(((BinderFileVO) obj).getObjectId());
                    BinderFolderVO binderFolderVO = Parcels.unwrap(event.getBundle().getParcelable("BinderFolderVO"));
                    Folder dst_folder = null;
                    if (binderFolderVO != null) {
                        dst_folder = binderFolderVO.toBinderFolder();
                    }

                    UserBinder binder = (UserBinder) event.getEntity();
                    boolean supressFeed = ConfigManager.getInstance().getBoolean(R.bool.enable_suppress_feed_for_copy_file);

                    SignerInteractor interactor = new SignatureFileLoader();
                    interactor.init(new BinderInfo(file.getObjectId()), null, null);
                    String copyFileName = FileNameUtil.getUniqueFileName(file.getName(),
                            bundle.getStringArrayList("arg_file_list"));
                    interactor.copyFiles(Collections.singletonList(file), binder.getBoardId(),
                            dst_folder, Collections.singletonList(copyFileName), supressFeed, false,
                            new com.belrazo.binder.model.interactor.Callback<List<File2>>() {
                        @Override
                        public void onCompleted(List<File2> result) {
                            // The view may have been detached while the copy ran, so the result is
                            // dropped then.
                            if (view != null) {
                                view.onCopySuccess();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (view != null) {
                                view.onCopyFailed(errorCode, errorMessage);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void attachView(OverviewView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Pairs with the register in initialize. refreshAll resets the shared repositories.
        EventBus.getDefault().unregister(this);
        OverviewRepositories.refreshAll();
    }

    /**
     * localOnly is stored before the loads because each load reads it right after retrieve
     * returns. pendingSections is set first because cached reports decrement it inside these
     * calls. The to-do loaders run only when both the org info and the enable_todo config allow
     * them.
     */
    @Override
    public void loadData(boolean localOnly) {
        // The spinner is shown only for localOnly loads, which publish once after the refresh
        // answers.
        if (view != null && localOnly) {
            view.showProgress();
        }

        this.localOnly = localOnly;

        boolean t2do = BelrazoCore.getInstance().getOrgInfo().isTodoEnabled() && ConfigManager.getInstance().getBoolean(R.bool.enable_todo);
        if (t2do) {
            pendingSections = NUM_OF_ALL_SECTIONS;
            loadPrimary();
            loadSignatures();
            loadItems();
            loadTodos();
            loadFiles();
        } else {
            pendingSections = NUM_OF_OPENDOC_SECTIONS;
            loadPrimary();
            loadSignatures();
            loadItems();
        }
    }

    /**
     * Events arrive only between initialize and cleanup, and only type 124 is acted on.
     */
    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        switch (event.getType()) {
            case 124:
                handleCopyFile(event);
                break;
        }
    }

    @Override
    public void initialize(Void param) {
        EventBus.getDefault().register(this);
    }

    /**
     * 5 counts the primary, signature, item, to-do and file sections; 3 covers the first three.
     */
    private static final int NUM_OF_ALL_SECTIONS = 5;
    private static final int NUM_OF_OPENDOC_SECTIONS = 3;
}
