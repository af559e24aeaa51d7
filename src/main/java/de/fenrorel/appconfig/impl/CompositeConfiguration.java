/*
 * Resolves configuration keys against an ordered list of ConfigurationResource objects and
 * converts the raw value found to the requested type. getProperty walks the resources in list
 * order. For each resource it tries the retrieval strategy's candidate keys first and then the
 * plain key, and it stops at the first non-null value. When a ConfigurationCache is set,
 * getProperty consults it before walking and hands it the result afterwards. The typed getters
 * branch on the raw value: ConfigValue objects go through the ConfigValueTypeMapper, and other
 * objects go through Commons Configuration's PropertyConverter, Joda constructors or comma
 * splitting. The resource list and the cache are mutable instance state set through addResource,
 * setResources and setCachingPolicy, and listener registration is passed to each resource present
 * at the time of the call.
 */
package de.fenrorel.appconfig.impl;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.ConfigurationResource;
import de.fenrorel.appconfig.cache.ConfigurationCache;
import de.fenrorel.appconfig.cache.impl.CacheValue;
import de.fenrorel.config.client.listener.ConfigChangeListener;
import de.fenrorel.config.client.typemapper.ConfigValueTypeMapper;
import de.fenrorel.config.domain.ConfigValue;
import de.fenrorel.config.domain.exception.InvalidConfigValueException;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.configuration.PropertyConverter;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an implementation of the <tt>Configuration</tt> interface that gives the user
 * the possibility to define multiple sources for configuration properties, which will be
 * queried one-by-one in the order of definition until the property is found.
 * 
 */
public class CompositeConfiguration implements Configuration {

    /**
     * Used both to join List values into one string (mapConfig, getStringConfig) and to split
     * plain String values into arrays (getStringArrayConfig).
     */
    private static final char DEFAULT_STRING_SEPARATOR = ',';

    private static final Logger LOG = LoggerFactory.getLogger(CompositeConfiguration.class);

    /**
     * Built from an anonymous TypeToken subclass so the generic argument survives erasure;
     * getStringListConfig passes it as the target type to the mapper.
     */
    private static final Type TYPE_LIST_OF_STRINGS = new TypeToken<List<String>>() { }.getType();

    /**
     * Generic map type captured the same way, used by getStringMapConfig as the mapper target.
     */
    private static final Type TYPE_MAP_OF_STRINGS = new TypeToken<Map<String, String>>() { }.getType();

    /**
     * Used only in mapConfig to turn a raw text into a JSON string literal, e.g. abc becomes "abc"
     * with quotes, with inner quotes and backslashes escaped.
     */
    private static final Gson GSON = new Gson();

    /**
     * Raw result types whose JSON form is a quoted string; mapConfig quotes unquoted raw values
     * for these, so an unquoted ISO date text can still be mapped to DateTime.
     */
    private static final Set<Class<?>> JSON_STRING_TYPES = Sets.<Class<?>>newHashSet(String.class,
            StringBuffer.class, StringBuilder.class, URL.class, URI.class, DateTime.class, LocalTime.class);

    /**
     * Returned by the primitive long overload if the boxed overload still yields null despite a
     * non-null default, so unboxing never throws NullPointerException.
     */
    private static final Long DEFAULT_LONG = Long.valueOf(0);

    /**
     * Same unboxing guard for the primitive byte overload.
     */
    private static final Byte DEFAULT_BYTE = Byte.valueOf((byte) 0);

    /**
     * Same unboxing guard for the primitive int overload.
     */
    private static final Integer DEFAULT_INT = Integer.valueOf(0);

    /**
     * Immutable fallback for getStringListConfig; callers must not modify a result that may be
     * this instance.
     */
    private static final List<String> DEFAULT_STRING_LIST = ImmutableList.of();

    /**
     * Immutable fallback for getStringMapConfig, with the same restriction on modification.
     */
    private static final Map<String, String> DEFAULT_STRING_MAP = ImmutableMap.of();

    /**
     * When null, no caching happens and every lookup walks the resources again.
     */
    private ConfigurationCache cache;

