// Stand-in for the maker's embedding SDK (com.belrazo.sdk.meet.model.Meet, not obtainable): a meet
// as the SDK hands it to the embedding app.
package com.belrazo.sdk.meet.model;

public interface Meet {
    String getMeetId();

    String getTopic();
}
