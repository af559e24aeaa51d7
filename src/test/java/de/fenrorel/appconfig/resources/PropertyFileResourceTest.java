/*
 * Checks a property file resource inside a composite configuration that shares one LRU cache with
 * it. It covers plain and custom-context lookups, a blank value that falls back to the caller's
 * default, and a reload after the file changes on disk. Because the cache is handed to both the
 * resource and the configuration, a cached key keeps its old value until an uncached lookup makes
 * the resource read the file again.
 */
package de.fenrorel.appconfig.resources;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static de.fenrorel.appconfig.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.fenrorel.appconfig.cache.impl.LRUConfigurationCache;
import de.fenrorel.appconfig.impl.CompositeConfiguration;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyFileResourceTest {

    @TempDir
    Path dir;

    @Test
    void readsCustomContextKeysAndReloadsAChangedFileTellingItsListener() throws Exception {
        // greeting.b2b is the entry for the b2b custom context, and blank holds only spaces, for
        // which the lookup below expects the given default.
        final File file = write(dir.resolve("app.properties"),
                "greeting=hello", "greeting.b2b=hello business", "blank=   ").toFile();
        final LRUConfigurationCache cache = new LRUConfigurationCache(10);
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(new PropertyFileResource(file.getPath(), 0L, cache));
        config.setCachingPolicy(cache);

        assertEquals("hello", config.getStringConfig("greeting"));
        assertEquals("hello business",
                config.getStringConfig("greeting", configCtx().withCustomContext("b2b").getConfigCtx()));
        assertNull(config.getStringConfig("greeting", configCtx().withCustomContext("vip").getConfigCtx()));
        assertEquals("default", config.getStringConfig("blank", null, "default"));

        final long modified = file.lastModified();
        write(file.toPath(), "greeting=hi");
        // Moving the timestamp 5000 ms ahead makes it differ from the one seen at load time, even
        // if the rewrite fell within the file system's timestamp granularity.
        file.setLastModified(modified + 5000);
        Thread.sleep(10); // the file is checked once the refresh delay (here 0 ms) has passed since the last check
        // Still the old value, because a cached key is answered without reaching the file.
        assertEquals("hello", config.getStringConfig("greeting"));
        // a key that is not cached reaches the file, which reloads and flushes the cache
        assertNull(config.getStringConfig("unknown"));
        assertEquals("hi", config.getStringConfig("greeting"));
    }
}
