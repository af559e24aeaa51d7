/*
 * Stores values under a key plus ConfigCtx, with a whole-cache flush and a size count.
 */
package de.fenrorel.appconfig.cache;

import de.fenrorel.appconfig.ConfigCtx;

public interface ConfigurationCache {

    public void put(final String key, final ConfigCtx ctx, final Object value);

    public Object get(final String key, final ConfigCtx ctx);

    public void flush();

    public int size();
}
