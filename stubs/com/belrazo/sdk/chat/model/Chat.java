// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.model, not obtainable): a chat as
// the embedding app sees it (ChatImpl holds its conversation).
package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

public interface Chat extends Parcelable {
    String getId();

    String getTopic();
}
