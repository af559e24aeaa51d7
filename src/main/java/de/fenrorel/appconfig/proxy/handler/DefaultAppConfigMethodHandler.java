/*
 * Answers a proxied method by looking up one configuration key, with the context built from the
 * arguments, converted to a fixed return type. When nothing is found, it falls back to a default
 * or fails.
 */
package de.fenrorel.appconfig.proxy.handler;

import com.google.common.base.Optional;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.domain.AppConfigServiceException;

import java.lang.reflect.Type;
import java.util.List;

public class DefaultAppConfigMethodHandler extends AbstractAppConfigMethodHandler {

    protected final String key;
    protected final Type returnType;
    /**
     * Outer absent means no default is allowed, so a missing value throws. Present with an absent
     * inner value means the method may return null. Present with an inner value means that value
     * is returned.
     */
    protected final Optional<Optional<Object>> defaultValue;

    public DefaultAppConfigMethodHandler(final String key, final Type returnType, final Optional<Optional<Object>> defaultValue, final List<ContextParameterHandler> parameterHandlers) {
        super(parameterHandlers);
        this.key = key;
        this.returnType = returnType;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object handleInvocation(final ConfigCtx ctx, final Configuration config) {
        final Object result = config.getConfig(key, ctx, returnType);
        // Only null counts as missing; any non-null result is returned as is.
        if (result == null) {
            if (defaultValue.isPresent()) {
                return defaultValue.get().orNull();
            } else {
                throw new AppConfigServiceException("The invoked AppConfigService method "
                        + " found no matching configuration for the key '" + key + "' and has neither a default value "
                        + "annotation nor the @Nullable annotation. Invoked with: " + ctx);
            }
        } else {
            return result;
        }
    }

}
