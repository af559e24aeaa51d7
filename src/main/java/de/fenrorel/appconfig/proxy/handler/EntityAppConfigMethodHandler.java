/*
 * Answers a proxied method with the entity that the EntityFactory builds for the context made from
 * the arguments. The Configuration is not consulted.
 */
package de.fenrorel.appconfig.proxy.handler;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.EntityFactory;

import java.util.List;

public class EntityAppConfigMethodHandler<T> extends AbstractAppConfigMethodHandler {

    /**
     * Also used by the collection subclass to fetch many entities.
     */
    protected final EntityFactory<T> entityFactory;

    public EntityAppConfigMethodHandler(final List<ContextParameterHandler> parameterHandlers, final EntityFactory<T> entityFactory) {
        super(parameterHandlers);
        this.entityFactory = entityFactory;
    }

    @Override
    public Object handleInvocation(final ConfigCtx ctx, final Configuration config) {
        return entityFactory.getEntity(ctx);
    }

}
