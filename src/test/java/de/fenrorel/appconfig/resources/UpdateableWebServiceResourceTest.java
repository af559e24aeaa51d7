/*
 * Drives the config-service resources from a JSON feed file written to a temporary directory and
 * read by the client through its file URI. The first test loads the feed with update() and checks
 * lookups by shop id and custom context, typed values, and the contexts a key is specified for. It
 * also checks listener calls for changed keys under a registered prefix, and that a broken feed
 * leaves the cache, values and listeners as they were. The second test runs the self-updating
 * variant as a Spring bean that follows feed changes until the context is closed.
 */
package de.fenrorel.appconfig.resources;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static de.fenrorel.appconfig.TestSupport.await;
import static de.fenrorel.appconfig.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.ConfigurationException;
import de.fenrorel.appconfig.cache.impl.LRUConfigurationCache;
import de.fenrorel.appconfig.impl.CompositeConfiguration;
import de.fenrorel.config.client.ConfigServiceClient;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

class UpdateableWebServiceResourceTest {

    @TempDir
    Path dir;

    private Path feed(final String json) throws Exception {
        // Lets feeds be written with single quotes inside Java strings; every ' becomes ", so a
        // feed written this way cannot hold a literal apostrophe.
        return write(dir.resolve("feed.json"), json.replace('\'', '"'));
    }

    @Test
    void servesTheFeedByContextAndUpdatesTellingItsListeners() throws Exception {
        final ConfigServiceClient client = new ConfigServiceClient(feed("["
                + "{'key': 'shop.title', 'entries': [{'context': {'shopId': 1}, 'value': 'Shop one'},"
                + " {'customContext': 'b2b', 'value': 'Business'}, {'value': 'Shop'}]},"
                + "{'key': 'shop.limit', 'entries': [{'value': 10}]},"
                + "{'key': 'other.flag', 'entries': [{'value': true}]}]").toUri().toString());
        final LRUConfigurationCache cache = new LRUConfigurationCache(10);
        final UpdateableWebServiceResource resource = new UpdateableWebServiceResource(client, cache);
        // update() reads the feed before any lookup, so the lookups below find its keys.
        resource.update();
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(resource);
        config.setCachingPolicy(cache);
        final List<String> changedKeys = new ArrayList<>();
        // Records each changed key that starts with "shop."; other.flag changes later but must not
        // be recorded.
        config.registerConfigChangeListener(changedKeys::add, "shop.");
        final ConfigCtx shopOne = configCtx().withShopId(1).getConfigCtx();
        final ConfigCtx business = configCtx().withCustomContext("b2b").getConfigCtx();

        assertEquals("Shop one", config.getStringConfig("shop.title", shopOne));
        // Shop id 2 has no entry of its own, so the entry with no context answers.
        assertEquals("Shop", config.getStringConfig("shop.title", configCtx().withShopId(2).getConfigCtx()));
        // Asking for custom context b2b selects its own entry.
        assertEquals("Business", config.getStringConfig("shop.title", business));
        // Feed values are JSON, so the number 10 and the boolean true are read as int and boolean.
        assertEquals(10, config.getIntegerConfig("shop.limit"));
        assertTrue(config.getBooleanConfig("other.flag"));
        assertNull(config.getStringConfig("missing"));
        // Each entry yields one context: shop 1, custom context b2b, and the empty context of the
        // plain entry.
        assertEquals(ImmutableSet.of(shopOne, business, new ConfigCtx()), config.getSpecifiedContexts("shop.title"));
        // An unknown key gives an empty set rather than null.
        assertTrue(config.getSpecifiedContexts("missing").isEmpty());

        // Only shop.title and other.flag change here; shop.limit keeps its value, so it is not
        // reported.
        feed("[{'key': 'shop.title', 'entries': [{'value': 'New shop'}]},"
                + "{'key': 'shop.limit', 'entries': [{'value': 10}]},"
                + "{'key': 'other.flag', 'entries': [{'value': false}]}]");
        // Rewriting the file changes nothing until update() runs.
        assertEquals("Shop one", config.getStringConfig("shop.title", shopOne));
        resource.update();
        assertEquals("New shop", config.getStringConfig("shop.title", shopOne));
        // other.flag changed too, but it matches no registered prefix.
        assertEquals(Collections.singletonList("shop.title"), changedKeys);

        // A failed update must leave the cache size unchanged, so the resource is expected not to
        // flush the cache on a feed it cannot read.
        final int cached = cache.size();
        feed("{ not a feed");
        // Malformed JSON in the feed is expected to surface as a ConfigurationException.
        assertThrows(ConfigurationException.class, resource::update);
        assertEquals(cached, cache.size());
        assertEquals("New shop", config.getStringConfig("shop.title", shopOne));
        // The failed update adds no listener call.
        assertEquals(Collections.singletonList("shop.title"), changedKeys);
    }

    @Test
    void selfUpdatingResourceFollowsTheFeedUntilTheSpringContextStops() throws Exception {
        final Path file = feed("[{'key': 'mode', 'entries': [{'value': 'old'}]}]");
        final GenericApplicationContext spring = new GenericApplicationContext();
        spring.registerBeanDefinition("configService", BeanDefinitionBuilder
                .genericBeanDefinition(SelfUpdateableWebServiceResource.class)
                .addConstructorArgValue(new ConfigServiceClient(file.toUri().toString()))
                .addConstructorArgValue(0L).addConstructorArgValue(20L).addConstructorArgValue(TimeUnit.MILLISECONDS)
                .addConstructorArgValue(new LRUConfigurationCache(10)).getBeanDefinition());
        spring.refresh();
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(spring.getBean(SelfUpdateableWebServiceResource.class));

        // Nothing calls update() here, so even the first value comes from a scheduled run, which
        // is why this check awaits it as well.
        assertTrue(await(() -> "old".equals(config.getStringConfig("mode"))));
        feed("[{'key': 'mode', 'entries': [{'value': 'new'}]}]");
        assertTrue(await(() -> "new".equals(config.getStringConfig("mode"))));

        spring.close();
        Thread.sleep(200); // lets a run that began before the stop end
        feed("[{'key': 'mode', 'entries': [{'value': 'after stop'}]}]");
        Thread.sleep(200);
        // Still new, because the feed written after the stop was not picked up.
        assertEquals("new", config.getStringConfig("mode"));
    }
}
