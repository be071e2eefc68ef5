package com.belrazo.mepsdk.overview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.common.base.BaseMvpFragment;
import com.belrazo.binder.components.binders.select.SelectBinderFragment;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.components.actions.ActionManager;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SessionConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.SpacingItemDecoration;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Overview screen listing files, e-sign items and to-dos.
 */

public class OverviewFragment extends BaseMvpFragment<OverviewPresenter> implements OverviewView {
    /**
     * Hidden in initViews and shown only once showFileItems delivers files.
     */
    private ConstraintLayout fileHeaderLayout;
    private ConstraintLayout progressLayout;
    private RecyclerView fileRecyclerView;
    /**
     * Restored in onCreate from saved state, set to true on every save, and cleared on later
     * visibility hints.
     */
    private boolean activityStatusChanged;
    private View fileSeparator;
    private View eSignSeparator;
    private RecyclerView eSignRecyclerView;
    private RecyclerView todoRecyclerView;
    private OverviewHomeAdapter fileAdapter;
    private OverviewHomeAdapter eSignAdapter;
    private OverviewHomeAdapter todoAdapter;
    private AppCompatTextView homeHeaderTitle;
    private BrandingTextView viewAllButton;
    /**
     * True until the first visible hint arrives. onResumeLazy passes it as loadData's
     * showProgress, so only loads before that hint show the progress view.
     */
    private boolean firstVisibleHint = true;

    /**
     * The null checks let presenter callbacks run safely before initViews has found the views.
     */
    private void setContentVisible(boolean visible) {
        if (fileRecyclerView != null) {
            fileRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (eSignRecyclerView != null) {
            eSignRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (todoRecyclerView != null) {
            todoRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setContentView(R.layout.fragment_overview);
        progressLayout = findViewById(R.id.overview_progressbar);
        fileSeparator = findViewById(R.id.file_separator);
        eSignSeparator = findViewById(R.id.esign_separator);
        fileHeaderLayout = findViewById(R.id.file_header_layout);
        fileHeaderLayout.setVisibility(View.GONE);
        homeHeaderTitle = findViewById(R.id.tv_overview_home_header_title);
        homeHeaderTitle.setText(AppContext.getResString(R.string.Files));
        viewAllButton = findViewById(R.id.tv_overview_home_header_view_all);
        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(OverviewActivity.createIntent(getContext()));
            }
        });
        fileRecyclerView = findViewById(R.id.overview_file_recyclerview);
        // Files scroll horizontally; the e-sign and to-do lists use vertical layouts.
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        fileRecyclerView.addItemDecoration(new
                SpacingItemDecoration(getContext(), R.dimen.dimen_16, R.dimen.dimen_16, R.dimen.dimen_8));

        fileAdapter = new OverviewHomeAdapter(1, getContext());
        fileRecyclerView.setAdapter(fileAdapter);
        registerForContextMenu(fileRecyclerView); // a long-pressed file's Copy to and Share

        eSignRecyclerView = findViewById(R.id.overview_e_sign_recyclerview);
        eSignRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        eSignAdapter = new OverviewHomeAdapter(2, getContext());
        eSignRecyclerView.setAdapter(eSignAdapter);

        todoRecyclerView = findViewById(R.id.overview_todo_recyclerview);
        todoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        todoAdapter = new OverviewHomeAdapter(3, getContext());
        todoRecyclerView.setAdapter(todoAdapter);

        // The presenter already exists from onCreate. Attaching here ensures its callbacks find
        // the adapters created above.
        presenter.attachView(this);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        presenter.loadData(firstVisibleHint);
    }

