/*
 * Static helpers used by the tests. They build a JDBC data source for the test database, in-memory
 * config keys and entries, and property files, and they poll a condition until it holds or time
 * runs out.
 */
package de.fenrorel.appconfig;

import de.fenrorel.config.domain.ConfigEntry;
import de.fenrorel.config.domain.ConfigKey;
import de.fenrorel.config.domain.ConfigValue;
import de.fenrorel.config.domain.context.ApplicationContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Helpers shared by the tests: the test database, in-memory entries, files and waiting.
 */
public final class TestSupport {

    private TestSupport() { }

    /**
     * The PostgreSQL database that .ci/run sets up on localhost; the build passes the setting.
     */
    public static DataSource testDatabase(final String suffix) {
        // Each of the URL, user and password can be overridden by a system property; the suffix is
        // appended to the URL, so callers can pick a different database under the same server.
        return new DriverManagerDataSource(
                System.getProperty("appconfig.test.db.url", "jdbc:postgresql://localhost:5432/appconfig_test") + suffix,
                System.getProperty("appconfig.test.db.user", "appconfig"),
                System.getProperty("appconfig.test.db.password", "appconfig"));
    }

    public static ConfigEntry entry(final String json, final ApplicationContext context, final String customContext,
            final Date validFrom, final Date validUntil) {
        // The text goes into the ConfigValue as is, so callers pass JSON, for example quoted
        // strings such as "\"one\"" rather than bare words.
        final ConfigValue value = new ConfigValue();
        value.setValue(json);
        return new ConfigEntry(value, context, customContext, validFrom, validUntil);
    }

    public static ConfigKey key(final String name, final ConfigEntry... entries) {
        final ConfigKey key = new ConfigKey(name);
        // Entries are added in the order given; with no entries the key exists but holds nothing,
        // which lets a test add entries to it later.
        key.getEntries().addAll(Arrays.asList(entries));
        return key;
    }

    public static ConfigEntry entry(final String json, final ApplicationContext context, final String customContext) {
        return entry(json, context, customContext, null, null);
    }

    public static Path write(final Path file, final String... lines) throws Exception {
        // Writes each line followed by a line separator in UTF-8, replacing any earlier content,
        // and returns the same path so calls can be nested in a resource constructor.
        Files.write(file, Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Waits up to ten seconds for the condition.
     */
    public static boolean await(final Callable<Boolean> condition) throws Exception {
        // For example, a condition first called at t = 0 ms is retried about every 20 ms; once it
        // is still false after t = 10000 ms, false is returned.
        final long deadline = System.currentTimeMillis() + 10000;
        // The condition is checked before any sleep, so one that already holds returns true at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
