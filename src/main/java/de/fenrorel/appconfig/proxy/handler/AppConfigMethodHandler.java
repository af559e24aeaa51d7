/*
 * Contract for answering one proxied method against a Configuration, from raw arguments or from an
 * already built ConfigCtx.
 */
package de.fenrorel.appconfig.proxy.handler;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;

public interface AppConfigMethodHandler {
    public Object handleInvocation(final Object[] args, final Configuration config);

    public Object handleInvocation(final ConfigCtx ctx, final Configuration config);
}
