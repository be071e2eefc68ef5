package com.belrazo.binder.common.base;

/**
 * The base of fragments that may hold a presenter of type P.
 */
public class BaseFragment<P extends Presenter> extends BaseFragment2 {

    public static final String TAG = "BaseFragment";

    protected P presenter;
}