    /**
     * Query order is list order: index 0 is asked first, and the first non-null value wins.
     */
    private List<ConfigurationResource> resources = new ArrayList<ConfigurationResource>();
    private final ConfigValueTypeMapper configValueMapper = new ConfigValueTypeMapper();

    /**
     * Single raw lookup used by every getter; returns the first non-null value over all resources,
     * or null when none has the key.
     */
    @Nullable
    private Object getProperty(@Nonnull final String key, @Nullable final ConfigCtx inputCtx) {
        ConfigCtx ctx;
        // A null context is replaced by one with a null domain id, so the cache, the strategies
        // and the resources always get a non-null ctx.
        if (inputCtx == null) {
            ctx = new ConfigCtx((Integer) null);
        } else {
            ctx = inputCtx;
        }

        CacheValue cacheValue;
        if (cache == null) {
            cacheValue = null;
        } else {
            // Any non-null CacheValue counts as a hit, even when its wrapped value is null, so a
            // cached miss skips the resources entirely.
            cacheValue = (CacheValue) cache.get(key, ctx);
        }

        Object propertyValue = null;
        if (cacheValue == null) {
            // propertyValue is still null at the start of each pass, because the loop breaks as
            // soon as it becomes non-null.
            for (int i = 0; i < resources.size(); i++) {

                ConfigurationResource config = resources.get(i);
                // Resources without a retrieval strategy are asked only for the plain key below.
                if (config.getRetrievalStrategy() != null) {
                    // Candidate keys derive from the key and the context's domain id; they are
                    // tried in iterator order and the loop stops at the first non-null value.
                    Iterator<?> keys = config.getRetrievalStrategy().keys(key, ctx.getAppDomainId());
                    // get first non null property of given keys
                    while (keys.hasNext() && propertyValue == null) {
                        String searchKey = (String) keys.next();
                        propertyValue = config.getProperty(searchKey, ctx);
                    }
                }

                // fall back to the plain key
                if (propertyValue == null) {
                    // Order for resources [A, B] where A's strategy yields k1, k2: A.k1, A.k2,
                    // A.key, then B's candidates, then B.key.
                    propertyValue = config.getProperty(key, ctx);
                }

                if (propertyValue != null) {
                    break;
                }
            }

            // The result is passed to the cache even when it is null, so the next lookup of the
            // same key and context may be served as a miss without asking any resource.
            if (cache != null) {
                cache.put(key, ctx, propertyValue);
            }
        } else {
            propertyValue = cacheValue.getValue();
        }

        return propertyValue;
    }

