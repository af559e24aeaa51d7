/*
 * Stand-in for the maker's config-service client library (de.fenrorel.config.client). The
 * central config service is a server that can't be had: this client reads its configuration
 * feed, a JSON file, from a URL (file: or http://localhost) that the caller sets; see README.
 */
package de.fenrorel.config.client;

import com.google.common.base.Charsets;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrorel.config.client.helper.ConfigEntryPredicate;
import de.fenrorel.config.client.listener.ConfigChangeListener;
import de.fenrorel.config.domain.ConfigEntry;
import de.fenrorel.config.domain.ConfigKey;
import de.fenrorel.config.domain.ConfigValue;
import de.fenrorel.config.domain.context.ApplicationContext;
import de.fenrorel.config.domain.exception.ConfigUpdateException;
import de.fenrorel.utils.Pair;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Keeps the keys of the last feed read by update() and answers lookups from them; registered
 * listeners hear of each key that an update changed and that starts with one of their prefixes.
 */
public class ConfigServiceClient {

    private static final Gson GSON = new Gson();

    private final String url;
    private final Map<ConfigChangeListener, Set<String>> listeners = Maps.newLinkedHashMap();
    private Map<String, JsonElement> feed = ImmutableMap.of();
    private Map<String, ConfigKey> keys = ImmutableMap.of();

    public ConfigServiceClient(final String url) {
        this.url = url;
    }

    public void update() throws ConfigUpdateException {
        final Map<String, JsonElement> newFeed = Maps.newHashMap();
        final Map<String, ConfigKey> newKeys = Maps.newHashMap();
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), Charsets.UTF_8)) {
            for (final JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                final ConfigKey configKey = new ConfigKey(element.getAsJsonObject().get("key").getAsString());
                for (final JsonElement entry : element.getAsJsonObject().getAsJsonArray("entries")) {
                    configKey.getEntries().add(toEntry(entry.getAsJsonObject()));
                }
                newFeed.put(configKey.getKey(), element);
                newKeys.put(configKey.getKey(), configKey);
            }
        } catch (final IOException | RuntimeException e) {
            throw new ConfigUpdateException("Cannot read the configuration feed " + url, e);
        }

        final Map<ConfigChangeListener, Set<String>> toNotify;
        final Set<String> changedKeys = Sets.newTreeSet();
        synchronized (this) {
            for (final String key : Sets.union(feed.keySet(), newFeed.keySet())) {
                if (!Objects.equal(feed.get(key), newFeed.get(key))) {
                    changedKeys.add(key);
                }
            }
            feed = newFeed;
            keys = newKeys;
            toNotify = ImmutableMap.copyOf(listeners);
        }

        for (final String key : changedKeys) {
            for (final Map.Entry<ConfigChangeListener, Set<String>> listener : toNotify.entrySet()) {
                for (final String prefix : listener.getValue()) {
                    if (key.startsWith(prefix)) {
                        listener.getKey().onConfigChange(key);
                        break;
                    }
                }
            }
        }
    }

    public synchronized ConfigValue getValue(final String key, final ApplicationContext context,
            final String customContext) {
        final ConfigKey configKey = keys.get(key);
        if (configKey == null) {
            return null;
        }
        final Optional<ConfigEntry> entry = Iterables.tryFind(configKey.getEntries(),
                new ConfigEntryPredicate(context, customContext, new Date()));
        return entry.isPresent() ? entry.get().getValue() : null;
    }

    public synchronized Set<Pair<ApplicationContext, String>> getSpecifiedContexts(final String key) {
        final ConfigKey configKey = keys.get(key);
        if (configKey == null) {
            return null;
        }
        final Set<Pair<ApplicationContext, String>> contexts = Sets.newHashSet();
        for (final ConfigEntry entry : configKey.getEntries()) {
            contexts.add(new Pair<ApplicationContext, String>(entry.getContext(), entry.getCustomContext()));
        }
        return contexts;
    }

    public synchronized void registerConfigChangeListener(final ConfigChangeListener listener,
            final Set<String> keyPrefixes) {
        listeners.put(listener, ImmutableSet.copyOf(keyPrefixes));
    }

    private static ConfigEntry toEntry(final JsonObject entry) {
        final ConfigValue value = new ConfigValue();
        value.setValue(GSON.toJson(entry.get("value")));
        final ApplicationContext context = GSON.fromJson(entry.get("context"), ApplicationContext.class);
        return new ConfigEntry(value, context == null ? new ApplicationContext() : context,
                text(entry.get("customContext")), date(entry.get("validFrom")), date(entry.get("validUntil")));
    }

    private static String text(final JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Date date(final JsonElement element) {
        final String text = text(element);
        return text == null ? null : new DateTime(text).toDate();
    }
}
