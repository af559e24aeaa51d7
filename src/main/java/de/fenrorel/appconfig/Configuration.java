/*
 * Declares typed reads of configuration values by key, each optionally narrowed by a ConfigCtx and
 * given a default, plus management of the ConfigurationResource list, an optional
 * ConfigurationCache and change listeners. The generic getConfig methods take either a Class or a
 * reflect Type, while the typed getters cover String, boolean and number types, Joda-Time values,
 * arrays and collections. Each deprecated getter takes a bare shopId where its ...Config
 * counterpart takes a ConfigCtx instead.
 */
package de.fenrorel.appconfig;

import de.fenrorel.appconfig.cache.ConfigurationCache;
import de.fenrorel.config.client.listener.ConfigChangeListener;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public interface Configuration {

    // ------ Generic API

    @Nullable
    <T> T getConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nonnull Class<T> type);

    /**
     * The Type overload accepts parameterized types such as List<String>, which a Class object
     * alone cannot express; the compiler cannot check that T matches the Type given.
     */
    @Nullable
    <T> T getConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nonnull Type type);

    @Nullable
    <T> T getConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nonnull Class<T> type, @Nullable T defaultValue);

    @Nullable
    <T> T getConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nonnull Type type, @Nullable T defaultValue);

    @Nonnull
    Set<ConfigCtx> getSpecifiedContexts(@Nonnull String key);

    // ------ String

    @Nullable
    @Deprecated
    String getString(@Nonnull String key, @Nullable Integer shopId);

    /**
     * Bare shopId form; a ConfigCtx built with configCtx().withShopId(id).getConfigCtx() carries
     * the same shop id for getStringConfig, plus optional app domain, country, locale and more.
     */
    @Nullable
    @Deprecated
    String getString(@Nonnull String key, @Nullable Integer shopId, @Nullable String defaultValue);

    /**
     * Key-only form that takes no ConfigCtx at all.
     */
    @Nullable
    String getStringConfig(@Nonnull String key);

    @Nullable
    String getStringConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    @Nullable
    String getStringConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nullable String defaultValue);

    // ------ Boolean

    @Deprecated
    boolean getBoolean(@Nonnull String key, @Nullable Integer shopId);

    /**
     * Primitive default and result, so this overload cannot return null; a literal such as true
     * selects it over the Boolean one.
     */
    @Deprecated
    boolean getBoolean(@Nonnull String key, @Nullable Integer shopId, boolean defaultValue);

    /**
     * Boxed variant: passing a null default selects this overload, and its result may be null.
     */
    @Deprecated
    @Nullable
    Boolean getBoolean(@Nonnull String key, @Nullable Integer shopId, @Nullable Boolean defaultValue);

    /**
     * Returns a primitive boolean, so the result cannot be null even without a default argument.
     */
    boolean getBooleanConfig(@Nonnull String key);

    boolean getBooleanConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    boolean getBooleanConfig(@Nonnull String key, @Nullable ConfigCtx ctx, boolean defaultValue);

    /**
     * The same primitive-versus-boxed split as the deprecated getBoolean pair applies here and to
     * the overload above.
     */
    @Nullable
    Boolean getBooleanConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nullable Boolean defaultValue);

    // ------ Long

    @Deprecated
    long getLong(@Nonnull String key, @Nullable Integer shopId);

    @Deprecated
    long getLong(@Nonnull String key, @Nullable Integer shopId, long defaultValue);

    @Deprecated
    @Nullable
    Long getLong(@Nonnull String key, @Nullable Integer shopId, @Nullable Long defaultValue);

    long getLongConfig(@Nonnull String key);

    long getLongConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    long getLongConfig(@Nonnull String key, @Nullable ConfigCtx ctx, long defaultValue);

    /**
     * The boxed-default overloads, here and in the deprecated getLong, are the only Long getters
     * that may return null.
     */
    @Nullable
    Long getLongConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nullable Long defaultValue);

    // ------ Integer

    @Deprecated
    int getInteger(@Nonnull String key, @Nullable Integer shopId);

    @Deprecated
    int getInteger(@Nonnull String key, @Nullable Integer shopId, int defaultValue);

    @Deprecated
    @Nullable
    Integer getInteger(@Nonnull String key, @Nullable Integer shopId, @Nullable Integer defaultValue);

    int getIntegerConfig(@Nonnull String key);

    int getIntegerConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    int getIntegerConfig(@Nonnull String key, @Nullable ConfigCtx ctx, int defaultValue);

    @Nullable
    Integer getIntegerConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nullable Integer defaultValue);

    // ------ Byte

    @Deprecated
    byte getByte(@Nonnull String key, @Nullable Integer shopId);

    @Deprecated
    byte getByte(@Nonnull String key, @Nullable Integer shopId, byte defaultValue);

    @Deprecated
    @Nullable
    Byte getByte(@Nonnull String key, @Nullable Integer shopId, @Nullable Byte defaultValue);

    byte getByteConfig(@Nonnull String key);

    byte getByteConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    byte getByteConfig(@Nonnull String key, @Nullable ConfigCtx ctx, byte defaultValue);

    /**
     * Integer and Byte getters repeat the same primitive and boxed pattern as Long.
     */
    @Nullable
    Byte getByteConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nullable Byte defaultValue);

    // ------ LocalTime

    @Deprecated
    @Nullable
    LocalTime getLocalTime(@Nonnull String key, @Nullable Integer shopId);

    @Deprecated
    @Nullable
    LocalTime getLocalTime(@Nonnull String key, @Nullable Integer shopId, @Nullable LocalTime defaultValue);

    @Nullable
    LocalTime getLocalTimeConfig(@Nonnull String key);

    @Nullable
    LocalTime getLocalTimeConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    @Nullable
    LocalTime getLocalTimeConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nullable LocalTime defaultValue);

    // ------ DateTime

    @Nullable
    DateTime getDateTimeConfig(@Nonnull String key);

    /**
     * Unlike the LocalTime and number getters, DateTime has no deprecated shopId form.
     */
    @Nullable
    DateTime getDateTimeConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    @Nullable
    DateTime getDateTimeConfig(@Nonnull String key, @Nullable ConfigCtx ctx, @Nullable DateTime defaultValue);

    // ------ String Array

    @Deprecated
    @Nonnull
    String[] getStringArray(@Nonnull String key, @Nullable Integer shopId);

    @Nonnull
    String[] getStringArrayConfig(@Nonnull String key);

    @Nonnull
    String[] getStringArrayConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    @Deprecated
    @Nonnull
    String[] getStringArray(@Nonnull String key, @Nullable Integer shopId, boolean allowEmpty);

    @Nonnull
    String[] getStringArrayConfig(@Nonnull String key, @Nullable ConfigCtx ctx, boolean allowEmpty);

    // ------ Int Array

    @Deprecated
    @Nonnull
    int[] getIntArray(@Nonnull String key, @Nullable Integer shopId);

    /**
     * A primitive int array, so its elements cannot be null.
     */
    @Nonnull
    int[] getIntArrayConfig(@Nonnull String key);

    @Nonnull
    int[] getIntArrayConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    // ------ Long Array

    @Deprecated
    @Nonnull
    long[] getLongArray(@Nonnull String key, @Nullable Integer shopId);

    @Nonnull
    long[] getLongArrayConfig(@Nonnull String key);

    @Nonnull
    long[] getLongArrayConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    // ------ Collections

    @Nonnull
    List<String> getStringListConfig(@Nonnull String key);

    @Nonnull
    List<String> getStringListConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    @Nonnull
    Set<String> getStringSetConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    @Nonnull
    Map<String, String> getStringMapConfig(@Nonnull String key);

    @Nonnull
    Map<String, String> getStringMapConfig(@Nonnull String key, @Nullable ConfigCtx ctx);

    // ------ Configuration

    void addResource(@Nonnull ConfigurationResource resource);

    /**
     * Overload that takes an int priority along with the resource.
     */
    void addResource(@Nonnull ConfigurationResource resource, int priority);

    @Nonnull
    List<ConfigurationResource> getResources();

    /**
     * Replaces the resource list as a whole, where addResource adds one resource.
     */
    void setResources(@Nonnull List<ConfigurationResource> resources);

    /**
     * Takes any ConfigurationCache, such as LRUConfigurationCache.
     */
    void setCachingPolicy(@Nonnull ConfigurationCache cache);

    @Nullable
    ConfigurationCache getCachingPolicy();

    // ------ Notification

    /**
     * When one of the {@code keys} changes the listener will be notified.
     */
    void registerConfigChangeListener(@Nonnull ConfigChangeListener listener, @Nonnull Set<String> keys);

    /**
     * When one of the {@code key} or any of the {@code otherKeys} change the listener will be notified
     */
    void registerConfigChangeListener(@Nonnull ConfigChangeListener listener,
                                      @Nonnull String key,
                                      @Nonnull String ... otherKeys);

}
