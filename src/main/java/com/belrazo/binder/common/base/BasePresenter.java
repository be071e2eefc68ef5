package com.belrazo.binder.common.base;

/**
 * Keeps the attached view in {@link #view}; it is null before attachView and after detachView or
 * cleanup, so callbacks check it before use.
 */
public class BasePresenter<V, D> implements Presenter<V, D> {

    public V view;

    @Override
    public void initialize(D data) {
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        this.view = null;
    }

    protected void showProgress() {
        if (view instanceof BaseView) ((BaseView) view).showProgress();
    }

    protected void hideProgress() {
        if (view instanceof BaseView) ((BaseView) view).hideProgress();
    }
}
