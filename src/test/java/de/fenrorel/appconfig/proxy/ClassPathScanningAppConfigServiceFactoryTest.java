/*
 * Tests ClassPathScanningAppConfigServiceFactory inside a Spring context. A registered
 * configuration singleton reads system properties, and the scanner bean is given a config bean
 * name and base package. The tests check that each scanned interface becomes a bean under two
 * names, and that naming a bean which is not a configuration fails the refresh.
 */
package de.fenrorel.appconfig.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fenrorel.appconfig.impl.CompositeConfiguration;
import de.fenrorel.appconfig.proxy.scan.ScannedSettings;
import de.fenrorel.appconfig.resources.SystemEnvironmentResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;

class ClassPathScanningAppConfigServiceFactoryTest {

    @AfterEach
    void clear() {
        // Cleared after each test so the set property cannot leak into other tests.
        System.clearProperty("scanned.name");
    }

    private static GenericApplicationContext springWithScanner(final String configBeanName) {
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(new SystemEnvironmentResource());
        final GenericApplicationContext spring = new GenericApplicationContext();
        // Registered as a ready instance under "appConfig", the name the scanner is told to look
        // up.
        spring.getBeanFactory().registerSingleton("appConfig", config);
        spring.registerBeanDefinition("scanner", BeanDefinitionBuilder
                .genericBeanDefinition(ClassPathScanningAppConfigServiceFactory.class)
                .addPropertyValue("configBeanName", configBeanName)
                .addPropertyValue("basePackage", "de.fenrorel.appconfig.proxy.scan, ").getBeanDefinition());
        return spring;
    }

    @Test
    void registersAProxyBeanForEachScannedServiceBuiltFromTheNamedConfiguration() {
        System.setProperty("scanned.name", "from config");
        try (GenericApplicationContext spring = springWithScanner("appConfig")) {
            spring.refresh();

            assertEquals("from config", spring.getBean(ScannedSettings.class).name());
            // The same proxy is also reachable under the interface name followed by
            // "AppConfigServiceFactoryBean".
            assertEquals("from config",
                    ((ScannedSettings) spring.getBean(ScannedSettings.class.getName() + "AppConfigServiceFactoryBean"))
                            .name());
        }
    }

    @Test
    void aConfigBeanNameOfAnotherTypeFailsTheContext() {
        // "scanner" names the scanner bean itself, which is no configuration, so creating the
        // beans fails.
        try (GenericApplicationContext spring = springWithScanner("scanner")) {
            assertThrows(BeanCreationException.class, spring::refresh);
        }
    }
}
