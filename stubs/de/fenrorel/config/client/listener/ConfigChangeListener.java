/*
 * Stand-in for the maker's config-service client library (de.fenrorel.config.client), which can't
 * be had.
 */
package de.fenrorel.config.client.listener;

/**
 * Told of each configuration key whose value changed.
 */
public interface ConfigChangeListener {

    void onConfigChange(String key);
}
