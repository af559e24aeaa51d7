/*
 * Immutable pair of a config key and a ConfigCtx, used as the map key in LRUConfigurationCache.
 * Its equals and hashCode treat either part being null as matching only another null, so a null
 * context is a valid, distinct cache slot.
 */
package de.fenrorel.appconfig.cache.impl;

import de.fenrorel.appconfig.ConfigCtx;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CacheKey {

    /**
     * Seed and multiplier for hashCode; with both parts null, the hash is 59 * (59 * 3) = 10443.
     */
    private static final int HASH_CODE_INITIAL = 3;
    private static final int HASH_CODE_BASE = 59;

    private final String key;
    private final ConfigCtx ctx;

    public CacheKey(final String inputKey, final ConfigCtx inputCtx) {
        key = inputKey;
        ctx = inputCtx;
    }

    public ConfigCtx getCtx() {
        return ctx;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain CacheKey.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CacheKey other = (CacheKey) obj;

        boolean result = true;

        if (this.getKey() != null) {
            result = result && this.getKey().equals(other.getKey());
        } else {
            result = result && other.getKey() == null;
        }

        if (this.getCtx() != null) {
            result = result && this.getCtx().equals(other.getCtx());
        } else {
            result = result && other.getCtx() == null;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so equal keys hash alike, provided ConfigCtx's own
        // hashCode agrees with its equals.
        int hash = HASH_CODE_INITIAL;
        if (this.getKey() != null) {
            hash = HASH_CODE_BASE * hash + this.getKey().hashCode();
        } else {
            hash = HASH_CODE_BASE * hash;
        }
        if (this.getCtx() != null) {
            hash = HASH_CODE_BASE * hash + this.getCtx().hashCode();
        } else {
            hash = HASH_CODE_BASE * hash;
        }
        return hash;
    }

    @Override
    public String toString() {
        // Reflection lists every field on separate lines, which helps when logging cache contents.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
