/*
 * Lets the user browse a binder's folder tree and pick files, then hands the picked items to the
 * presenter and closes itself. Setup runs in two stages: onCreate reads the arguments and attaches
 * the binder to a new SelectFilesPresenterImpl, and onViewCreated builds the toolbar, search field
 * and list and only then attaches itself as the presenter's view. Navigation goes through
 * openFolder, which asks the presenter to load the chosen folder; the presenter answers through
 * showFoldersAndFiles, which rebuilds the adapter. Search text is remembered per folder in
 * searchTexts and re-applied when the user navigates back up, with restoreSearchText as a one-shot
 * flag read during that rebuild.
 */
package com.belrazo.binder.fileselect;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.common.base.BaseActivity;
import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.StickyHeaderDecoration;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFilesFragment extends BaseMvpFragment<SelectFilesPresenter>
    implements View.OnClickListener, SelectFilesItemListener, StickyHeaderDecoration.Callback,
    BaseActivity.BackPressHandler, SelectFilesView {

    private BinderInfo binder;
    private ActionBar actionBar;
    private SelectFilesAdapter adapter;
    /**
     * Folder whose contents are listed; null means the binder's root, where back and up navigation
     * are handed to the activity.
     */
    private Folder currentFolder = null;
    private ClearableEditText searchView;
    private RecyclerView filesList;
    private MenuItem selectMenuItem;

    /**
     * Glide request built once in onViewCreated and shared with the adapter for loading item
     * thumbnails.
     */
    private RequestBuilder<Drawable> thumbnailRequest;
    /**
     * Page types a file must have to be listed; null, when the argument is absent, lists every
     * file.
     */
    private ArrayList<Integer> pageTypeWhiteList;
    /**
     * Last non-empty search text per folder, keyed by getCurrentFolderKey, so returning to a
     * parent folder can restore its search.
     */
    private final Map<String, String> searchTexts = new HashMap<>();
    /**
     * Set just before navigating to a parent so that the next showFoldersAndFiles applies that
     * folder's remembered search; it is cleared there after one use.
     */
    private boolean restoreSearchText = false;

    /**
     * Does nothing when no binder id was supplied. It clears the selection and hides Select
     * because the new listing replaces the selectable items, then asks the presenter to load the
     * folder, which calls showFoldersAndFiles back within the same call when a view is attached.
     */
    private void openFolder(Folder folder) {
        if (binder == null) {
            return;
        }

        currentFolder = folder;
        if (adapter != null) {
            adapter.clearSelection();
        }
        if (selectMenuItem != null) {
            selectMenuItem.setVisible(false);
        }
        updateTitle(folder);
        presenter.setCurrentFolder(folder);
    }

    /**
     * Map key for searchTexts: the folder id as text, for example "42", or "root_directory" for
     * the root (null folder).
     */
    private String getCurrentFolderKey() {
        if (currentFolder != null) {
            return String.valueOf(currentFolder.getId());
        } else {
            return "root_directory";
        }
    }

    /**
     * Linear scan of the whitelist: a page of type 3 passes only if 3 is in the list, and a null
     * page never passes. The whitelist must be non-null here, which shouldShowFile checks first.
     */
    private boolean isAllowedType(Page page) {
        if (page == null) {
            return false;
        }

        for (int type : pageTypeWhiteList) {
            if (type == page.getPageType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read from the arguments on each call; getArguments() is dereferenced directly, so the
     * fragment needs an arguments Bundle, as onCreate also assumes.
     */
    private boolean isSingleSelect() {
        return getArguments().getBoolean("single_select", false);
    }

    private boolean isUploadingSelect() {
        return getArguments().getBoolean("uploading_select", false);
    }

    /**
     * Hands the adapter's selected items and the original arguments to the presenter, which
     * broadcasts them, then closes this screen.
     */
    private void submitSelection() {
        if (adapter != null) {
            List<FileItem> selected = adapter.getSelectedItems();
            presenter.postSelection(selected, getArguments());
            FragmentLauncher.close(getActivity());
        }
    }

    /**
     * Null files are dropped; with no whitelist every other file is shown, otherwise the file's
     * page type must be whitelisted.
     */
    private boolean shouldShowFile(File2 file) {
        if (file == null) {
            return false;
        }

        return pageTypeWhiteList == null || isAllowedType(file.getPage());
    }

    /**
     * Shows the folder's name, or the default Select files title for the root or an unnamed
     * folder; nothing happens until the action bar exists.
     */
    private void updateTitle(Folder folder) {
        if (actionBar != null) {
            if (folder != null && !TextUtils.isEmpty(folder.getName())) {
                actionBar.setTitle(folder.getName());
            } else {
                actionBar.setTitle(R.string.Select_files);
            }
        }
    }

    @Override
    public void onHeaderClick(int position) {

    }

    @Override
    public void onItemAccessoryClick(View view, int position, long id) {

    }

    @Override
    public void onHeaderLongClick(int position) {

    }

    /**
     * Tapping a folder opens it; tapping any item, folder or not, also resets the search field and
     * hides the keyboard.
     */
    @Override
    public void onItemClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        FileItem item = adapter.getItem(position);
        if (item != null && item.isFolder()) {
            Folder folder = (Folder)item.getEntity();
            openFolder(folder);
        }

        if (searchView != null) {
            searchView.clearText();
            searchView.clearFocus();
            UiUtils.hideKeyboard(getContext(), searchView);
        }
    }

    @Override
    public void onItemSelected(View view, int position, long id) {

    }

    @Override
    public void onItemLongPressed(View view, int position, long id) {

    }

    /**
     * Reports the long click as handled only for ordinary files; headers, placeholders and folders
     * return false.
     */
    @Override
    public boolean onItemLongClick(RecyclerView parent, int position, long id) {
        if (adapter == null) {
            return false;
        }

        FileItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }

        return !item.isHeader() && !item.isPlaceholder() && !item.isFolder();
    }

    /**
     * Back moves up one folder and returns true; at the root it returns false so the activity
     * handles back. restoreSearchText must be set before openFolder, because openFolder reaches
     * showFoldersAndFiles through the presenter before it returns. Afterwards getCurrentFolderKey
     * names the parent, so going back from folder 42 to the root reads the "root_directory" entry.
     */
    @Override
    public boolean handleBackPressed() {
        if (currentFolder != null) {
            restoreSearchText = true;
            openFolder(currentFolder.getParent());
            if (searchView != null) {
                // A remembered search is put back with the cursor at its end; otherwise the field
                // is emptied and loses focus.
                if (searchTexts.containsKey(getCurrentFolderKey())) {
                    String text = searchTexts.get(getCurrentFolderKey());
                    searchView.requestFocus();
                    searchView.setText(text);
                    searchView.setSelection(text.length());
                } else {
                    searchView.clearText();
                    searchView.clearFocus();
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The collection returned by setItemChecked decides visibility: Select is shown only while it
     * is non-empty.
     */
    @Override
    public void onItemSelectionChanged(View view, int position, long id, boolean isChecked) {
        boolean visible = false;
        if (adapter != null) {
            if (!adapter.setItemChecked(position, isChecked).isEmpty()) {
                visible = true;
            }
        }

        if (selectMenuItem != null) {
            selectMenuItem.setVisible(visible);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds a BinderInfo from the binder_id argument only; without it binder stays null and
     * openFolder ignores navigation. The presenter gets the binder here, before onViewCreated
     * attaches the view, which is the order SelectFilesPresenterImpl needs because its attachView
     * uses the interactor created by attachBinder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String binderId = getArguments().getString("binder_id", null);
        pageTypeWhiteList = getArguments().getIntegerArrayList("page_type_white_list");
        if (binderId != null) {
            binder = new BinderInfo();
            binder.setId(binderId);
        }

        presenter = new SelectFilesPresenterImpl();
        presenter.attachBinder(binder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);

        // The Select action is a custom action view from the menu layout; its text view, not the
        // menu item, receives the click that submits the selection.
        selectMenuItem = menu.findItem(R.id.menu_item_text);
        TextView button = (TextView)selectMenuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        button.setText(R.string.Select);
        button.setBackground(null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        // Stays hidden until onItemSelectionChanged finds a checked item.
        selectMenuItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_files, container, false);
        return mRootView;
    }

    /**
     * The toolbar, action bar and up navigation are set up only when the host is an
     * AppCompatActivity; otherwise actionBar stays null and updateTitle does nothing.
     */
    @Override
    public void onViewCreated(final View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        Toolbar toolbar = (Toolbar)root.findViewById(R.id.toolbar_select_files);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity)activity).setSupportActionBar(toolbar);
            actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // Lets the fragment receive onCreateOptionsMenu, which creates the Select item.
            setHasOptionsMenu(true);
            updateTitle(currentFolder);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While inside a folder, up behaves exactly like handleBackPressed; at the
                    // root it forwards to the activity's back press.
                    if (currentFolder != null) {
                        restoreSearchText = true;
                        openFolder(currentFolder.getParent());
                        if (searchView != null) {
                            if (searchTexts.containsKey(getCurrentFolderKey())) {
                                String text = searchTexts.get(getCurrentFolderKey());
                                searchView.requestFocus();
                                searchView.setText(text);
                                searchView.setSelection(text.length());
                            } else {
                                searchView.clearText();
                                searchView.clearFocus();
                            }
                        }
                    } else {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                }
            });
        }

        // Thumbnails skip the disk cache, are center-cropped, show a generic file icon until
        // loaded and cross-fade in.
        thumbnailRequest = Glide.with(AppContext.getContext())
            .asDrawable()
            .apply(RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.NONE)
                .centerCrop()
                .placeholder(R.drawable.file_unknownfile))
            .transition(DrawableTransitionOptions.withCrossFade());
        adapter = new SelectFilesAdapter(this, thumbnailRequest);
        searchView = (ClearableEditText)root.findViewById(R.id.et_search);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String text) {
                // Filters the list as the user types and records the text under the current
                // folder; an empty text removes the entry, so searchTexts holds only folders with
                // an active search.
                adapter.getFilter().filter(text);
                if (!TextUtils.isEmpty(text)) {
                    searchTexts.put(getCurrentFolderKey(), text);
                } else {
                    searchTexts.remove(getCurrentFolderKey());
                }
            }

            @Override
            public void onCleared() {
            }
        });
        // Losing focus hides the keyboard; the scroll listener below does the same on any scroll
        // state change.
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    UiUtils.hideKeyboard(getActivity(), root);
                }
            }
        });
        filesList = (RecyclerView)root.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(AppContext.getContext(), null);
        decoration.setCallback(this);
        filesList.addItemDecoration(decoration);
        filesList.setLayoutManager(linearLayoutManager);
        filesList.setItemAnimator(null);
        adapter.setSelectable(true);
        adapter.setSingleSelect(isSingleSelect());
        adapter.setUploadingSelect(isUploadingSelect());
        // Stable ids must be enabled before setAdapter, since RecyclerView rejects this change
        // once the adapter has observers.
        adapter.setHasStableIds(true);
        filesList.setAdapter(adapter);
        filesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                UiUtils.hideKeyboard(getActivity(), recyclerView);
            }
        });
        root.findViewById(R.id.bottom_container).setVisibility(View.GONE);
        // Attached last so that listings the presenter delivers find the list, adapter and search
        // handling already set up.
        presenter.attachView(this);
    }

    /**
     * Rebuilds the whole list on each delivery: it clears the adapter, re-applies the selection
     * mode, applies any restored filter before items are added, then adds all folders followed by
     * the files that pass shouldShowFile. Null lists are treated as empty, which is what arrives
     * when the presenter's loads have not completed.
     */
    @Override
    public void showFoldersAndFiles(List<Folder> folders, List<File2> files) {
        if (adapter != null) {
            adapter.clear();
            adapter.setSelectable(true);
            adapter.setSingleSelect(isSingleSelect());

            // Re-apply the search text remembered for the folder we navigated back to
            if (restoreSearchText) {
                // May be null when the parent folder had no remembered search.
                String searchText = searchTexts.get(getCurrentFolderKey());
                adapter.setFilterText(searchText);
                restoreSearchText = false;
            }

            if (folders != null) {
                for (Folder folder : folders) {
                    adapter.addFolder(folder);
                }
            }

            if (files != null) {
                for (File2 file : files) {
                    if (shouldShowFile(file)) {
                        adapter.addFile(file);
                    }
                }
            }

            adapter.refresh();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
