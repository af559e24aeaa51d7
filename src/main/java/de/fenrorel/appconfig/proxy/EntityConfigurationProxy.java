/*
 * Deprecated facade that builds a fresh EntityFactory from the held Configuration on every call,
 * so each call reflects over the interface again. It returns the factory's results in three
 * shapes: one proxy entity for a context, entities keyed by the string form of their
 * custom-context id, or a multimap pairing each specified context with its entity.
 */
package de.fenrorel.appconfig.proxy;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;
import de.fenrorel.config.domain.context.ApplicationContext;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * Provides methods for retrieving entities based on a given EntityInterface.
 *
 */
@Deprecated
public class EntityConfigurationProxy {

    private final Configuration configuration;

    public EntityConfigurationProxy(Configuration configuration) {
        this.configuration = configuration;
    }

    @Deprecated
    public <T> T getEntity(Class<T> clazz, @Nullable ConfigCtx ctx) {
        return EntityFactory.forInterface(clazz, configuration).getEntity(ctx);
    }

    @Deprecated
    public <T> Map<String, T> getEntities(Class<T> clazz, ConfigCtx ctx) {
        Map<String, T> result = Maps.newHashMap();
        // The id keys come back as Objects and are turned into strings with toString. A null ctx
        // is accepted, because getEntities then starts from an empty context.
        for (Map.Entry<Object,T> entity : EntityFactory.forInterface(clazz, configuration).getEntities(ConfigCtxType.CUSTOM_CONTEXT, ctx).entrySet()) {
            result.put(entity.getKey().toString(), entity.getValue());
        }
        return result;
    }

    @Deprecated
    public <T> Multimap<ApplicationContext, T> getEntitiesWithContext(Class<T> clazz) {
        EntityFactory<T> entityFactory = EntityFactory.forInterface(clazz, configuration);
        Multimap<ApplicationContext, T> multimap = ArrayListMultimap.create();
        // Each specified context adds one value, and ArrayListMultimap keeps several values if two
        // contexts give equal ApplicationContext keys.
        for (ConfigCtx ctx : entityFactory.getSpecifiedContexts()) {
            multimap.put(new ApplicationContext(ctx), entityFactory.getEntity(ctx));
        }
        return multimap;
    }
}
