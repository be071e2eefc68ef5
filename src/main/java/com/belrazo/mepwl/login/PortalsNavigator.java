/*
 * Navigation hooks for a host activity; YourPortalsFragment calls onTryAnotherPortal only on hosts
 * implementing it.
 */
package com.belrazo.mepwl.login;

public interface PortalsNavigator {
    void onTryAnotherPortal();
    void onCredentialsEntered(String code, String password, boolean isEmail);
}
