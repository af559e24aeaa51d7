/*
 * Runs the database-backed resources against a test database whose app_config table is emptied
 * before each test. Rows carry an optional domain id, country and language, plus an
 * online-updateable flag. The lookups show which row wins for a context, and that update() reloads
 * only the rows marked online-updateable. Further tests show an unreachable database failing when
 * the manager is built, and the self-updating variant running as a Spring bean that follows a
 * change on its schedule and stops once the context is closed.
 */
package de.fenrorel.appconfig.resources;

import static de.fenrorel.appconfig.ConfigCtxBuilder.configCtx;
import static de.fenrorel.appconfig.TestSupport.await;
import static de.fenrorel.appconfig.TestSupport.testDatabase;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.ConfigurationException;
import de.fenrorel.appconfig.cache.impl.LRUConfigurationCache;
import de.fenrorel.appconfig.impl.CompositeConfiguration;
import de.fenrorel.appconfig.resources.db.DatabaseConfigurationService;
import de.fenrorel.appconfig.resources.db.DefaultGetAppConfigsProc;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

class UpdateableDBResourceTest {

    /**
     * Built once for the class, so every test and the JdbcTemplate use the same database, and
     * emptyTable keeps the tests apart.
     */
    private static final DataSource DATABASE = testDatabase("");

    private final JdbcTemplate jdbc = new JdbcTemplate(DATABASE);

    @BeforeEach
    void emptyTable() {
        jdbc.update("TRUNCATE app_config");
    }

    private void insert(final Integer appDomainId, final String key, final String value, final boolean online,
            final String countryCode, final String languageCode) {
        // Null arguments are bound as SQL NULL, and the lookups below treat such a row as fitting
        // any value of that dimension.
        jdbc.update("INSERT INTO app_config (app_domain_id, key, value, online_updateable, country_code, language_code)"
                + " VALUES (?, ?, ?, ?, ?, ?)", appDomainId, key, value, online, countryCode, languageCode);
    }

    /**
     * Chains the stored-procedure reader, the service and the manager over the given data source;
     * the unreachable-database test expects this construction itself to throw
     * ConfigurationException.
     */
    private static ConfigurationManager manager(final DataSource dataSource) throws ConfigurationException {
        return new ConfigurationManager(new DatabaseConfigurationService(new DefaultGetAppConfigsProc(dataSource)));
    }

    private static ConfigCtx locale(final String language, final String country) {
        return configCtx().withLocale(new Locale(language, country)).getConfigCtx();
    }

    @Test
    void readsEntriesByContextPrecedenceAndUpdatesTheOnlineOnes() throws Exception {
        insert(null, "greeting", "general", true, null, null);
        insert(5, "greeting", "domain five", false, null, null);
        insert(null, "greeting", "austria", true, "AT", null);
        insert(null, "greeting", "german", false, null, "de");
        insert(null, "quote", "Hello, \"world\" \\o/", false, null, null);
        final LRUConfigurationCache cache = new LRUConfigurationCache(10);
        final UpdateableDBResource resource = new UpdateableDBResource(manager(DATABASE), cache);
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(resource);
        config.setCachingPolicy(cache);

        // Domain id 5 wins over the AT row even though the locale is de_AT, so the domain
        // dimension takes precedence over country and language.
        assertEquals("domain five", config.getStringConfig("greeting",
                configCtx().withAppDomainId(5).withLocale(new Locale("de", "AT")).getConfigCtx()));
        // Without a domain, country AT is preferred over language de.
        assertEquals("austria", config.getStringConfig("greeting", locale("de", "AT")));
        assertEquals("german", config.getStringConfig("greeting", locale("de", "DE")));
        // No row matches fr_FR, so the row with no dimensions answers.
        assertEquals("general", config.getStringConfig("greeting", locale("fr", "FR")));
        // Passing 6, which matches no specific row, still gives the general row.
        assertEquals("general", config.getString("greeting", 6));
        // With fallback turned off, the dimensionless row is not used and the lookup gives null.
        assertNull(config.getStringConfig("greeting", configCtx().withFallback(false).getConfigCtx()));
        // Quotes and a backslash must come back from the table unchanged.
        assertEquals("Hello, \"world\" \\o/", config.getStringConfig("quote"));

        // Appends " (new)" to every row, online-updateable or not, using SQL || concatenation.
        jdbc.update("UPDATE app_config SET value = value || ' (new)'");
        // Still the old value, because the table change reaches the configuration only through
        // update().
        assertEquals("austria", config.getStringConfig("greeting", locale("de", "AT")));
        resource.update();
        assertEquals("austria (new)", config.getStringConfig("greeting", locale("de", "AT")));
        assertEquals("general (new)", config.getStringConfig("greeting"));
        // The de row is not online-updateable, so update() keeps its old value.
        assertEquals("german", config.getStringConfig("greeting", locale("de", "DE")));
    }

    @Test
    void anUnreachableDatabaseGivesAConfigurationException() {
        assertThrows(ConfigurationException.class, () -> manager(testDatabase("_missing")));
    }

    @Test
    void selfUpdatingResourceRefreshesOnItsScheduleUntilTheSpringContextStops() throws Exception {
        insert(null, "mode", "old", true, null, null);
        final GenericApplicationContext spring = new GenericApplicationContext();
        // Registered as a Spring bean so that closing the context ends its scheduled updates,
        // which the last part of the test checks.
        spring.registerBeanDefinition("dbResource", BeanDefinitionBuilder
                .genericBeanDefinition(SelfUpdateableDBResource.class)
                .addConstructorArgValue(manager(DATABASE)).addConstructorArgValue(10L).addConstructorArgValue(20L)
                .addConstructorArgValue(TimeUnit.MILLISECONDS).addConstructorArgValue(new LRUConfigurationCache(10))
                .getBeanDefinition());
        // refresh() creates the bean, so it must run before getBean.
        spring.refresh();
        final CompositeConfiguration config = new CompositeConfiguration();
        config.addResource(spring.getBean(SelfUpdateableDBResource.class));

        assertEquals("old", config.getStringConfig("mode"));
        jdbc.update("UPDATE app_config SET value = 'new'");
        // await is used because the new value appears only after a scheduled run.
        assertTrue(await(() -> "new".equals(config.getStringConfig("mode"))));

        spring.close();
        Thread.sleep(200); // lets a run that began before the stop end
        jdbc.update("UPDATE app_config SET value = 'after stop'");
        Thread.sleep(200);
        // Still new, because the value written after the stop was not picked up.
        assertEquals("new", config.getStringConfig("mode"));
    }
}
