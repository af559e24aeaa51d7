/*
 * Builds runtime implementations of configuration service interfaces from their annotations.
 * createAppConfigService requires @AppConfigService on the interface, then asks getMethodHandler
 * for one handler per public method: an entity handler for @Entity, a list-of-entities handler for
 * @EntityCollection, and otherwise a default handler that reads a key made of namespace and method
 * name. The method-to-handler map and the Configuration go into an
 * AppConfigServiceInvocationHandler behind a Guava proxy. Definition errors in any method are
 * thrown from createAppConfigService. The two provider fields are shared by every service this
 * factory instance builds.
 */
package de.fenrorel.appconfig.proxy;

import com.google.common.collect.Maps;
import com.google.common.reflect.Reflection;

import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.annotation.AppConfigMethod;
import de.fenrorel.appconfig.proxy.annotation.AppConfigService;
import de.fenrorel.appconfig.proxy.annotation.Entity;
import de.fenrorel.appconfig.proxy.annotation.EntityCollection;
import de.fenrorel.appconfig.proxy.domain.AppConfigServiceException;
import de.fenrorel.appconfig.proxy.domain.EntityConfigurationException;
import de.fenrorel.appconfig.proxy.handler.AppConfigMethodHandler;
import de.fenrorel.appconfig.proxy.handler.AppConfigServiceInvocationHandler;
import de.fenrorel.appconfig.proxy.handler.ContextParameterHandler;
import de.fenrorel.appconfig.proxy.handler.DefaultAppConfigMethodHandler;
import de.fenrorel.appconfig.proxy.handler.EntityAppConfigMethodHandler;
import de.fenrorel.appconfig.proxy.handler.EntityCollectionAppConfigMethodHandler;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AppConfigServiceFactory {

    private static final String GETTER_PREFIX = "get";

    private static final String NAMESPACE_SEPARATOR = ".";

    /**
     * Built once per factory, so its annotation handler table is reused for every method of every
     * service created here.
     */
    private final DefaultValueProvider defaultValueProvider = new DefaultValueProvider();

    private final ParameterMappingProvider parameterMappingProvider = new ParameterMappingProvider();

    /**
     * Creates an {@link AppConfigService}
     *
     * @param appConfigServiceInterface
     *         the interface from which an {@link AppConfigService} should be
     *         created
     * @param config
     *         the low-level {@link Configuration} object used to retrieve
     *         configuration values
     *
     * @return an object of the given type, that reads values from the given
     * {@link Configuration} instance, according to the specification given by
     * the given interface
     *
     * @throws AppConfigServiceException
     *         when the given interface is no valid service interface
     */
    public <T> T createAppConfigService(final Class<T> appConfigServiceInterface, final Configuration config) {
        AppConfigService serviceAnnotation = appConfigServiceInterface.getAnnotation(AppConfigService.class);

        if (serviceAnnotation == null) {
            throw new AppConfigServiceException("The interface " + appConfigServiceInterface.getSimpleName()
                    + " has no AppConfigService annotation");
        }

        // Sized to the method count up front so filling it for large interfaces does not trigger
        // rehashing.
        Map<Method, AppConfigMethodHandler> methodImplementations =
                Maps.<Method, AppConfigMethodHandler>newHashMapWithExpectedSize(
                appConfigServiceInterface.getMethods().length);

        // getMethods on an interface also returns methods inherited from superinterfaces, so those
        // need valid definitions too; one bad method aborts creation of the whole service.
        for (Method method : appConfigServiceInterface.getMethods()) {
            try {
                methodImplementations.put(method, getMethodHandler(serviceAnnotation.namespace(), method,
                        config));
            } catch (AppConfigServiceException ex) {
                // Re-wrapped to add the method and interface name to the message, keeping the
                // original exception as the cause.
                throw new AppConfigServiceException("Method " + method.getName() + " of interface "
                        + appConfigServiceInterface.getSimpleName() + " has invalid definition. Details: "
                        + ex.getMessage(), ex);
            }
        }

        // Guava's newProxy accepts only interfaces; the proxy routes every call through the
        // invocation handler and the prebuilt map.
        return Reflection
                .<T>newProxy(appConfigServiceInterface, new AppConfigServiceInvocationHandler(config,
                        methodImplementations));
    }

    private AppConfigMethodHandler getMethodHandler(final String serviceNamespace, final Method method,
            final Configuration config) {
        // Parameter mapping is built before the kind checks, so invalid parameter annotations fail
        // for entity, collection and plain methods alike.
        List<ContextParameterHandler> parameterHandlers = parameterMappingProvider.getParameterMapping(method
                .getParameterAnnotations(), method.getParameterTypes());

        // The checks run in a fixed order: @Entity wins over @EntityCollection, and either one
        // wins over the plain key lookup.
        if (method.getAnnotation(Entity.class) != null) {
            try {
                return new EntityAppConfigMethodHandler<>(parameterHandlers, EntityFactory
                        .forInterface(method.getReturnType(), config));
            } catch (EntityConfigurationException ex) {
                throw new AppConfigServiceException(
                        "Exception while creating entity factory for @Entity method " + method.getName()
                                + ". Probably " + method.getReturnType() + " is no valid entity interface", ex);
            }
        }

        if (method.getAnnotation(EntityCollection.class) != null) {
            Class<?> entityType = null;

            // Only the exact type List with a type argument qualifies; a raw List or a subtype
            // such as ArrayList leaves entityType null.
            if (method.getReturnType().equals(List.class)
                    && method.getGenericReturnType() instanceof ParameterizedType) {
                Type childType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];

                // Rejects a nested generic such as List<Map<K, V>> or a type variable, because the
                // argument is then not a plain Class.
                if (childType instanceof Class) {
                    entityType = (Class) childType;
                }
            }

            if (entityType == null) {
                throw new AppConfigServiceException("Method " + method.getName() + " has @EntityCollection "
                        + "annotation, but return type is not List<T>. Note that T may not be generic.");
            }

            ConfigCtxType identifyingContext;

            try {
                // Reads which context annotation, such as @ShopId, marks how entries of the
                // collection are told apart; a method with none yields null.
                identifyingContext = ConfigCtxType.fromAnnotations(method.getAnnotations());
            } catch (Exception ex) {
                //TODO rethrown the exception as cause
                throw new AppConfigServiceException("The method " + method.getName()
                        + " has more than one context annotation.");
            }

            try {
                // With no context annotation the collection is keyed by CUSTOM_CONTEXT.
                return new EntityCollectionAppConfigMethodHandler<>(parameterHandlers, EntityFactory
                        .forInterface(entityType, config), identifyingContext != null ? identifyingContext :
                        ConfigCtxType.CUSTOM_CONTEXT);
            } catch (EntityConfigurationException ex) {
                throw new AppConfigServiceException("Exception while creating entity factory for @EntityCollection"
                        + " method " + method.getName() + ". Probably " + entityType
                        + " is no valid entity interface", ex);
            }
        }

        AppConfigMethod methodAnnotation = method.getAnnotation(AppConfigMethod.class);
        String key = getKeyName(serviceNamespace, methodAnnotation, method);
        // Passes false for nullableByDefault, so a method without any default or @Nullable
        // annotation gets no default at all.
        return new DefaultAppConfigMethodHandler(key, method.getGenericReturnType(), defaultValueProvider
                .getDefaultValue(method, false), parameterHandlers);
    }

    private String getKeyName(final String serviceNamespace, final AppConfigMethod annotation, final Method method) {
        String namespace = (annotation != null && !AppConfigMethod.INHERIT_FROM_SERVICE.equals(annotation.namespace()))
                ? annotation.namespace() : serviceNamespace;

        if (annotation == null || AppConfigMethod.FROM_METHOD_NAME.equals(annotation.keyName())) {
            return concatKeyName(namespace, getKeyName(method));
        }

        return concatKeyName(namespace, annotation.keyName());
    }

    /**
     * Returns the key name for a method. The key name is the method name,
     * unless the method starts with "get" ("getFooBar" becomes "fooBar").
     *
     * @param method
     *         the method to get the key name for
     *
     * @return the key name for the method
     */
    static String getKeyName(final Method method) {
        // Any name starting with "get" is stripped, even when a lowercase letter follows, e.g.
        // "getaway" becomes "away". The length check keeps a method named exactly "get" unchanged
        // instead of indexing past the end.
        if (method.getName().startsWith(GETTER_PREFIX)
                && method.getName().length() > GETTER_PREFIX.length()) {
            return Character.toLowerCase(method.getName().charAt(GETTER_PREFIX.length()))
                    + method.getName().substring(GETTER_PREFIX.length() + 1);
        }

        return method.getName();
    }

    static String concatKeyName(final String namespace, final String keyName) {
        // A null or empty namespace yields the bare key, with no leading separator.
        if (StringUtils.isEmpty(namespace)) {
            return keyName;
        }

        return namespace + NAMESPACE_SEPARATOR + keyName;
    }

}
