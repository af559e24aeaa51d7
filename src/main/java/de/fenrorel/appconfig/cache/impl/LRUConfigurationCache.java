/*
 * A bounded config cache over the commons-collections LRUMap: put wraps key and context in a
 * CacheKey and the value in a CacheValue, so get returns that wrapper, and a cached null differs
 * from a miss, which yields null. Every cache method is synchronized because LRUMap is not
 * thread-safe and even get reorders its entries. As a ResourceUpdateListener, it clears everything
 * on onUpdate.
 */
package de.fenrorel.appconfig.cache.impl;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.cache.ConfigurationCache;
import de.fenrorel.appconfig.resources.ResourceUpdateListener;

import org.apache.commons.collections.map.LRUMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LRUConfigurationCache
        implements ConfigurationCache,
            ResourceUpdateListener {

    private static final Logger LOG = LoggerFactory.getLogger(LRUConfigurationCache.class);

    private final LRUMap cache;

    public LRUConfigurationCache(final int cacheSize) {
        // LRUMap evicts the least recently used entry once cacheSize entries are held.
        cache = new LRUMap(cacheSize);
    }

    @Override
    public synchronized void put(final String key, final ConfigCtx ctx, final Object value) {
        final CacheKey keyObject = buildKeyObject(key, ctx);
        final CacheValue valueObject = buildValueObject(value);
        cache.put(keyObject, valueObject);
    }

    @Override
    public synchronized Object get(final String key, final ConfigCtx ctx) {

        final CacheKey keyObject = buildKeyObject(key, ctx);

        return cache.get(keyObject);
    }

    @Override
    public synchronized void flush() {
        cache.clear();
    }

    @Override
    public synchronized int size() {
        return cache.size();
    }

    private CacheKey buildKeyObject(final String key, final ConfigCtx ctx) {
        return new CacheKey(key, ctx);
    }

    private CacheValue buildValueObject(final Object value) {
        final CacheValue cacheValue = new CacheValue();
        cacheValue.setValue(value);
        return cacheValue;
    }

    @Override
    public void onUpdate() {
        LOG.debug("Flushing LRUConfigurationCache due to configuration update.");
        flush();
    }
}
