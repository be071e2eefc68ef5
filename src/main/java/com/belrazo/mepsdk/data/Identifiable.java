package com.belrazo.mepsdk.data;

/**
 * Data that is identified by a string ID.
 */
public interface Identifiable {
    /**
     * Chat kinds named in this interface; getId does not use them.
     */
    enum ChatType {
        Normal,
        WeChat,
        WhatsApp
    }
    /**
     * Return ID to identify the data.
     *
     * @return A String object.
     */
    String getId();
}
