package com.belrazo.binder.ui.flow;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.framework.mvp.PermissionHelper;

/**
 * The to-do actions of a detail screen that open other screens and dialogs: it keeps the screen,
 * its permissions, the binder the to-do is in and the manager the dialogs are shown with.
 */
public class TodoActionHelper {
    private final Fragment fragment;
    private final PermissionHelper permissionHelper;
    private final FlowView view;
    private final BinderDetailView.Listener listener;
    private String binderId;
    private FragmentManager fragmentManager;

    public TodoActionHelper(Fragment fragment, PermissionHelper permissionHelper, FlowView view, BinderDetailView.Listener listener) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.view = view;
        this.listener = listener;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
