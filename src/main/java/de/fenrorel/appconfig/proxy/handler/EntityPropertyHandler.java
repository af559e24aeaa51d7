/*
 * Resolves one property of a configuration entity. It tries the configuration key first, then the
 * value of the associated context type, then the default. It throws EntityConfigurationException
 * when the result is still null and null is not allowed.
 */
package de.fenrorel.appconfig.proxy.handler;

import com.google.common.base.Optional;
import com.google.gson.Gson;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.ConfigCtxType;
import de.fenrorel.appconfig.proxy.domain.EntityConfigurationException;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.lang.ClassUtils;

public class EntityPropertyHandler extends DefaultAppConfigMethodHandler {

    private final Optional<ConfigCtxType> associatedContext;
    private final Class<?> returnTypeClass;

    public EntityPropertyHandler(final String key, final Type returnType, final Class<?> returnTypeClass, final Optional<Optional<Object>> defaultValue, final List<ContextParameterHandler> parameterHandlers, final Optional<ConfigCtxType> associatedContext) {
        super(key, returnType, defaultValue, parameterHandlers);
        this.associatedContext = associatedContext;
        this.returnTypeClass = returnTypeClass;
    }

    @Override
    public Object handleInvocation(final ConfigCtx ctx, final Configuration config) {
        Object value = config.getConfig(key, ctx, returnType);
        if (value == null && associatedContext.isPresent()) {
            value = associatedContext.get().getValue(ctx);
            if (value != null) {
                // Assignability allows autoboxing, so for example an Integer value satisfies an
                // int return type.
                if (!ClassUtils.isAssignable(value.getClass(), returnTypeClass, true)) {
                    if (!value.getClass().equals(String.class)) {
                        throw new EntityConfigurationException("Can not assign " + value.getClass() + " to "
                                + returnTypeClass + ". Probably the return type of the entity property " + key + " is wrong");
                    } else {
                        // A String that does not fit the return type is parsed as JSON into the
                        // generic return type; for example, the string [1,2] becomes a
                        // List<Integer>.
                        value = new Gson().fromJson(value.toString(), returnType);
                    }
                }
            }
        }

        if (value == null && defaultValue.isPresent()) {
            value = defaultValue.get().orNull();
        }

        // A primitive return type can never be null, so an empty default counts as missing; for
        // example, an int property whose default is present but empty still throws.
        if (value == null && (!defaultValue.isPresent() || returnTypeClass.isPrimitive())) {
            throw new EntityConfigurationException("The entity property " + key + " is not nullable, but no value "
                    + "could be found. Tried with context " + ctx);
        } else {
            return value;
        }
    }

    /**
     * Exposes the configuration key inherited from the parent handler.
     */
    public String getKey() {
        return key;
    }
}
