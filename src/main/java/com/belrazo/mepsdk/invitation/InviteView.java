package com.belrazo.mepsdk.invitation;

/**
 * The invite screen as its presenter sees it.
 */
public interface InviteView {
}
