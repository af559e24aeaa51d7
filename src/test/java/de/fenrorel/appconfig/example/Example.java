/*
 * Runnable demo that builds a CompositeConfiguration from a properties file and the system
 * properties, sharing one LRU cache, and prints values read two ways. First it reads keys directly
 * with and without a context. Then it reads them through a proxy of the ShopSettings interface
 * that the AppConfigServiceFactory creates over the same configuration.
 */
package de.fenrorel.appconfig.example;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;

import de.fenrorel.appconfig.cache.impl.LRUConfigurationCache;
import de.fenrorel.appconfig.impl.CompositeConfiguration;
import de.fenrorel.appconfig.proxy.AppConfigServiceFactory;
import de.fenrorel.appconfig.proxy.annotation.AppConfigService;
import de.fenrorel.appconfig.proxy.annotation.CustomContext;
import de.fenrorel.appconfig.proxy.annotation.DefaultIntegerValue;
import de.fenrorel.appconfig.resources.PropertyFileResource;
import de.fenrorel.appconfig.resources.SystemEnvironmentResource;

import java.util.List;

/**
 * Reads values from example.properties and the system properties, directly and through an
 * AppConfigService interface, and prints them.
 */
public final class Example {

    /**
     * The namespace makes the methods read keys under "shop", so getTitle reads shop.title.
     */
    @AppConfigService(namespace = "shop")
    public interface ShopSettings {
        String getTitle();

        /**
         * The annotated argument becomes the custom context of the lookup, matching the second
         * direct lookup below.
         */
        String getTitle(@CustomContext String customContext);

        /**
         * Gives 3 when shop.retries is not configured.
         */
        @DefaultIntegerValue(3)
        int getRetries();

        List<String> getPaymentMethods();
    }

    private Example() { }

    public static void main(final String[] args) throws Exception {
        // Holds up to 100 entries; the same cache is set as the caching policy and handed to the
        // file resource.
        final LRUConfigurationCache cache = new LRUConfigurationCache(100);
        final CompositeConfiguration config = new CompositeConfiguration();
        config.setCachingPolicy(cache);
        // Added first, so it gets the lower priority once the system properties are inserted at
        // index 0.
        config.addResource(new PropertyFileResource("example.properties", 1000L, cache));
        // system properties come first, so -Dshop.title=... overrides the file
        config.addResource(new SystemEnvironmentResource(), 0);

        System.out.println("shop.title            = " + config.getStringConfig("shop.title"));
        System.out.println("shop.title (b2b)      = "
                + config.getStringConfig("shop.title", configCtx().withShopId(1).withCustomContext("b2b").getConfigCtx()));
        // Prints 10 when shop.maxItems is absent instead of failing.
        System.out.println("shop.maxItems         = " + config.getIntegerConfig("shop.maxItems", null, 10));

        // The proxy reads through config, so it sees the same resource order and the same cache as
        // the direct calls above.
        final ShopSettings settings = new AppConfigServiceFactory().createAppConfigService(ShopSettings.class, config);
        System.out.println("getTitle()            = " + settings.getTitle());
        System.out.println("getTitle(\"b2b\")       = " + settings.getTitle("b2b"));
        System.out.println("getRetries()          = " + settings.getRetries());
        System.out.println("getPaymentMethods()   = " + settings.getPaymentMethods());
    }
}
