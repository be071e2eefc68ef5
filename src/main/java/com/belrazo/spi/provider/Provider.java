package com.belrazo.spi.provider;

/**
 * Creates a module; found through java.util.ServiceLoader under the module's provider type.
 */
public interface Provider<T> {
    T create();
}
