package com.belrazo.binder.ui.annotation.pageview.shape.svg;

import com.belrazo.binder.model.interactor.Callback;

import java.util.List;

/**
 * What an SVG annotation element asks of the page that shows it: whether a named feature is on,
 * the actions (links, form fields) it adds, changes or removes, and the local path of a resource
 * that it refers to.
 */
public interface SvgResourceHandler {

    boolean isEnabled(String name);

    void onActionAdded(String id, String name, int type, List<String> sources, List<String> options, Callback<Void> callback);

    void onActionUpdated(String id, String name, int type, List<String> sources, List<String> options, Callback<Void> callback);

    void onActionRemoved(String id, int flag, Callback<Void> callback);

    void fetchResourcePath(String name, String path, Callback<String> callback);
}
