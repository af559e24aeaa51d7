/*
 * Tests InMemoryConfigurationResource through a CompositeConfiguration. Entries are added to a key
 * that must exist first. Lookups then pick by shop, custom context and validity dates, and
 * removing the key makes all of its entries unavailable.
 */
package de.fenrorel.appconfig.resources;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static de.fenrorel.appconfig.TestSupport.entry;
import static de.fenrorel.appconfig.TestSupport.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.impl.CompositeConfiguration;
import de.fenrorel.domain.globalization.ISOCountryCode;

import java.util.Date;

import org.junit.jupiter.api.Test;

class InMemoryConfigurationResourceTest {

    @Test
    void findsEntriesByContextCustomContextAndValidityUntilTheKeyIsRemoved() {
        final InMemoryConfigurationResource resource =
                new InMemoryConfigurationResource(new InMemoryConfigurationManager());
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(resource);
        final ConfigCtx shopOne = configCtx().withShopId(1).getConfigCtx();
        final ConfigCtx shopOneInAustria = configCtx().withShopId(1).withCountryCode(ISOCountryCode.AT).getConfigCtx();
        final long now = System.currentTimeMillis();

        // The key must exist first; entries for a key never set are dropped, as "unknown" shows.
        resource.setProperty(key("banner"));
        resource.setEntryForProperty("banner",
                entry("\"expired\"", shopOne, null, new Date(now - 20000), new Date(now - 10000)));
        resource.setEntryForProperty("banner", entry("\"shop one\"", shopOne, null));
        resource.setEntryForProperty("banner", entry("\"business\"", null, "b2b"));
        resource.setEntryForProperty("banner", entry("\"everyone\"", null, null));
        resource.setEntryForProperty("unknown", entry("\"dropped\"", null, null));

        assertEquals("shop one", config.getStringConfig("banner", shopOne));
        // The added country still matches the shop one entry.
        assertEquals("shop one", config.getStringConfig("banner", shopOneInAustria));
        // Shop 2 has no own entry, so the general one is used.
        assertEquals("everyone", config.getStringConfig("banner", configCtx().withShopId(2).getConfigCtx()));
        // Only the custom context "b2b" selects this entry.
        assertEquals("business", config.getStringConfig("banner", configCtx().withCustomContext("b2b").getConfigCtx()));
        assertNull(config.getStringConfig("unknown"));

        resource.removeProperty("banner");
        // After removal the key and all its entries are gone.
        assertNull(config.getStringConfig("banner", shopOne));
    }
}