    /**
     * Normalises a raw value into a JSON text and maps it to resultType; returns null for null,
     * blank or unmappable values, which makes getConfig fall back to its default.
     */
    @Nullable
    private <T> T mapConfig(@Nonnull final String key, @Nullable final Object value, @Nonnull final Type resultType) {

        if (value == null) {
            return null;
        }

        // A ConfigValue is mapped directly, without the string normalisation below.
        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, resultType);
            } catch (InvalidConfigValueException e) {
                LOG.error("ConfigValue {} could not be converted to JSON", key, e);
                return null;
            }
        }

        // Blank texts count as absent rather than as an empty value.
        if (StringUtils.isBlank(value.toString())) {
            return null;
        }

        String json = value.toString().trim();
        // join list values into a comma separated string
        if (ClassUtils.isAssignable(value.getClass(), List.class)) {
            json = StringUtils.join(((List<String>) value).toArray(new String[0]), DEFAULT_STRING_SEPARATOR);
        }

        // for convenience, we autocorrect non array types interpreted as arrays by putting them in "[ ]"
        if (TypeToken.of(resultType).isArray() && !json.startsWith("[")) {
            json = "[" + json + "]";
        }

        // for convenience, values of string-like types that are not JSON quoted yet get quoted
        if (JSON_STRING_TYPES.contains(TypeToken.of(resultType).getRawType()) && !json.startsWith("\"")) {
            json = GSON.toJson(json);
        }

        try {
            // The prepared text is wrapped in a fresh ConfigValue so that both branches use the
            // same mapper.
            final ConfigValue valueAsJson = new ConfigValue();
            valueAsJson.setValue(json);
            return configValueMapper.map(valueAsJson, resultType);
        } catch (final InvalidConfigValueException e) {
            LOG.error("Config value {} could not be converted to JSON", key, e);
            return null;
        }
    }

    /**
     * Any null from mapConfig, whether the key is absent, blank or unmappable, is replaced by
     * defaultValue.
     */
    @Override
    @Nullable
    public <T> T getConfig(@Nonnull final String key, @Nullable final ConfigCtx context, @Nonnull final Type resultType,
            @Nullable final T defaultValue) {
        final T value = mapConfig(key, getProperty(key, context), resultType);

        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    @Override
    @Nullable
    public <T> T getConfig(@Nonnull final String key, @Nullable final ConfigCtx context, @Nonnull final Type resultType) {
        return getConfig(key, context, resultType, null);
    }

    @Override
    @Nullable
    public <T> T getConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nonnull final Class<T> resultType, @Nullable final T defaultValue) {
        // For a Class, TypeToken.of(...).getType() is the class itself, so this routes into the
        // Type overload unchanged.
        return getConfig(key, context, TypeToken.of(resultType).getType(), defaultValue);
    }

    @Override
    @Nullable
    public <T> T getConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nonnull final Class<T> resultType) {
        return getConfig(key, context, TypeToken.of(resultType).getType(), null);
    }

    @Override
    @Deprecated
    @Nullable
    public String getString(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        // The deprecated overloads wrap the domain id in a ConfigCtx; a null id gives the same
        // context that getProperty builds for a null ctx.
        return getStringConfig(key, new ConfigCtx(applicationDomainId), null);
    }

    @Override
    @Deprecated
    @Nullable
    public String getString(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            @Nullable final String defaultValue) {
        return getStringConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    @Nullable
    public String getStringConfig(@Nonnull final String key) {
        return getStringConfig(key, null);
    }

    @Override
    @Nullable
    public String getStringConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        return getStringConfig(key, context, null);
    }

    /**
     * Returns the raw text without JSON mapping for non-ConfigValue values, so quotes in a plain
     * property are kept.
     */
    @Override
    @Nullable
    public String getStringConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nullable final String defaultValue) {
        Object value = getProperty(key, context);
        if (value == null) {
            return defaultValue;
        }

        // A ConfigValue must hold a JSON string; if mapping fails, an error is logged and the
        // default is returned instead of throwing.
        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, String.class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid JSON String", key, e);
                return defaultValue;
            }
        }

        // a list value is returned as a comma separated string
        if (ClassUtils.isAssignable(value.getClass(), List.class)) {
            value = StringUtils.join(((List<String>) value).toArray(new String[0]), DEFAULT_STRING_SEPARATOR);
        }

        // Only String values are blank-checked and trimmed; other types come back through toString
        // unchanged.
        if (value instanceof String) {
            if (StringUtils.isBlank((String) value)) {
                return defaultValue;
            } else {
                return value.toString().trim();
            }
        } else {
            return value.toString();
        }
    }

    @Override
    @Deprecated
    public boolean getBoolean(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        return getBooleanConfig(key, new ConfigCtx(applicationDomainId));
    }

    @Override
    @Deprecated
    public boolean getBoolean(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            final boolean defaultValue) {
        return getBooleanConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    @Deprecated
    @Nullable
    public Boolean getBoolean(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            @Nullable final Boolean defaultValue) {
        return getBooleanConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    public boolean getBooleanConfig(@Nonnull final String key) {
        return getBooleanConfig(key, null);
    }

    /**
     * Strict variant: an absent key throws NoSuchElementException instead of returning a default.
     */
    @Override
    public boolean getBooleanConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        final Boolean value = getBooleanConfig(key, context, null);
        if (value != null) {
            return value;
        } else {
            throw new NoSuchElementException(String.format("'%s' is not configured", key));
        }
    }

    @Override
    public boolean getBooleanConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            final boolean defaultValue) {
        // Boolean.TRUE.equals turns a null result into false, so the primitive return never fails
        // on unboxing.
        return Boolean.TRUE.equals(getBooleanConfig(key, context, BooleanUtils.toBooleanObject(defaultValue)));
    }

    /**
     * Mapping errors on a ConfigValue yield the default, but conversion errors on other raw values
     * propagate from PropertyConverter.
     */
    @Override
    @Nullable
    public Boolean getBooleanConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nullable final Boolean defaultValue) {
        final Object value = getProperty(key, context);

        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, Boolean.class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid JSON Boolean", key, e);
                return defaultValue;
            }
        }

        // Blank raw values count as absent and yield the default.
        if (value != null && StringUtils.isNotBlank(value.toString())) {
            return PropertyConverter.toBoolean(value);
        }
        return defaultValue;
    }

    @Override
    @Deprecated
    public long getLong(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        return getLongConfig(key, new ConfigCtx(applicationDomainId));
    }

    @Override
    @Deprecated
    public long getLong(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            final long defaultValue) {
        return getLongConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    @Deprecated
    @Nullable
    public Long getLong(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            @Nullable final Long defaultValue) {
        return getLongConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    public long getLongConfig(@Nonnull final String key) {
        return getLongConfig(key, null);
    }

    @Override
    public long getLongConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        final Long longConfig = getLongConfig(key, context, null);
        if (longConfig != null) {
            return longConfig;
        } else {
            throw new NoSuchElementException(String.format("'%s' is not configured", key));
        }
    }

    @Override
    public long getLongConfig(@Nonnull final String key, @Nullable final ConfigCtx context, final long defaultValue) {
        // The default is boxed, so the boxed overload returns it for absent keys; DEFAULT_LONG
        // only covers a null result beyond that.
        final Long longConfig = getLongConfig(key, context, Long.valueOf(defaultValue));

        return Objects.firstNonNull(longConfig, DEFAULT_LONG);
    }

    @Override
    @Nullable
    public Long getLongConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nullable final Long defaultValue) {
        // Same resolution as the Boolean getter: ConfigValue through the mapper, otherwise
        // PropertyConverter.toLong on non-blank values.
        final Object value = getProperty(key, context);

        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, Long.class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid JSON Long", key, e);
                return defaultValue;
            }
        }

        if (value != null && StringUtils.isNotBlank(value.toString())) {
            return PropertyConverter.toLong(value);
        }
        return defaultValue;
    }

    @Override
    @Deprecated
    public byte getByte(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        return getByteConfig(key, new ConfigCtx(applicationDomainId));
    }

    @Override
    @Deprecated
    public byte getByte(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            final byte defaultByte) {
        return getByteConfig(key, new ConfigCtx(applicationDomainId), defaultByte);
    }

    @Override
    @Deprecated
    @Nullable
    public Byte getByte(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            @Nullable final Byte defaultValue) {
        return getByteConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    public byte getByteConfig(@Nonnull final String key) {
        return getByteConfig(key, null);
    }

    @Override
    public byte getByteConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        final Byte byteConfig = getByteConfig(key, context, null);
        if (byteConfig != null) {
            return byteConfig;
        } else {
            throw new NoSuchElementException(String.format("'%s' is not configured", key));
        }
    }

    @Override
    public byte getByteConfig(@Nonnull final String key, @Nullable final ConfigCtx context, final byte defaultValue) {
        // The default is boxed as in the long variant; DEFAULT_BYTE only guards the unboxing.
        final Byte byteConfig = getByteConfig(key, context, Byte.valueOf(defaultValue));

        return Objects.firstNonNull(byteConfig, DEFAULT_BYTE);
    }

    @Override
    @Nullable
    public Byte getByteConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nullable final Byte defaultValue) {
        final Object value = getProperty(key, context);
        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, Byte.class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid JSON Byte", key, e);
                return defaultValue;
            }
        }

        if (value != null && StringUtils.isNotBlank(value.toString())) {
            // Conversion of non-ConfigValue values is done by PropertyConverter, so out-of-range
            // or non-numeric texts fail there rather than giving the default.
            return PropertyConverter.toByte(value);
        }
        return defaultValue;
    }

    @Override
    @Deprecated
    public int getInteger(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        return getIntegerConfig(key, new ConfigCtx(applicationDomainId));
    }

    @Override
    @Deprecated
    public int getInteger(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            final int defaultValue) {
        return getIntegerConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    @Deprecated
    @Nullable
    public Integer getInteger(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            @Nullable final Integer defaultValue) {
        return getIntegerConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    public int getIntegerConfig(@Nonnull final String key) {
        return getIntegerConfig(key, null);
    }

    @Override
    public int getIntegerConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        final Integer integerConfig = getIntegerConfig(key, context, null);
        if (integerConfig != null) {
            return integerConfig;
        } else {
            throw new NoSuchElementException(String.format("'%s' is not configured", key));
        }
    }

    @Override
    public int getIntegerConfig(@Nonnull final String key, @Nullable final ConfigCtx context, final int defaultValue) {
        // The default is boxed as in the long variant; DEFAULT_INT only guards the unboxing.
        final Integer integerConfig = getIntegerConfig(key, context, Integer.valueOf(defaultValue));

        return Objects.firstNonNull(integerConfig, DEFAULT_INT);
    }

    @Override
    @Nullable
    public Integer getIntegerConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nullable final Integer defaultValue) {
        final Object value = getProperty(key, context);

        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, Integer.class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid JSON Integer", key, e);
                return defaultValue;
            }
        }

        if (value != null && StringUtils.isNotBlank(value.toString())) {
            // PropertyConverter handles both numeric objects and numeric texts here.
            return PropertyConverter.toInteger(value);
        }
        return defaultValue;
    }

    @Override
    @Nullable
    @Deprecated
    public LocalTime getLocalTime(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        return getLocalTimeConfig(key, new ConfigCtx(applicationDomainId), null);
    }

    @Override
    @Deprecated
    @Nullable
    public LocalTime getLocalTime(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            @Nullable final LocalTime defaultValue) {
        return getLocalTimeConfig(key, new ConfigCtx(applicationDomainId), defaultValue);
    }

    @Override
    @Nullable
    public LocalTime getLocalTimeConfig(@Nonnull final String key) {
        return getLocalTimeConfig(key, null, null);
    }

    @Override
    @Nullable
    public LocalTime getLocalTimeConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        return getLocalTimeConfig(key, context, null);
    }

    @Override
    @Nullable
    public LocalTime getLocalTimeConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nullable final LocalTime defaultValue) {
        // Unlike the numeric getters, a non-ConfigValue value is passed to Joda's
        // LocalTime(Object) constructor, which parses ISO time texts such as 08:30.
        final Object value = getProperty(key, context);

        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, LocalTime.class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid localtime", key, e);
                return defaultValue;
            }
        }

        if (value != null && StringUtils.isNotBlank(value.toString())) {
            // Joda throws IllegalArgumentException for objects or texts it cannot convert; the
            // default is not used in that case.
            return new LocalTime(value);
        }
        return defaultValue;
    }

    @Override
    @Nullable
    public DateTime getDateTimeConfig(@Nonnull final String key) {
        return getDateTimeConfig(key, null, null);
    }

    @Override
    @Nullable
    public DateTime getDateTimeConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        return getDateTimeConfig(key, context, null);
    }

    @Override
    @Nullable
    public DateTime getDateTimeConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            @Nullable final DateTime defaultValue) {
        // Non-ConfigValue values go to Joda's DateTime(Object) constructor, which accepts ISO
        // texts as well as types such as Date or Long milliseconds.
        final Object value = getProperty(key, context);

        if (value instanceof ConfigValue) {
            try {
                return configValueMapper.map((ConfigValue) value, DateTime.class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid ISO datetime", key, e);
                return defaultValue;
            }
        }

        if (value != null && StringUtils.isNotBlank(value.toString())) {
            return new DateTime(value);
        }
        return defaultValue;
    }

    @Override
    @Deprecated
    @Nonnull
    public int[] getIntArray(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        return getIntArrayConfig(key, new ConfigCtx(applicationDomainId));
    }

    @Override
    @Nonnull
    public int[] getIntArrayConfig(@Nonnull final String key) {
        return getIntArrayConfig(key, null);
    }

    @Override
    @Nonnull
    public int[] getIntArrayConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        // An absent key gives an empty string array and so an empty int array; each element is
        // trimmed, e.g. "1, ,2" splits into "1", " ", "2", and the blank " " then fails in
        // parseInt with NumberFormatException.
        final String[] values = getStringArrayConfig(key, context);
        final int[] intValues = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            intValues[i] = Integer.parseInt(values[i].trim());
        }

        return intValues;
    }

    @Override
    @Deprecated
    @Nonnull
    public long[] getLongArray(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        return getLongArrayConfig(key, new ConfigCtx(applicationDomainId));
    }

    @Override
    @Nonnull
    public long[] getLongArrayConfig(@Nonnull final String key) {
        return getLongArrayConfig(key, null);
    }

    @Override
    @Nonnull
    public long[] getLongArrayConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        // Same as the int variant; elements must parse as long after trimming, otherwise
        // NumberFormatException propagates.
        final String[] values = getStringArrayConfig(key, context);
        final long[] longValues = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            longValues[i] = Long.parseLong(values[i].trim());
        }

        return longValues;
    }

    @Override
    @Deprecated
    @Nonnull
    public String[] getStringArray(@Nonnull final String key, @Nullable final Integer applicationDomainId) {
        // The deprecated overloads default to trimValues false, so surrounding spaces are kept.
        return getStringArrayConfig(key, new ConfigCtx(applicationDomainId), false);
    }

    @Override
    @Deprecated
    @Nonnull
    public String[] getStringArray(@Nonnull final String key, @Nullable final Integer applicationDomainId,
            final boolean trimValues) {
        return getStringArrayConfig(key, new ConfigCtx(applicationDomainId), trimValues);
    }

    @Override
    @Nonnull
    public String[] getStringArrayConfig(@Nonnull final String key) {
        return getStringArrayConfig(key, null, false);
    }

    @Override
    @Nonnull
    public String[] getStringArrayConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        return getStringArrayConfig(key, context, false);
    }

    /**
     * Never returns null: absent keys, unmappable ConfigValues and raw values of types not handled
     * below all give an empty array.
     */
    @Override
    @Nonnull
    public String[] getStringArrayConfig(@Nonnull final String key, @Nullable final ConfigCtx context,
            final boolean trimSpaces) {
        final Object value = getProperty(key, context);

        String[] result = new String[0];
        if (value == null) {
            result = new String[0];
        } else if (value instanceof ConfigValue) {
            // a ConfigValue has to hold a JSON array, it is mapped as is
            try {
                // Returns immediately, so trimSpaces is not applied to mapped ConfigValue arrays.
                return configValueMapper.map((ConfigValue) value, String[].class);
            } catch (InvalidConfigValueException e) {
                LOG.error("Config value {} is not a valid JSON string array", key, e);
                return new String[0];
            }
        } else if (value instanceof String) {
            // StringUtils.split drops empty tokens, e.g. "a,,b" gives [a, b], while " a, b" keeps
            // the spaces unless trimSpaces is set.
            result = StringUtils.split(value.toString(), DEFAULT_STRING_SEPARATOR);
        } else if (value instanceof List) {
            final List<?> valueList = (List<?>) value;
            final String[] values = new String[valueList.size()];
            final Iterator<?> it = valueList.iterator();
            int i = 0;
            while (it.hasNext()) {
                // Each element is turned into text through toString, so list elements need not be
                // Strings.
                values[i] = it.next().toString();
                i++;
            }

            result = values;
        }

        if (trimSpaces) {
            for (int i = 0; i < result.length; i++) {
                // Null or empty entries are skipped so trimming never dereferences null.
                if (!Strings.isNullOrEmpty(result[i])) {
                    result[i] = result[i].trim();
                }
            }
        }

        return result;
    }

    @Override
    @Nonnull
    public List<String> getStringListConfig(@Nonnull final String key) {
        return getStringListConfig(key, null);
    }

    @Override
    @Nonnull
    public List<String> getStringListConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        // The default is a new mutable ArrayList, so an absent or unmappable key gives the caller
        // its own empty list.
        List<String> config = getConfig(key, context, TYPE_LIST_OF_STRINGS, new ArrayList<String>());
        return Objects.firstNonNull(config, DEFAULT_STRING_LIST);
    }

    @Override
    @Nonnull
    public Set<String> getStringSetConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        // Duplicates in the configured list collapse in the set; an empty list gives an immutable
        // empty set.
        final List<String> list = getStringListConfig(key, context);
        if (list.isEmpty()) {
            return Collections.emptySet();
        }

        return Sets.newHashSet(list);
    }

    @Override
    @Nonnull
    public Map<String, String> getStringMapConfig(@Nonnull final String key) {
        return getStringMapConfig(key, null);
    }

    @Override
    @Nonnull
    public Map<String, String> getStringMapConfig(@Nonnull final String key, @Nullable final ConfigCtx context) {
        // As for lists, a new mutable HashMap is passed as the default for absent or unmappable
        // keys.
        Map<String, String> config = getConfig(key, context, TYPE_MAP_OF_STRINGS, new HashMap<String, String>());
        return Objects.firstNonNull(config, DEFAULT_STRING_MAP);
    }

    @Override
    public void addResource(@Nonnull final ConfigurationResource resource) {
        // Appended resources are asked last, so they only supply keys that no earlier resource
        // has.
        resources.add(resource);
    }

    @Override
    public void addResource(@Nonnull final ConfigurationResource resource, final int priority) {
        // priority is a list index: 0 makes the resource the first one asked, and an index beyond
        // the list size throws IndexOutOfBoundsException.
        resources.add(priority, resource);
    }

    @Override
    public void setCachingPolicy(@Nonnull final ConfigurationCache cachePolicy) {
        // Replaces the cache outright; entries held by a previous cache are not carried over.
        cache = cachePolicy;
    }

    @Override
    @Nullable
    public ConfigurationCache getCachingPolicy() {
        return cache;
    }

    @Override
    public void setResources(@Nonnull final List<ConfigurationResource> resources) {
        // The given list is kept by reference, so later addResource calls change the caller's list
        // and the caller's changes affect lookups.
        this.resources = resources;
    }

    @Override
    @Nonnull
    public List<ConfigurationResource> getResources() {

        // Returns the live list, not a copy; changing it changes the query order.
        return resources;
    }

    @Override
    @Nonnull
    public Set<ConfigCtx> getSpecifiedContexts(@Nonnull final String key) {
        // Union over all resources; null results are skipped, and the resource order is lost in
        // the set.
        final Set<ConfigCtx> contexts = Sets.newHashSet();
        for (final ConfigurationResource resource : getResources()) {
            final Set<ConfigCtx> contextsOfResource = resource.getSpecifiedContexts(key);
            if (contextsOfResource != null) {
                contexts.addAll(contextsOfResource);
            }
        }
        return contexts;
    }

    @Override
    public void registerConfigChangeListener(@Nonnull final ConfigChangeListener listener,
            @Nonnull final Set<String> keyPrefixes) {
        // All arguments are checked before any resource is touched, so a bad call registers the
        // listener nowhere.
        Preconditions.checkNotNull(listener, "Listener required");
        Preconditions.checkNotNull(keyPrefixes, "KeyPrefixes required");
        Preconditions.checkArgument(!keyPrefixes.isEmpty(),
                "ConfigChangeListener has to listen on at least one key prefix");
        // Only resources present now receive the listener; resources added later do not.
        for (final ConfigurationResource resource : getResources()) {
            resource.registerConfigChangeListener(listener, keyPrefixes);
        }
    }

    @Override
    public void registerConfigChangeListener(@Nonnull final ConfigChangeListener listener,
            @Nonnull final String keyPrefix, @Nonnull final String... additionalKeyPrefixes) {
        Preconditions.checkNotNull(listener, "Listener required");
        Preconditions.checkNotNull(keyPrefix, "KeyPrefix required");
        // The prefixes are merged into a set so duplicates collapse, and the set overload then
        // does the empty check and registers the listener with each resource.
        final Set<String> keyPrefixes = Sets.newHashSet(keyPrefix);
        Collections.addAll(keyPrefixes, additionalKeyPrefixes);
        registerConfigChangeListener(listener, keyPrefixes);
    }
}
