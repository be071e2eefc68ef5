/*
 * View contract that a ChatPresenter drives. It renders the member list in full or as an old/new
 * diff, a binder header, and loading, empty, error and refreshing states. It shows menus,
 * confirmations, and alerts and toasts by string resource id, or closes itself.
 */
package com.belrazo.mepsdk.chat;

import android.content.DialogInterface;
import android.view.View;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.common.base.BaseView;

import java.util.List;

/**
 * View contract driven by {@link ChatPresenter}.
 */
public interface ChatView extends BaseView {

    void setSwipeEnabled(boolean enabled);

    void showLoading();

    void showMembers(List<Actor> members, int total);

    void showBinderHeader(UserBinder binder, boolean owner);

    void showMoreMenu(View anchor);

    void showEmptyState();

    void finishView();

    void showError();

    void showRemoveConfirm();

    void showAlert(int messageId, DialogInterface.OnClickListener listener);

    void dismissDialog();

    void showToast(int messageId);

    void setRefreshing(boolean refreshing);

    void showMembersDiff(List<Actor> oldList, int oldTotal, List<Actor> newList, int newTotal);
}
