/*
 * Tests CompositeConfiguration with property file and in-memory resources. The first test checks
 * typed lookups across two file resources in priority order, one with a custom retrieval strategy,
 * plus defaults and failures for missing or malformed values. The second checks generic lookups
 * that parse JSON values and plain text into lists, maps, times and dates. The third checks that
 * an LRU cache keeps both values and misses per context until it is flushed.
 */
package de.fenrorel.appconfig.impl;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static de.fenrorel.appconfig.TestSupport.entry;
import static de.fenrorel.appconfig.TestSupport.key;
import static de.fenrorel.appconfig.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.reflect.TypeToken;

import de.fenrorel.appconfig.RetrievalStrategy;
import de.fenrorel.appconfig.cache.impl.LRUConfigurationCache;
import de.fenrorel.appconfig.resources.InMemoryConfigurationManager;
import de.fenrorel.appconfig.resources.InMemoryConfigurationResource;
import de.fenrorel.appconfig.resources.PropertyFileResource;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompositeConfigurationTest {

    @TempDir
    Path dir;

    private final CompositeConfiguration config = new CompositeConfiguration();
    /**
     * A fresh resource for each test instance, so keys set in one test never reach another.
     */
    private final InMemoryConfigurationResource memory =
            new InMemoryConfigurationResource(new InMemoryConfigurationManager());

    @Test
    void typedLookupsAskResourcesInPriorityOrderWithTheirRetrievalStrategy() throws Exception {
        final PropertyFileResource low = new PropertyFileResource(write(dir.resolve("low.properties"),
                "name=low", "only.low=yes", "count=7", "small=12", "flag=true", "ids=1,2,3",
                "time=10:15", "when=2026-01-02T03:04:05Z", "bad=many").toString());
        final PropertyFileResource high = new PropertyFileResource(write(dir.resolve("high.properties"),
                "name=high", "name.7=domain seven").toString());
        // This strategy tries exactly one key, the property name joined with the shop id: name
        // with 7 becomes name.7.
        high.setRetrievalStrategy(new RetrievalStrategy() {
            @Override
            public Iterator<?> keys(final String propertyName, final Integer shopId) {
                return Iterators.singletonIterator(propertyName + "." + shopId);
            }
        });
        config.addResource(low);
        // Inserted at index 0, so high is asked before low.
        config.addResource(high, 0);

        // Without a shop id the plain key is found in high, which is asked first, so low's "low"
        // is hidden.
        assertEquals("high", config.getStringConfig("name"));
        assertEquals("domain seven", config.getString("name", 7));
        // An app domain id of 7 reaches the same name.7 key as shop id 7 above.
        assertEquals("domain seven", config.getStringConfig("name", configCtx().withAppDomainId(7).getConfigCtx()));
        // high only tries only.low.7, which it lacks, so the lookup moves on to low and finds the
        // plain key.
        assertEquals("yes", config.getString("only.low", 7, "default"));
        assertEquals(7, config.getIntegerConfig("count"));
        assertEquals(7L, config.getLong("count", 1));
        // 12 fits in a byte, so the byte lookup succeeds.
        assertEquals(12, config.getByteConfig("small"));
        assertTrue(config.getBoolean("flag", 1));
        assertArrayEquals(new int[] {1, 2, 3}, config.getIntArrayConfig("ids"));
        assertArrayEquals(new long[] {1, 2, 3}, config.getLongArray("ids", 1));
        assertArrayEquals(new String[] {"1", "2", "3"}, config.getStringArrayConfig("ids"));
        // Read as a string, the comma list stays the raw text "1,2,3".
        assertEquals("1,2,3", config.getStringConfig("ids"));
        assertEquals(new LocalTime(10, 15), config.getLocalTimeConfig("time"));
        assertTrue(new DateTime("2026-01-02T03:04:05Z").isEqual(config.getDateTimeConfig("when")));

        assertEquals("fallback", config.getStringConfig("missing", null, "fallback"));
        assertEquals(5, config.getIntegerConfig("missing", null, 5));
        assertFalse(config.getBooleanConfig("missing", null, false));
        assertNull(config.getLongConfig("missing", null, (Long) null));
        // A missing array gives an empty array, unlike the scalar lookups below, which throw.
        assertArrayEquals(new String[0], config.getStringArrayConfig("missing"));
        assertThrows(NoSuchElementException.class, () -> config.getIntegerConfig("missing"));
        assertThrows(NoSuchElementException.class, () -> config.getBoolean("missing", 1));
        assertThrows(NoSuchElementException.class, () -> config.getLongConfig("missing"));
        assertThrows(NoSuchElementException.class, () -> config.getByteConfig("missing"));
        // "many" is no integer, so the parse fails with a RuntimeException rather than
        // NoSuchElementException.
        assertThrows(RuntimeException.class, () -> config.getIntegerConfig("bad"));
    }

    @Test
    void genericLookupsReadJsonValuesAndTurnPlainTextIntoJson() throws Exception {
        memory.setProperty(key("json.list", entry("[1, 2, 3]", null, null)));
        memory.setProperty(key("json.map", entry("{\"a\": \"b\"}", null, null)));
        memory.setProperty(key("json.time", entry("\"10:15:30\"", null, null)));
        memory.setProperty(key("json.broken", entry("{\"a\": ", null, null)));
        config.addResource(memory);
        config.addResource(new PropertyFileResource(write(dir.resolve("plain.properties"),
                "plain.list=a,b", "plain.brackets=[a, b]", "plain.text=hello world", "plain.when=2026-01-02T03:04:05Z").toString()));

        // The TypeToken captures List<Integer>, so each element is parsed as an Integer.
        final List<Integer> numbers = config.getConfig("json.list", null, new TypeToken<List<Integer>>() { }.getType());
        assertEquals(Arrays.asList(1, 2, 3), numbers);
        assertArrayEquals(new String[] {"1", "2", "3"}, config.getStringArrayConfig("json.list"));
        assertEquals(ImmutableMap.of("a", "b"), config.getStringMapConfig("json.map"));
        assertEquals(new LocalTime(10, 15, 30), config.getLocalTimeConfig("json.time"));
        // The broken JSON makes the lookup yield the default 9 rather than throw.
        assertEquals(Integer.valueOf(9), config.getConfig("json.broken", null, Integer.class, 9));
        assertEquals(Integer.valueOf(4), config.getIntegerConfig("json.broken", null, 4));

        // Plain text "a,b" without JSON brackets is still split at the comma into two elements.
        assertArrayEquals(new String[] {"a", "b"}, config.getConfig("plain.list", null, String[].class));
        assertEquals(Arrays.asList("a", "b"), config.getStringListConfig("plain.brackets"));
        // Text that is not valid JSON comes back unchanged as a String.
        assertEquals("hello world", config.getConfig("plain.text", null, String.class));
        assertTrue(new DateTime("2026-01-02T03:04:05Z").isEqual(config.getConfig("plain.when", null, DateTime.class)));
        // A missing key read as a set gives an empty set, not null.
        assertTrue(config.getStringSetConfig("missing", null).isEmpty());
    }

    @Test
    void cacheKeepsValuesAndMissesPerContextUntilFlushed() {
        // Capacity 2, so at most two context and key pairs are kept.
        final LRUConfigurationCache cache = new LRUConfigurationCache(2);
        memory.setProperty(key("title", entry("\"one\"", null, null)));
        config.addResource(memory);
        config.setCachingPolicy(cache);

        assertEquals("one", config.getStringConfig("title", configCtx().withShopId(1).getConfigCtx()));
        // The miss is cached too, which is why "late" stays null below after it is set.
        assertNull(config.getStringConfig("late", configCtx().withShopId(1).getConfigCtx()));
        memory.setProperty(key("title", entry("\"two\"", null, null)));
        memory.setProperty(key("late", entry("\"now\"", null, null)));

        // The cache still answers for shop 1, so the changed value "two" is not seen.
        assertEquals("one", config.getStringConfig("title", configCtx().withShopId(1).getConfigCtx()));
        assertNull(config.getStringConfig("late", configCtx().withShopId(1).getConfigCtx()));
        // Shop 2 is a different context and not yet cached, so it reads the new value.
        assertEquals("two", config.getStringConfig("title", configCtx().withShopId(2).getConfigCtx()));
        // Three context and key pairs were looked up, but the cache keeps no more than its
        // capacity of 2.
        assertEquals(2, cache.size());

        // Flushing empties the cache, so the next lookup reads the resource again.
        cache.onUpdate();
        assertEquals(0, cache.size());
        assertEquals("now", config.getStringConfig("late", configCtx().withShopId(1).getConfigCtx()));
    }
}
