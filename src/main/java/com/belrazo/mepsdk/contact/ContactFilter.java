package com.belrazo.mepsdk.contact;

/**
 * Selects which side of the internal/external split a list shows. ALL applies no restriction.
 */
public enum ContactFilter {
    /** all contacts */
    ALL,
    /** external contacts only */
    EXTERNAL,
    /** internal contacts only */
    INTERNAL
}
