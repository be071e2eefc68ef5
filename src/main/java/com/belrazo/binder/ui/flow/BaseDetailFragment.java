package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.ConfirmDialog;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a flow detail screen (a meet, a to-do, a text message): a title bar, a list whose first
 * row is the object's details (built by the subclass) followed by its items, a comment bar and an
 * image below. The binder the object lives in comes as the "UserBinderVO" argument. The presenter
 * is made in onCreate, given the object and attached once the views exist, and cleaned up in
 * onDestroy.
 */
public abstract class BaseDetailFragment<P extends BasePresenter, T, V extends BinderDetailView<T>> extends Fragment
        implements BaseView, BinderDetailView.OnItemActionListener, ConfirmDialog.OnButtonClickListener,
        ConfirmDialog.ViewProvider {

    protected P presenter;
    /** The flow object; a meet has none, as it is its own binder. */
    protected T mEntity;
    /** The binder shown, and the binder the screen was opened with (null when none was given). */
    protected UserBinder binder;
    protected UserBinder binder2;
    protected BinderInfo binderInfo;
    protected V detailView;
    protected DetailAdapter adapter;
    protected ActionBarView actionBarView;
    protected DetailToolbar toolbar;
    protected View commentBar;
    protected ImageView imageView;
    protected RecyclerView recyclerView;

    protected abstract P createPresenter();

    protected abstract V createDetailsView();

    protected String getTitle() {
        return binder != null ? binder.getName() : "";
    }

    protected boolean isFromCalendar() {
        return false;
    }

    protected void updateTitle() {
        if (actionBarView != null) {
            actionBarView.setTitle(getTitle());
        }
    }

    /** Shows the comment bar; subclasses hide it where comments are off. */
    protected void setupCommentBar() {
        if (commentBar != null) {
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    /** Adds the copy entries of the long-pressed view to its context menu. */
    protected void onCreateCopyMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("UserBinderVO")) {
            UserBinderVO vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
            if (vo != null) {
                binder2 = vo.toUserBinder();
                binder = binder2;
                binderInfo = new BinderInfo(binder2.getBoardId());
            }
        }
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        actionBarView = new ActionBarView(context, null);
        root.addView(actionBarView);
        toolbar = new DetailToolbar(context);
        toolbar.setVisibility(View.GONE);
        root.addView(toolbar);
        recyclerView = new RecyclerView(context);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        root.addView(imageView);
        commentBar = new EditText(context);
        commentBar.setVisibility(View.GONE);
        root.addView(commentBar);
        return root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailView = createDetailsView();
        adapter = new DetailAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The details row is one holder for the screen's life: no change animation may ask for a second.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        registerForContextMenu(recyclerView);
        updateTitle();
        setupCommentBar();
        if (presenter != null) {
            if (mEntity != null) {
                presenter.initialize(mEntity);
            }
            presenter.attachView(this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        onCreateCopyMenu(menu, v, menuInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    protected void showDialog(ConfirmDialog dialog, String tag) {
        if (isAdded()) {
            dialog.show(getChildFragmentManager(), tag);
        }
    }

    @Override
    public void onClickPositive(ConfirmDialog dialog) {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void onClickNegative(ConfirmDialog dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /** No view of its own: the dialog shows its message. */
    @Override
    public View getView(ConfirmDialog dialog) {
        return null;
    }

    public void hideImageView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemChildClick(View view, int id) {
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    /** The bar whose actions a screen may turn off as a whole. */
    public static class DetailToolbar extends Toolbar {
        public DetailToolbar(Context context) {
            super(context);
        }

        public void setActionsEnabled(boolean enabled) {
            for (int i = 0; i < getMenu().size(); i++) {
                getMenu().getItem(i).setEnabled(enabled);
            }
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /** Row 0 is the details row; the object's items follow it. */
    protected class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Object> items = new ArrayList<>();

        public void setData(List<?> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return detailView;
            }
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                // A meet is its own binder: with no flow object, the row shows the binder.
                detailView.setData(mEntity != null ? mEntity : (T) binder);
                detailView.bindData(position);
            } else {
                ((TextView) holder.itemView).setText(String.valueOf(items.get(position - 1)));
            }
        }
    }
}
