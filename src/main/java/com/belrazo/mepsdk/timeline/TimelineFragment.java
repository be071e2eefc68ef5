package com.belrazo.mepsdk.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.UserBinderInteractorImpl;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.binder.ui.util.RoutingUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.core.UserBindersManager;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.MepError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.mepsdk.flow.meet.ReminderOffsetFragment;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.meet.ChatWrapper;
import com.belrazo.mepsdk.meet.MeetBase;
import com.belrazo.mepsdk.meet.MeetListPresenter;
import com.belrazo.mepsdk.meet.MeetWrapper;
import com.belrazo.mepsdk.meet.TimelineView;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.widget.ChatCoverView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home (Conversations) tab: the user's chats and the meets worth showing now, as the timeline's
 * presenter (MeetListPresenter) gives them; a tap on a chat opens it (a client's live chat through its channel; one the user may not open here says so), a tap on a meet joins it in
 * progress, else starts it for its host and opens its details for an invitee. A long press offers the row's
 * actions (star a chat; accept, decline, remind, join the audio call of or delete a meet); the
 * toolbar's search finds chats by title and by member.
 */
public class TimelineFragment extends BaseFragment2 implements TimelineView {
    private MeetListPresenter presenter;
    private ArrayAdapter<String> adapter;
    private final List<MeetBase> rows = new ArrayList<>();
    /** The chats and meets last given, shown again when a search ends. */
    private List<ChatWrapper> chats = new ArrayList<>();
    private List<MeetWrapper> meets = new ArrayList<>();
    /** The search typed in the toolbar; null while the tab shows all its rows. */
    private String query;
    /** The meet whose reminder the picker (ReminderOffsetFragment) sets. */
    private MeetWrapper remindedMeet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<String>(getContext(), R.layout.mep_timeline_item, R.id.tv_title) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ChatCoverView cover = view.findViewById(R.id.chat_cover);
                boolean chat = position < rows.size() && rows.get(position) instanceof ChatWrapper;
                cover.setVisibility(chat ? View.VISIBLE : View.GONE);
                if (chat) cover.render(new MEPChatImpl(new ChatImpl(rows.get(position).getUserBinder())));
                int unread = chat ? rows.get(position).getUserBinder().getUnreadFeedCount() : 0; // the chat's share of the tab's count
                ((TextView) view.findViewById(R.id.tv_unread)).setText(unread > 0 ? String.valueOf(unread) : null);
                return view;
            }
        };
        list.setAdapter(adapter);
        registerForContextMenu(list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position == rows.size()) { // a search's "Load more": its next page
                presenter.search(query, true);
                return;
            }
            MeetBase row = rows.get(position);
            if (row instanceof MeetWrapper) {
                UserBinder meet = row.getUserBinder();
                if (LiveMeetManager.isCurrentMeet(meet.getMeetSessionKey())) LiveMeetManager.getInstance().joinScheduledMeet(meet, null); // back to it
                else if (PermissionUtil.isInProgress(row.getUserBinder())) presenter.joinMeet(row.getUserBinder());
                else if (PermissionUtil.isHost(row.getUserBinder())) presenter.updateMeet((MeetWrapper) row);
                else CalendarFragment.showDetails(getHostActivity(), row.getUserBinder()); // an invitee: as the Meetings tab's row
            } else if (row.isSelectable()) {
                presenter.showChat((ChatWrapper) row);
                UserBinder binder = row.getUserBinder();
                ApiCallback<Void> refused = new ApiCallback<Void>() { // a refusal shows as the app's errors do
                    @Override
                    public void onCompleted(Void result) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        UiUtils.showError(getContext(), errorCode, errorCode == MepError.MEPPermissionError.getCode()
                                ? getString(R.string.You_do_not_have_permission_to_open_this) : errorMessage);
                    }
                };
                if (binder.isLiveChat() && SessionManager.getInstance().getCurrentUser().isExternalUser()) { // a client's live chat: by its channel
                    MepClientHelper.openLiveChat(RoutingUtils.findChannel(binder.getRoutingChannelId()), refused);
                } else {
                    MepClientHelper.openChat(binder.getBinderId(), 0, false, refused);
                }
            }
        });
        mRootView = list;
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new MeetListPresenter(new UserBinderInteractorImpl(), new UserBindersManager(),
                new GlobalSearchInteractorImpl(), new MeetInteractor());
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.setVisible(true);
    }

    @Override
    public void onDestroyView() {
        presenter.release();
        super.onDestroyView();
    }

    @Override
    public boolean isLoading() {
        return isResumed();
    }

    /** The toolbar's search: each change of the text searches anew; an empty text shows all rows again. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        ((SearchView) menu.findItem(R.id.menu_item_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                query = TextUtils.isEmpty(text) ? null : text;
                if (query == null) showItems(chats, meets);
                else presenter.search(query, false);
                return true;
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (position >= rows.size()) return;
        UserBinder binder = rows.get(position).getUserBinder();
        if (rows.get(position) instanceof ChatWrapper) {
            int star = binder.isFavorite() ? R.string.Unstar : R.string.Star;
            menu.add(Menu.NONE, star, Menu.NONE, star);
            return;
        }
        if (PermissionUtil.canAccept(binder)) {
            menu.add(Menu.NONE, R.string.Accept, Menu.NONE, R.string.Accept);
            menu.add(Menu.NONE, R.string.Decline, Menu.NONE, R.string.Decline);
        }
        int timed = PermissionUtil.isInProgress(binder) ? R.string.Join_Audio : R.string.Remind_me; // a reminder until it starts
        menu.add(Menu.NONE, timed, Menu.NONE, timed);
        if (PermissionUtil.canDelete(binder)) menu.add(Menu.NONE, R.string.Delete, Menu.NONE, R.string.Delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!getUserVisibleHint()) return super.onContextItemSelected(item); // another tab's menu
        int id = item.getItemId();
        MeetBase row = rows.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (id == R.string.Star) presenter.updateChat((ChatWrapper) row);
        else if (id == R.string.Unstar) presenter.removeChat((ChatWrapper) row);
        else if (id == R.string.Accept) presenter.showMeet((MeetWrapper) row);
        else if (id == R.string.Decline) presenter.showMeetInfo((MeetWrapper) row);
        else if (id == R.string.Join_Audio) presenter.updateConversation(row.getUserBinder());
        else if (id == R.string.Delete) presenter.deleteMeet((MeetWrapper) row);
        else {
            remindedMeet = (MeetWrapper) row;
            Bundle args = new Bundle();
            args.putLong("remind_me_offset", row.getUserBinder().getReminderInterval());
            FragmentLauncher.showFragmentForResult(getActivity(), this, 1003, ContainerIds.getContainerId(8), ReminderOffsetFragment.class.getName(), args);
        }
        return true;
    }

    /** The reminder picked for the meet. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK && remindedMeet != null) {
            presenter.updateMeetTime(remindedMeet, data.getLongExtra("remind_me_offset", -1));
        }
    }

    @Override
    public void showItems(List<ChatWrapper> chats, List<MeetWrapper> meets) {
        this.chats = chats;
        this.meets = meets;
        if (query != null) presenter.filterConversations(query); // a search shows only the chats it matches
        else show(meets, chats, false);
    }

    private void show(List<? extends MeetBase> first, List<? extends MeetBase> then, boolean searching) {
        rows.clear();
        rows.addAll(first);
        rows.addAll(then);
        adapter.clear();
        for (MeetBase row : rows) {
            adapter.add(row.getTitle());
        }
        if (searching) adapter.add(getString(R.string.global_search_load_more));
    }

    /** The Home tab's label counts the unread messages of the user's chats. */
    @Override
    public void setUnreadCount(int count) {
        TabLayout tabs = getActivity().findViewById(R.id.main_tabs); // tab 0 is always the Home tab
        if (tabs == null) return;
        TextView label = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_label);
        label.setText(count > 0 ? getString(R.string.Home_x, count) : getString(R.string.Home));
    }

    /** A further page of a search: its chats join those shown. */
    @Override
    public void showConversations(List<MeetBase> local, List<MeetBase> found) {
        show(new ArrayList<>(rows), found, true);
    }

    @Override
    public void showFilteredConversations(List<MeetBase> local, List<MeetBase> found) {
        show(local, found, true);
    }

    @Override
    public void showError(String message) {
        FragmentLauncher.showToast(getContext(), message);
    }

    @Override
    public void setFilterCount(int messageResId) {
        FragmentLauncher.showToast(getContext(), messageResId);
    }

    @Override
    public void onMeetStarted(String sessionKey) {
        ContainerIds.startMeetActivity(getActivity(), null);
    }

    @Override
    public void showInfo(String message) {
        FragmentLauncher.showToast(getContext(), message);
    }

    /** The meet's audio call, on the call screen. */
    @Override
    public void openMeet(MeetImpl meet, Bundle data) {
        ContainerIds.launchCall(getActivity(), meet, data);
    }
}
