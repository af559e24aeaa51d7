/*
 * Turns a proxied method's raw arguments into a ConfigCtx and then hands that context to the
 * subclass's context-based handleInvocation. Each argument goes to the parameter handler at the
 * same position, which writes it into the one context shared by the whole call.
 */
package de.fenrorel.appconfig.proxy.handler;

import com.google.common.base.Preconditions;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;

import java.util.List;

abstract class AbstractAppConfigMethodHandler implements AppConfigMethodHandler {


    private final List<ContextParameterHandler> parameterHandlers;

    public AbstractAppConfigMethodHandler(final List<ContextParameterHandler> parameterHandlers) {
        this.parameterHandlers = Preconditions.checkNotNull(parameterHandlers);
    }

    @Override
    public final Object handleInvocation(final Object[] args, final Configuration config) {
        final ConfigCtx ctx = new ConfigCtx();
        // A null argument array is treated like an empty one, so the context stays empty.
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Handlers are matched by index, so the list needs at least one entry per
                // argument; a shorter list throws IndexOutOfBoundsException.
                parameterHandlers.get(i).handleParameter(args[i], ctx);
            }
        }
        return handleInvocation(ctx, config);
    }
}
