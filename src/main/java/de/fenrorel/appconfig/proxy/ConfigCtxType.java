/*
 * Enumerates the context dimensions that qualify a configuration lookup and links each one to its
 * parameter annotation and to the ConfigCtx accessors. handleParameter copies a method argument
 * into a ConfigCtx being built, and getValue reads the same dimension back out. Each constant also
 * records the name of an entity accessor, an optional identifying type and the parameter types it
 * accepts. fromAnnotations finds the constant for a method's annotations, and fromMethodName finds
 * it for an accessor name.
 */
package de.fenrorel.appconfig.proxy;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.proxy.annotation.AppDomainId;
import de.fenrorel.appconfig.proxy.annotation.CountryCode;
import de.fenrorel.appconfig.proxy.annotation.CustomContext;
import de.fenrorel.appconfig.proxy.annotation.ShopId;
import de.fenrorel.appconfig.proxy.handler.ContextParameterHandler;
import de.fenrorel.domain.ShopFrontendType;
import de.fenrorel.domain.globalization.ISOCountryCode;

import java.lang.annotation.Annotation;
import java.util.Locale;

import javax.annotation.Nullable;

public enum ConfigCtxType implements ContextParameterHandler {

    /**
     * Accepts int and Integer parameters; reflection passes a primitive int argument boxed, so the
     * Integer cast covers both, and a null Integer sets null.
     */
    APP_DOMAIN_ID(AppDomainId.class, "getAppDomainId", null, int.class, Integer.class) {
        @Override
        public Object getValue(final ConfigCtx ctx) {
            return ctx.getAppDomainId();
        }

        @Override
        public void handleParameter(final Object parameter, final ConfigCtx resultContext) {
            resultContext.setAppDomainId((Integer) parameter);
        }

    },
    SHOP_ID(ShopId.class, "getShopId", null, int.class, Integer.class) {
        @Override
        public Object getValue(final ConfigCtx ctx) {
            return ctx.getShopId();
        }

        @Override
        public void handleParameter(final Object parameter, final ConfigCtx resultContext) {
            resultContext.setShopId((Integer) parameter);
        }

    },
    /**
     * Here the identifying type and the only allowed type are both ISOCountryCode, unlike the
     * numeric ids, which have no identifying type.
     */
    COUNTRY_CODE(CountryCode.class, "getCountryCode", ISOCountryCode.class, ISOCountryCode.class) {
        @Override
        public Object getValue(final ConfigCtx ctx) {
            return ctx.getCountryCode();
        }

        @Override
        public void handleParameter(final Object parameter, final ConfigCtx resultContext) {
            resultContext.setCountryCode((ISOCountryCode) parameter);
        }

    },
    LOCALE(de.fenrorel.appconfig.proxy.annotation.Locale.class, "getLocale", java.util.Locale.class,
            java.util.Locale.class) {
        @Override
        public Object getValue(final ConfigCtx ctx) {
            return ctx.getLocale();
        }

        @Override
        public void handleParameter(final Object parameter, final ConfigCtx resultContext) {
            resultContext.setLocale((java.util.Locale) parameter);
        }

    },
    SHOP_FRONTEND_TYPE(de.fenrorel.appconfig.proxy.annotation.ShopFrontendType.class, "getShopFrontendType",
            de.fenrorel.domain.ShopFrontendType.class, de.fenrorel.domain.ShopFrontendType.class) {
        @Override
        public Object getValue(final ConfigCtx ctx) {
            return ctx.getShopFrontendType();
        }

        @Override
        public void handleParameter(final Object parameter, final ConfigCtx resultContext) {
            resultContext.setShopFrontendType((de.fenrorel.domain.ShopFrontendType) parameter);
        }

    },
    /**
     * No allowed types are passed, so allowedTypes ends up null; any argument is stored through
     * its toString, and null stays null.
     */
    CUSTOM_CONTEXT(CustomContext.class, "getId", null) {
        @Override
        public Object getValue(final ConfigCtx ctx) {
            return ctx.getCustomContext();
        }

        @Override
        public void handleParameter(final Object parameter, final ConfigCtx resultContext) {
            resultContext.setCustomContext(
                    parameter == null ? null : parameter.toString());
        }

    };

    /**
     * Package-private so code elsewhere in this package can read which annotation, accessor and
     * types belong to each constant.
     */
    final Class<? extends Annotation> annotation;
    final String magicEntityMethod;
    @Nullable
    final Class<?> identifyingType;
    @Nullable
    final Class<?>[] allowedTypes;

    ConfigCtxType(final Class<? extends Annotation> annotation,
            final String magicEntityMethod,
            final Class<?> identifyingType,
            final Class<?>... allowedTypes) {
        this.annotation = annotation;
        this.magicEntityMethod = magicEntityMethod;
        this.identifyingType = identifyingType;
        // Empty varargs are stored as null rather than an empty array, which only CUSTOM_CONTEXT
        // triggers.
        this.allowedTypes = allowedTypes.length == 0 ? null : allowedTypes;
    }

    public abstract Object getValue(ConfigCtx ctx);

    /**
     * Returns the {@link ConfigCtxType} associated with the given annotations, or null if there is none.
     * Throws if the annotations associate with more than one {@link ConfigCtxType}.
     */
    static ConfigCtxType fromAnnotations(Annotation[] annotations) throws Exception {
        // Each annotation is compared with every constant; unrelated annotations are ignored, and
        // an empty array returns null. Example: @ShopId plus @CountryCode on one method throws,
        // naming both annotations.
        ConfigCtxType result = null;

        for (Annotation annotation : annotations) {
            for (ConfigCtxType context : values()) {
                if (context.annotation.equals(annotation.annotationType())) {
                    if (result != null) {
                        throw new Exception("There is more than one annotation that is associated with a "
                                + "ConfigCtxType present: " + result.annotation + ", " + context.annotation);
                    } else {
                        result = context;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Example: "getShopId" gives SHOP_ID and "getId" gives CUSTOM_CONTEXT; the names are all
     * distinct, so at most one constant matches, and an unknown name returns null.
     */
    static ConfigCtxType fromMethodName(String methodName) {
        for (ConfigCtxType context : values()) {
            if (context.magicEntityMethod.equals(methodName)) {
                return context;
            }
        }

        return null;
    }
}
