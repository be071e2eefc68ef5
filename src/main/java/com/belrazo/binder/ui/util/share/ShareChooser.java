package com.belrazo.binder.ui.util.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.components.binders.select.SelectBinderFragment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.FragmentLauncher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the chat that a share (ACTION_SEND) goes to: the binder picker, whose pick comes back
 * as a SubscribeEvent of the chooser's action id and goes to the listeners added for it.
 */
public class ShareChooser {
    private static ShareChooser instance;

    public interface OnChosenListener {
        void onChosen(UserBinder chat);
    }

    private final List<OnChosenListener> listeners = new ArrayList<>();
    private int actionId;

    public static synchronized ShareChooser getInstance(Context context) {
        if (instance == null) {
            instance = new ShareChooser();
        }
        return instance;
    }

    /** Opens the picker; args (may be null) travel with the pick. Earlier listeners are dropped. */
    public void show(Activity activity, int actionId, Bundle args) {
        this.actionId = actionId;
        listeners.clear();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Bundle pickArgs = args != null ? new Bundle(args) : new Bundle();
        pickArgs.putInt("action_id", actionId);
        FragmentLauncher.showFragment(activity, 0, SelectBinderFragment.class.getName(), pickArgs, "share_chooser");
    }

    public void addListener(OnChosenListener listener) {
        listeners.add(listener);
    }

    @Subscribe
    public void onPicked(SubscribeEvent event) {
        if (event.getType() != actionId || !(event.getData() instanceof UserBinder)) {
            return;
        }
        List<OnChosenListener> chosen = new ArrayList<>(listeners);
        listeners.clear();
        for (OnChosenListener listener : chosen) {
            listener.onChosen(event.getData());
        }
    }
}
