/*
 * Callback invoked after a watched resource has been reloaded.
 */
package de.fenrorel.appconfig.resources;

public interface ResourceUpdateListener {
    void onUpdate();
}
