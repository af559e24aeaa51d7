/*
 * Callback that copies one method argument into a ConfigCtx.
 */
package de.fenrorel.appconfig.proxy.handler;

import de.fenrorel.appconfig.ConfigCtx;

public interface ContextParameterHandler {
    public void handleParameter(final Object value, final ConfigCtx ctx);
}
