/*
 * Tests entity collections read from a config service feed. The feed is a JSON file loaded through
 * UpdateableWebServiceResource, holding PaymentMethod keys with "card" and "invoice" custom
 * contexts. The checks cover an AppConfigService method returning one entity per custom context,
 * and EntityConfigurationProxy giving entities by context, as a map and grouped by application
 * context.
 */
package de.fenrorel.appconfig.proxy;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static de.fenrorel.appconfig.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import de.fenrorel.appconfig.impl.CompositeConfiguration;
import de.fenrorel.appconfig.proxy.annotation.AppConfigService;
import de.fenrorel.appconfig.proxy.annotation.EntityCollection;
import de.fenrorel.appconfig.resources.UpdateableWebServiceResource;
import de.fenrorel.config.client.ConfigServiceClient;
import de.fenrorel.config.domain.context.ApplicationContext;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityCollectionTest {

    /**
     * getId has no key in the feed; the tests expect it to return the custom context the entity
     * was built for.
     */
    public interface PaymentMethod {
        String getId();

        String getLabel();

        double getFee();
    }

    @AppConfigService(namespace = "checkout")
    interface Checkout {
        @EntityCollection
        List<PaymentMethod> paymentMethods();
    }

    @TempDir
    Path dir;

    private final CompositeConfiguration config = new CompositeConfiguration();

    @BeforeEach
    void configServiceFeed() throws Exception {
        // Written with single quotes for readability; the replace turns them into the double
        // quotes JSON needs.
        final Path feed = write(dir.resolve("feed.json"), ("["
                + "{'key': 'PaymentMethod.label', 'entries': ["
                + "  {'customContext': 'card', 'value': 'Card'}, {'customContext': 'invoice', 'value': 'Invoice'}]},"
                + "{'key': 'PaymentMethod.fee', 'entries': ["
                + "  {'customContext': 'card', 'value': 1.5}, {'customContext': 'invoice', 'value': 0}]}]")
                .replace('\'', '"'));
        final UpdateableWebServiceResource resource =
                new UpdateableWebServiceResource(new ConfigServiceClient(feed.toUri().toString()), null);
        // Loaded before the resource is added, so entries exist before any lookup.
        resource.update();
        config.addResource(resource);
    }

    /**
     * Maps each id to "label fee"; ImmutableMap.Builder throws on a repeated id, so two entities
     * with the same id fail here.
     */
    private static Map<String, String> labelsById(final Iterable<PaymentMethod> methods) {
        final ImmutableMap.Builder<String, String> labels = ImmutableMap.builder();
        for (final PaymentMethod method : methods) {
            labels.put(method.getId(), method.getLabel() + " " + method.getFee());
        }
        return labels.build();
    }

    @Test
    void entityCollectionMethodsGiveOneEntityPerSpecifiedCustomContext() {
        final Checkout checkout = new AppConfigServiceFactory().createAppConfigService(Checkout.class, config);

        // The fee 0 in the feed prints as 0.0 because getFee returns a double.
        assertEquals(ImmutableMap.of("card", "Card 1.5", "invoice", "Invoice 0.0"),
                labelsById(checkout.paymentMethods()));
    }

    @Test
    @SuppressWarnings("deprecation")
    void entityConfigurationProxyGivesEntitiesByContext() {
        final EntityConfigurationProxy proxy = new EntityConfigurationProxy(config);

        assertEquals("Card", proxy.getEntity(PaymentMethod.class,
                configCtx().withCustomContext("card").getConfigCtx()).getLabel());
        // With a null context, the map gives one entity per custom context.
        final Map<String, PaymentMethod> entities = proxy.getEntities(PaymentMethod.class, null);
        assertEquals(ImmutableMap.of("card", "Card 1.5", "invoice", "Invoice 0.0"), labelsById(entities.values()));
        // Map keys must equal the ids the entities themselves report.
        assertEquals(entities.keySet(), labelsById(entities.values()).keySet());
        final Multimap<ApplicationContext, PaymentMethod> withContext = proxy.getEntitiesWithContext(PaymentMethod.class);
        assertEquals(ImmutableMap.of("card", "Card 1.5", "invoice", "Invoice 0.0"),
                labelsById(withContext.get(new ApplicationContext())));
    }
}
