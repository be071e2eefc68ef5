package com.belrazo.mepsdk.data;

/**
 * A live chat with a name and a status.
 *
 */
public interface LiveChatItem {

    String getName();

    /**
     * LiveChatStatus lists the possible statuses with their numeric codes.
     */
    LiveChatStatus getStatus();

}
