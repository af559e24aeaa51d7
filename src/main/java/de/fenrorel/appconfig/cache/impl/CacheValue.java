package de.fenrorel.appconfig.cache.impl;

/**
 * Wrapper stored in the cache, so that a cached null value differs from a missing entry.
 */
public class CacheValue {

    /**
     * May hold null; a wrapper holding null is a cached miss, not an absent entry.
     */
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(final Object value) {
        this.value = value;
    }
}