    @Override
    public void showTodoItems(List<GlobalSearchInteractor.SearchResult> items, int totalCount) {
        // The to-do list is shown only when both the session config and the resource flag allow
        // it. Otherwise it is hidden and the items are not passed on.
        if (BelrazoCore.getInstance().getSessionConfig().isTodoEnabled() && ConfigManager.getInstance().getBoolean(R.bool.enable_todo)) {
            todoRecyclerView.setVisibility(View.VISIBLE);
            if (todoAdapter != null) {
                todoAdapter.setData(items, totalCount);
            }
        } else {
            todoRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCopyFailed(int code, String msg) {
        FragmentLauncher.showMessageRes(AppContext.getAppContext(), R.string.Failed_to_copy);
    }

    @Override
    public void showESignItems(List<GlobalSearchInteractor.SearchResult> items, int totalCount) {
        if (eSignSeparator != null) {
            // Uses the same two flags as showTodoItems, so this separator appears exactly when the
            // to-do list does.
            if (BelrazoCore.getInstance().getSessionConfig().isTodoEnabled() && ConfigManager.getInstance().getBoolean(R.bool.enable_todo)) {
                eSignSeparator.setVisibility(View.VISIBLE);
            } else {
                eSignSeparator.setVisibility(View.GONE);
            }
        }
        if (eSignAdapter != null) {
            eSignAdapter.setData(items, totalCount);
        }
    }

    @Override
    public void hideProgress() {
        setContentVisible(true);
    }

    @Override
    public void onCopySuccess() {
        FragmentLauncher.showMessageRes(AppContext.getAppContext(), R.string.Copied_Successfully);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group 123 is the group onCreateContextMenu uses; menu items from any other group go to
        // the superclass.
        if (item.getGroupId() != 123) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The target file comes from the adapter's recorded selection, not from the menu info. If
        // nothing is recorded, the default handling runs.
        GlobalSearchInteractor.SearchResult selectItem = fileAdapter.getSelectedItem();
        if (selectItem == null) {
            return super.onContextItemSelected(item);
        }
        Entity entity = selectItem.getEntity();
        switch (item.getItemId()) {
            // Copy to: opens SelectBinderFragment limited to folders, passing a bundle that
            // describes a copy action from the source board. The file travels as a
            // Parceler-wrapped BinderFileVO carrying the entity's object and item ids.
            case 100:
                Bundle param = new Bundle();
                param.putString("sourceBoardId", selectItem.getBoardId());
                param.putBoolean("only_show_folders", true);
                param.putInt("action_module", 6);
                param.putString("action_type", "action_copy");
                param.putInt("action_id", 124);
                EntityVO entityVO = new BinderFileVO();
                entityVO.setObjectId(entity.getObjectId());
                entityVO.setItemId(entity.getId());
                param.putParcelable("entity", org.parceler.Parcels.wrap(entityVO));
                FragmentLauncher.launch(getActivity(),
                        ContainerIds.getActivityClass(8), SelectBinderFragment.class.getName(), param, "select_binder_fragment");
                return true;
            case 200:
                // ActionManager is a shared singleton. Resetting it first clears earlier state
                // before the activity and entity are set, and share runs only after both are set.
                ActionManager.getInstance().reset();
                ActionManager.getInstance().setActivity(getActivity());
                ActionManager.getInstance().setEntity(entity);
                ActionManager.getInstance().share(true, false, null, 0);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            activityStatusChanged = savedInstanceState.getBoolean("activity_status_changed", false);
        }
        // Created here so that it exists before initViews calls attachView and before onResumeLazy
        // loads.
        presenter = new OverviewPresenter2();
        presenter.initialize(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        SessionConfig sessionConfig = BelrazoCore.getInstance().getSessionConfig();
        // Each entry appears only if the session config enables it. With neither enabled, the menu
        // is left empty.
        boolean canCopy = sessionConfig.isCopyEnabled();
        if (canCopy) {
            // Ids 100 and 200 in group 123 must stay in step with the switch in
            // onContextItemSelected.
            menu.add(123, 100, 0, R.string.Copy_to);
        }
        boolean canShare = sessionConfig.isShareEnabled();
        if (canShare) {
            menu.add(123, 200, 0, R.string.Share);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any saved state marks the status as changed, so a recreated fragment starts with the
        // flag set to true.
        outState.putBoolean("activity_status_changed", true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first visible hint only clears the flag; later ones reload the data.
            if (!firstVisibleHint) {
                activityStatusChanged = false;
                if (presenter != null) {
                    // Later reloads pass false, so the lists stay visible instead of switching to
                    // the progress view. The null check covers hints that arrive before onCreate
                    // has created the presenter.
                    presenter.loadData(false);
                } else {
                    Log.w(BaseFragment.TAG, "setUserVisibleHint: mPresenter is invalid!");
                }
            } else {
                firstVisibleHint = false;
            }
        }
    }

    @Override
    public void showProgress() {
        setContentVisible(false);
    }

    @Override
    public void showFileItems(List<GlobalSearchInteractor.SearchResult> items) {
        if (fileHeaderLayout != null) {
            fileHeaderLayout.setVisibility(View.VISIBLE);
        }
        if (fileSeparator != null) {
            fileSeparator.setVisibility(View.VISIBLE);
        }
        if (fileAdapter != null) {
            // Files are passed with a total count of 0, unlike the e-sign and to-do lists, which
            // pass the count they receive.
            fileAdapter.setData(items, 0);
        }
    }
}
