package com.belrazo.binder.ui.meet;

/**
 * Declares no members; only the type itself exists.
 */
public class MeetUtils {
}
