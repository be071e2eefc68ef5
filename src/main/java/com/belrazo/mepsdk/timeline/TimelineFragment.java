package com.belrazo.mepsdk.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.common.base.BaseFragment2;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.MeetInteractor;
import com.belrazo.binder.model.interactor.UserBinderInteractorImpl;
import com.belrazo.binder.ui.util.FragmentLauncher;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.core.UserBindersManager;
import com.belrazo.mepsdk.MepClientHelper;
import com.belrazo.mepsdk.meet.ChatWrapper;
import com.belrazo.mepsdk.meet.MeetBase;
import com.belrazo.mepsdk.meet.MeetListPresenter;
import com.belrazo.mepsdk.meet.MeetWrapper;
import com.belrazo.mepsdk.meet.TimelineView;
import com.belrazo.sdk.meet.impl.MeetImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The home (Conversations) tab: the user's chats and the meets worth showing now, as the timeline's
 * presenter (MeetListPresenter) gives them; a tap on a chat opens it.
 */
public class TimelineFragment extends BaseFragment2 implements TimelineView {
    private MeetListPresenter presenter;
    private ArrayAdapter<String> adapter;
    private final List<MeetBase> rows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            MeetBase row = rows.get(position);
            if (row instanceof MeetWrapper) {
                if (PermissionUtil.isInProgress(row.getUserBinder())) presenter.joinMeet(row.getUserBinder());
                else presenter.updateMeet((MeetWrapper) row);
            } else if (row.isSelectable()) {
                presenter.showChat((ChatWrapper) row);
                MepClientHelper.openChat(row.getUserBinder().getBinderId(), 0, false, null);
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

    @Override
    public void showItems(List<ChatWrapper> chats, List<MeetWrapper> meets) {
        rows.clear();
        rows.addAll(meets);
        rows.addAll(chats);
        adapter.clear();
        for (MeetBase row : rows) {
            adapter.add(row.getTitle());
        }
    }

    @Override
    public void setUnreadCount(int count) {
    }

    @Override
    public void showConversations(List<MeetBase> local, List<MeetBase> found) {
    }

    @Override
    public void showFilteredConversations(List<MeetBase> local, List<MeetBase> found) {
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
    }

    @Override
    public void showInfo(String message) {
        FragmentLauncher.showToast(getContext(), message);
    }

    @Override
    public void openMeet(MeetImpl meet, Bundle data) {
    }
}
