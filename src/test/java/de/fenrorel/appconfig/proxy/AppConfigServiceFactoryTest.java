/*
 * Tests AppConfigServiceFactory. Annotated interfaces become proxies whose methods read keys built
 * from namespace and method name, in the context given by their parameters. Defaults, nullability
 * and failures for missing values are checked, as are entity methods built from Entity-prefixed
 * keys. Invalid interfaces must be rejected when the proxy is created. All tests read through one
 * CompositeConfiguration backed by an in-memory resource.
 */
package de.fenrorel.appconfig.proxy;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static de.fenrorel.appconfig.TestSupport.entry;
import static de.fenrorel.appconfig.TestSupport.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fenrorel.appconfig.impl.CompositeConfiguration;
import de.fenrorel.appconfig.proxy.annotation.AppConfigMethod;
import de.fenrorel.appconfig.proxy.annotation.AppConfigService;
import de.fenrorel.appconfig.proxy.annotation.AppDomainId;
import de.fenrorel.appconfig.proxy.annotation.CustomContext;
import de.fenrorel.appconfig.proxy.annotation.DefaultEnumValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultIntegerValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultStringListValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultStringValue;
import de.fenrorel.appconfig.proxy.annotation.Entity;
import de.fenrorel.appconfig.proxy.annotation.EntityCollection;
import de.fenrorel.appconfig.proxy.annotation.EntityProperty;
import de.fenrorel.appconfig.proxy.annotation.ShopId;
import de.fenrorel.appconfig.proxy.domain.AppConfigServiceException;
import de.fenrorel.appconfig.proxy.domain.EntityConfigurationException;
import de.fenrorel.appconfig.resources.InMemoryConfigurationManager;
import de.fenrorel.appconfig.resources.InMemoryConfigurationResource;
import de.fenrorel.domain.ShopFrontendType;
import de.fenrorel.domain.globalization.ISOCountryCode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.junit.jupiter.api.Test;

class AppConfigServiceFactoryTest {

    /**
     * Methods map to keys under "shop": getTitle reads shop.title, tags reads shop.tags.
     */
    @AppConfigService(namespace = "shop")
    interface ShopSettings {
        String getTitle(@ShopId int shopId);

        /**
         * keyName replaces the method name, so this reads shop.max-items.
         */
        @AppConfigMethod(keyName = "max-items")
        int maxItems();

        /**
         * Overrides both parts of the key, giving global.currency.
         */
        @AppConfigMethod(namespace = "global", keyName = "currency")
        String currency(ISOCountryCode country);

        @DefaultIntegerValue(3)
        int retries(@AppDomainId Integer appDomainId);

        /**
         * Lets the method return null when nothing matches instead of failing.
         */
        @Nullable
        String motto(Locale locale, @Nullable @CustomContext String customContext);

        List<String> tags(ShopFrontendType frontendType);

        @DefaultStringListValue({"a", "b"})
        List<String> defaults();

        @DefaultEnumValue("MOBILE")
        ShopFrontendType frontend();

        String required();

        /**
         * Builds an Address from keys prefixed "Address." in the shop context of the argument.
         */
        @Entity
        Address address(@ShopId int shopId);
    }

    interface Address {
        String getStreet();

        /**
         * Reads Address.zip instead of a key derived from the method name.
         */
        @EntityProperty("zip")
        int postalCode();

        /**
         * Gives the shop id of the context the entity was built in, not a stored key.
         */
        Integer getShopId();
    }

    /**
     * Has no AppConfigService annotation, so creating a proxy for it must fail.
     */
    interface NotAService {
        String value();
    }

    @AppConfigService(namespace = "bad")
    interface UnmappableParameter {
        /**
         * An Object parameter cannot be mapped to any context dimension.
         */
        String value(Object context);
    }

    @AppConfigService(namespace = "bad")
    interface WrongDefault {
        /**
         * A string default cannot serve an int return type.
         */
        @DefaultStringValue("x")
        int value();
    }

    @AppConfigService(namespace = "bad")
    interface NullablePrimitive {
        /**
         * A primitive int cannot be null, so the annotation cannot hold.
         */
        @Nullable
        int value();
    }

