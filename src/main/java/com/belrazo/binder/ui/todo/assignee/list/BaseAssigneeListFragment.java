package com.belrazo.binder.ui.todo.assignee.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.common.base.ActionBarProvider;
import com.belrazo.binder.common.base.InputHelper;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.TeamAssignee;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.todo.assignee.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.SignerAvatarUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.ExternalUtil;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示assignee列表的Fragment
 */
public abstract class BaseAssigneeListFragment extends TodoDetailFragment<AssigneePresenter>
        implements AssigneeListView, ActionBarProvider, View.OnClickListener {

    protected BinderTodo todo2;
    protected AssigneeAdapter assigneeAdapter;
    protected int completableType = 0;

    /**
     * getViewTypeCount reports 2, so these row type ids must stay 0 and 1.
     */
    private static int HEADER_VIEW_TYPE = 0;
    private static int ITEM_VIEW_TYPE = 1;

    /**
     * Group members and team assignees are drawn with their picture plus the indent spacer, unlike
     * binder-level actors.
     */
    private boolean isContactItem(Assignee assignee) {
        return assignee instanceof GroupMember || assignee instanceof TeamAssignee;
    }

    /**
     * Regular and group teams both count, and such rows show the team name and member count.
     */
    private boolean isTeamItem(Assignee assignee) {
        return assignee instanceof Actor && (((Actor) assignee).isTeam() || ((Actor) assignee).isGroupTeam());
    }

    @Override
    public InputHelper getActionBarConfig(boolean applyTwiceIfNeed) {
        return new InputHelper() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Resetting first means the Close button and title replace any earlier bar setup
                // rather than adding to it.
                actionBar.reset();
                actionBar.setRightButtonText(R.string.Close);
                actionBar.setTitle(R.string.Assign_to);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, because it creates the binder handed over here.
        presenter = new AssigneeListPresenter();
        presenter.setBinder(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        assigneeAdapter = new AssigneeAdapter();
        getListView().setAdapter(assigneeAdapter);
        // Attaching makes the presenter call showAssignees immediately, so the adapter must
        // already be in place.
        presenter.attachView(this);
        if (getArguments() != null) {
            // Read after the first list is shown; neither value affects the rows, only click
            // handling.
            completableType = getArguments().getInt("todo_completable_type");
            BinderTodoVO todoVO = Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"));
            if (todoVO != null) {
                todo2 = todoVO.toBinderTodo();
            }
        }
    }

    @Override
    public void showAssignees(List<Assignee> items) {
        // Each update replaces the whole list rather than merging into it.
        assigneeAdapter.clearItems();
        assigneeAdapter.addItems(items);
        assigneeAdapter.notifyDataSetChanged();
    }

    protected boolean isDisabledMember(Actor actor) {
        return actor != null && actor.isDisabled();
    }

    protected boolean isViewerMember(Actor actor) {
        return actor != null && actor.isViewer();
    }

    private class AssigneeAdapter extends BaseAdapter {
        private List<Assignee> items = new ArrayList<>();

        public void addItems(List<Assignee> items1) {
            if (items1 != null) {
                items.addAll(items1);
            }
        }

        public void clearItems() {
            items.clear();
        }

        @Override
        public int getCount() {
            // One extra row for the "No one" header, so an empty list still shows one row.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (items == null)
                return null;
            if (position == 0) {
                return null; // 第一行的头部文件不需要显示名称
            }

            // Entries shift by one: position 3 returns items index 2.
            return items.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks must use the position, as onListItemClick does.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return HEADER_VIEW_TYPE;
            } else {
                return ITEM_VIEW_TYPE;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssigneeViewHolder holder;
            // Both row types inflate the same layout, so a recycled view of either type can be
            // rebound to the other.
            if (convertView != null && convertView.getTag() instanceof AssigneeViewHolder) {
                holder = (AssigneeViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_todo_assignee_list, null);
                holder = new AssigneeViewHolder(convertView);
                convertView.setTag(holder);
            }

            if (getItemViewType(position) == ITEM_VIEW_TYPE) {
                holder.bind((Assignee) getItem(position));
            } else {
                holder.bindNoOne();
            }
            return convertView;
        }
    }

    private class AssigneeViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        public AssigneeViewHolder(View root) {
            avatar = (MXAvatarImageView) root.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) root.findViewById(R.id.tv_title);
            subtitle = (TextView) root.findViewById(R.id.tv_subtitle);
            // The trailing indicator is hidden on every row.
            root.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) root.findViewById(R.id.spacer);
        }

        public void bindNoOne() {
            avatar.setAvatarPictureResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            // bind makes the subtitle visible again for non-team rows.
            subtitle.setVisibility(View.GONE);
        }

        public void bind(Assignee assignee) {
            String name = assignee.getName();
            if (isTeamItem(assignee)) {
                // Team rows show the team name instead of the actor name.
                name = ((Actor) assignee).getTeamName();
            }

            StringBuffer email = new StringBuffer(10);
            String firstName = SignerAvatarUtils.getFirstName(assignee);
            // Contact items and plain actors get an avatar from first name and picture URL; team
            // actors get the fixed team picture.
            if (isContactItem(assignee)) {
                avatar.setAvatarPicture(firstName, SignerAvatarUtils.getAvatarUrl(assignee));
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeamItem(assignee)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (assignee instanceof Actor) {
                    avatar.setAvatarPicture(firstName, SignerAvatarUtils.getAvatarUrl(assignee));
                }

                if (assignee instanceof Actor) {
                    if (isViewerMember((Actor) assignee)) {
                        // A viewer named Ann becomes "Ann (Viewer)" in the current locale; if also
                        // disabled, that whole text is then passed through the disabled format
                        // string.
                        name += " (" + getString(R.string.Viewer) + ")";
                    }
                    if (isDisabledMember((Actor) assignee)) {
                        name = String.format(getString(R.string.disabled), name);
                    }
                }
                spacer.setVisibility(View.GONE);
            }
            title.setText(name);

            // External assignees get a leading badge with 6dp padding; otherwise compound
            // drawables are cleared, since a recycled row may still carry the badge.
            if (ExternalUtil.isExternal(assignee)) {
                Drawable imageDrawable = title.getContext().getResources().getDrawable(R.drawable.ic_external_badge);
                title.setCompoundDrawablesRelativeWithIntrinsicBounds(imageDrawable, null, null, null);
                title.setCompoundDrawablePadding(FragmentLauncher.dp2px(title.getContext(), 6f));
            } else {
                title.setCompoundDrawables(null, null, null, null);
            }

            if (isTeamItem(assignee)) {
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                subtitle.setText(AppContext.getPluralString(R.plurals.team_members, ((Actor) assignee).getTeam().getMemberCount(), ((Actor) assignee).getTeam().getMemberCount()));
            } else {
                subtitle.setVisibility(View.VISIBLE);
                // Non-team rows show the email text from ExternalUtil as the subtitle.
                email = email.append(ExternalUtil.getEmail(assignee));
                subtitle.setText(email.toString());
            }
        }
    }
}
