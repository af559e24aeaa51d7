/*
 * Checks that a system property can be read through a composite configuration as an int and, under
 * a shop-id context, as a long. The property is cleared after each test so it cannot leak into
 * others.
 */
package de.fenrorel.appconfig.resources;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fenrorel.appconfig.impl.CompositeConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SystemEnvironmentResourceTest {

    @AfterEach
    void clear() {
        System.clearProperty("appconfig.test.limit");
    }

    @Test
    void readsSystemPropertiesInEveryContext() {
        System.setProperty("appconfig.test.limit", "42");
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(new SystemEnvironmentResource());

        assertEquals(42, config.getIntegerConfig("appconfig.test.limit"));
        assertEquals(42L, config.getLongConfig("appconfig.test.limit", configCtx().withShopId(3).getConfigCtx()));
    }
}