    @AppConfigService(namespace = "bad")
    interface NotAList {
        /**
         * An entity collection declared as a Map instead of a List.
         */
        @EntityCollection
        Map<String, Address> addresses();
    }

    private final InMemoryConfigurationResource memory =
            new InMemoryConfigurationResource(new InMemoryConfigurationManager());
    private final CompositeConfiguration config = new CompositeConfiguration();
    private final AppConfigServiceFactory factory = new AppConfigServiceFactory();

    AppConfigServiceFactoryTest() {
        config.addResource(memory);
    }

    @Test
    void methodsReadTheirKeysInTheContextOfTheirParameters() {
        // Shop 1 gets its own entry; every other shop falls back to the general one.
        memory.setProperty(key("shop.title", entry("\"Shop one\"", configCtx().withShopId(1).getConfigCtx(), null),
                entry("\"Shop\"", null, null)));
        memory.setProperty(key("shop.max-items", entry("25", null, null)));
        memory.setProperty(key("global.currency",
                entry("\"CHF\"", configCtx().withCountryCode(ISOCountryCode.CH).getConfigCtx(), null)));
        memory.setProperty(key("shop.retries", entry("7", configCtx().withAppDomainId(4).getConfigCtx(), null)));
        memory.setProperty(key("shop.motto",
                entry("\"Servus\"", configCtx().withLocale(new Locale("de", "AT")).getConfigCtx(), "vip")));
        memory.setProperty(key("shop.tags",
                entry("[\"m1\", \"m2\"]", configCtx().withShopFrontendType(ShopFrontendType.MOBILE).getConfigCtx(), null)));
        final ShopSettings settings = factory.createAppConfigService(ShopSettings.class, config);

        assertEquals("Shop one", settings.getTitle(1));
        assertEquals("Shop", settings.getTitle(2));
        assertEquals(25, settings.maxItems());
        assertEquals("CHF", settings.currency(ISOCountryCode.CH));
        assertEquals(7, settings.retries(4));
        // Domain 5 has no entry, so the default 3 is used.
        assertEquals(3, settings.retries(5));
        assertEquals("Servus", settings.motto(new Locale("de", "AT"), "vip"));
        // A null custom context does not match the "vip" entry, and @Nullable allows the null
        // result.
        assertNull(settings.motto(new Locale("de", "AT"), null));
        assertEquals(Arrays.asList("m1", "m2"), settings.tags(ShopFrontendType.MOBILE));
        assertEquals(Arrays.asList("a", "b"), settings.defaults());
        assertEquals(ShopFrontendType.MOBILE, settings.frontend());

        // No value, no default and no @Nullable, so the call fails.
        assertThrows(AppConfigServiceException.class, settings::required);
        assertThrows(AppConfigServiceException.class, () -> settings.currency(null));
        assertThrows(AppConfigServiceException.class, () -> settings.retries(null));
    }

    @Test
    void entityMethodsBuildEntitiesFromTheirPropertiesAndContext() {
        memory.setProperty(key("Address.street", entry("\"Main Street\"", null, null)));
        memory.setProperty(key("Address.zip", entry("10115", configCtx().withShopId(1).getConfigCtx(), null)));
        final ShopSettings settings = factory.createAppConfigService(ShopSettings.class, config);

        final Address address = settings.address(1);
        assertEquals("Main Street", address.getStreet());
        assertEquals(10115, address.postalCode());
        assertEquals(Integer.valueOf(1), address.getShopId());
        // Address.zip is configured only for shop 1, so building the entity for shop 2 fails.
        assertThrows(EntityConfigurationException.class, () -> settings.address(2));
    }

    @Test
    void invalidDefinitionsAreRejectedWhenTheServiceIsCreated() {
        // Each invalid interface is tried on its own; its simple name labels a failing assertion.
        for (final Class<?> invalid : Arrays.asList(NotAService.class, UnmappableParameter.class, WrongDefault.class,
                NullablePrimitive.class, NotAList.class)) {
            assertThrows(AppConfigServiceException.class, () -> factory.createAppConfigService(invalid, config),
                    invalid.getSimpleName());
        }
    }
}
