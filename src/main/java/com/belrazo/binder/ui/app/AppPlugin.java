package com.belrazo.binder.ui.app;

import com.belrazo.binder.core.container.ContainerDelegate;

/**
 * What the embedding app plugs into the binder screens: the handler of its own add-file actions.
 */
public interface AppPlugin {
    ContainerDelegate getContainerDelegate();
}
