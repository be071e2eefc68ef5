package com.belrazo.binder.core.container;

import android.app.Activity;
import android.os.Bundle;

/**
 * The embedding app's handler of the add-file actions that the binder screen does not know.
 */
public interface ContainerDelegate {
    void launch(Activity activity, int actionId, Bundle extras);
}
