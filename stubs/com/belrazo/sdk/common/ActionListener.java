// Stand-in for the maker's embedding SDK (com.belrazo.sdk.common, not obtainable): a hook that
// the app embedding the SDK sets to take over an action.
package com.belrazo.sdk.common;

import android.view.View;

public interface ActionListener<T> {
    void onAction(View view, T data);
}
