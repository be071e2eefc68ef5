package com.belrazo.binder.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The base of fragments that may hold a presenter of type P.
 * <p>
 * A fragment that does not inflate its own view builds its content in one of the hooks
 * {@link #setupContent}, {@link #initViews} or {@link #onCreateViewLazy}: it calls
 * {@link #setContentView} with its layout and looks its views up with {@link #findViewById}.
 * {@link #onResumeLazy} runs on each resume.
 */
public class BaseFragment<P extends Presenter> extends BaseFragment2 {

    public static final String TAG = "BaseFragment";

    protected P presenter;

    private LayoutInflater contentInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentInflater = inflater;
        mRootView = new FrameLayout(inflater.getContext());
        setupContent(getArguments());
        initViews(savedInstanceState);
        onCreateViewLazy(savedInstanceState);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeLazy();
    }

    /** Builds the content from the fragment's arguments. */
    protected void setupContent(Bundle args) {
    }

    /** Builds the content, with the state saved by an earlier instance. */
    protected void initViews(Bundle savedInstanceState) {
    }

    /** Builds the content, with the state saved by an earlier instance. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    /** Inflates the layout as the fragment's content. */
    protected void setContentView(int layoutResId) {
        contentInflater.inflate(layoutResId, (ViewGroup) mRootView, true);
    }

    /** A view of the content, or null when there is none with this id. */
    public <T extends View> T findViewById(int id) {
        return mRootView == null ? null : mRootView.<T>findViewById(id);
    }

    /** Whether the fragment hears the soft keyboard open and close. */
    protected boolean isNeedToRegisterKeyboardListener() {
        return false;
    }
}
