package com.belrazo.binder.ui.util;

/**
 * The meet member limit, as the invite screen names it (see InviteLimitUtil).
 */
public class InviteUtil extends InviteLimitUtil {
}
