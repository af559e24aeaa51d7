/*
 * Turns interfaces whose methods take no parameters into configuration-backed proxies.
 * forInterface reflects over the interface once and builds one EntityPropertyHandler per method,
 * holding its config key, default value and associated context. getEntity asks every handler for
 * its value under one context and hands the resulting map to a ConstantsInvocationHandler behind a
 * dynamic proxy. getEntities collects each id the configuration specifies for an identifying
 * context type, writes each id in turn into one working context, and builds one entity per id.
 */
package de.fenrorel.appconfig.proxy;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.annotation.EntityProperty;
import de.fenrorel.appconfig.proxy.domain.EntityConfigurationException;
import de.fenrorel.appconfig.proxy.handler.ConstantsInvocationHandler;
import de.fenrorel.appconfig.proxy.handler.ContextParameterHandler;
import de.fenrorel.appconfig.proxy.handler.EntityPropertyHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Set;

/**
 * Creates proxies for entities modeled as interfaces.
 *
 */
public final class EntityFactory<T> {
    private final Class<T> clazz;
    /**
     * Holds one handler per public method, including methods inherited from superinterfaces,
     * because getMethods returns those too.
     */
    private final Map<Method, EntityPropertyHandler> entityProperties;
    private final Configuration config;

    private EntityFactory(Class<T> clazz, Map<Method, EntityPropertyHandler> entityProperties, Configuration config) {
        this.clazz = clazz;
        this.entityProperties = entityProperties;
        this.config = config;
    }

    public T getEntity(ConfigCtx inputCtx) {
        // A null context is treated as empty, so the handlers never receive null.
        ConfigCtx ctx = inputCtx != null ? inputCtx : new ConfigCtx();
        Map<Method, Object> values = Maps.newHashMap();
        for (Map.Entry<Method, EntityPropertyHandler> property : entityProperties.entrySet()) {
            values.put(property.getKey(), property.getValue().handleInvocation(ctx, config));
        }

        // All values are resolved here, before the proxy exists. The proxy implements only clazz,
        // so the unchecked cast holds.
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] {clazz}, new ConstantsInvocationHandler(values));
    }

    public Map<Object, T> getEntities(ConfigCtxType identifyingContext, ConfigCtx additionalContext) {
        ConfigCtx ctx = additionalContext == null ? new ConfigCtx() : new ConfigCtx(additionalContext);
        Preconditions.checkNotNull(identifyingContext);
        // Rejects a context that already carries the identifying value, because each pass of the
        // loop below overwrites it.
        Preconditions.checkArgument(identifyingContext.getValue(ctx) == null,
            "Identifying context was already set in given additionalContext. " +
                "This is not allowed, because it will be overwritten");

        // The set collapses contexts that share an id but differ elsewhere. For example, two
        // specified contexts with id 7 and different other values yield a single entry 7.
        Set<Object> ids = Sets.newHashSet();
        for (ConfigCtx context : getSpecifiedContexts()) {
            ids.add(identifyingContext.getValue(context));
        }

        Map<Object, T> entities = Maps.newHashMap();
        for (Object id : ids) {
            // A context that lacks the identifying value gives a null id, and that id is skipped.
            if (id != null) {
                // The same ctx is reused, with each pass replacing the previous id before
                // getEntity resolves values for it.
                identifyingContext.handleParameter(id, ctx);
                entities.put(id, getEntity(ctx));
            }
        }

        return entities;
    }

    /**
     * Returns the config keys of all properties. Two methods mapped to the same key count once.
     */
    public Set<String> getKeys() {
        Set<String> keys = Sets.newHashSet();
        for (EntityPropertyHandler data : entityProperties.values()) {
            keys.add(data.getKey());
        }
        return keys;
    }

    /**
     * Returns the union, over every property key, of the contexts the configuration reports for
     * that key. Both getEntities here and getEntitiesWithContext in the proxy iterate this set.
     */
    public Set<ConfigCtx> getSpecifiedContexts() {
        Set<ConfigCtx> contexts = Sets.newHashSet();
        for (String key : getKeys()) {
            contexts.addAll(config.getSpecifiedContexts(key));
        }
        return contexts;
    }

    public static <T> EntityFactory<T> forInterface(Class<T> clazz, Configuration config) {
        Map<Method, EntityPropertyHandler> properties = Maps.newHashMap();
        DefaultValueProvider defaultValueProvider = new DefaultValueProvider();


        for (Method method : clazz.getMethods()) {
            // One method with parameters fails the whole interface, before any handler is built.
            if (method.getParameterTypes().length != 0) {
                throw new EntityConfigurationException("The method " + method.getName() + " of entity " +
                    clazz.getSimpleName() + " has parameters, but entity properties may not have parameters.");
            }

            EntityProperty methodAnnotation = method.getAnnotation(EntityProperty.class);
            // An @EntityProperty value replaces the name derived from the method, and the result
            // is then joined with the interface's simple name.
            String keyName = methodAnnotation == null ? AppConfigServiceFactory.getKeyName(method) : methodAnnotation.value();
            String key = AppConfigServiceFactory.concatKeyName(clazz.getSimpleName(), keyName);
            // Each handler gets an empty list of context parameter handlers, since entity methods
            // take no parameters to map.
            properties.put(method, new EntityPropertyHandler(key,
                                                             method.getGenericReturnType(),
                                                             method.getReturnType(),
                                                             defaultValueProvider.getDefaultValue(method, true),
                                                             Lists.<ContextParameterHandler>newArrayList(),
                                                             getAssociatedContext(method)));

        }

        return new EntityFactory<>(clazz, properties, config);
    }

    /**
     * An explicit context annotation wins, and the method name is consulted only without one. The
     * result may be absent.
     */
    private static Optional<ConfigCtxType> getAssociatedContext(Method method) {
        ConfigCtxType associatedContext;
        try {
            associatedContext = ConfigCtxType.fromAnnotations(method.getAnnotations());
        } catch (Exception e) {
            throw new EntityConfigurationException("The entity property " + method.getName() + " has more than one context annotation", e);
        }

        return Optional.fromNullable(associatedContext != null ? associatedContext : ConfigCtxType.fromMethodName(method.getName()));
    }
}
