package com.belrazo.spi.module;

/**
 * A feature module that the app loads on demand (see MepClientHelper.loadModule).
 */
public interface Module {
}
