/*
 * Answers a proxied method with every entity the EntityFactory finds for one identifying context
 * type, narrowed by the context built from the arguments.
 */
package de.fenrorel.appconfig.proxy.handler;

import com.google.common.collect.Lists;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.ConfigCtxType;
import de.fenrorel.appconfig.proxy.EntityFactory;

import java.util.List;

/**
 * handler for a collection of entities
 */
public class EntityCollectionAppConfigMethodHandler<T> extends EntityAppConfigMethodHandler<T> {

    private final ConfigCtxType identifyingContext;

    public EntityCollectionAppConfigMethodHandler(final List<ContextParameterHandler> parameterHandlers, final EntityFactory<T> entityFactory, final ConfigCtxType identifyingContext) {
        super(parameterHandlers, entityFactory);
        this.identifyingContext = identifyingContext;
    }

    @Override
    public List<T> handleInvocation(final ConfigCtx ctx, final Configuration config) {
        // Only the returned map's values are kept. They are copied into a new mutable ArrayList in
        // the map's iteration order.
        return Lists.newArrayList(entityFactory.getEntities(identifyingContext, ctx).values());
    }

}
