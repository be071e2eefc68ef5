package com.belrazo.binder.core.integration;

/**
 * The integrations (outside apps) a binder screen can add content from.
 */
public interface IntegrationController {

    /** A screen that offers the integrations' actions. */
    interface Listener {
    }
}
