/*
 * Maps the parameters of a method to context parameter handlers, one per parameter and in the same
 * order. A parameter is matched first by a context annotation, where that context's allowed types
 * are checked, and otherwise by its exact type. Two parameters that resolve to the same context
 * are rejected. Parameters without @Nullable are then wrapped, so a null argument fails at call
 * time instead of reaching the context.
 */
package de.fenrorel.appconfig.proxy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.proxy.domain.AppConfigServiceException;
import de.fenrorel.appconfig.proxy.handler.ContextParameterHandler;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

class ParameterMappingProvider {

    /**
     * Filled from every ConfigCtxType in the constructor. The enum constants themselves act as the
     * handlers.
     */
    private final Map<Class<? extends Annotation>, ContextParameterHandler> annotationHandlers =
        Maps.newHashMap();
    /**
     * Only contexts that declare allowed types appear here. An annotation absent from this map
     * accepts any parameter type.
     */
    private final Map<Class<? extends Annotation>, Set<Class<?>>> allowedTypes = Maps.newHashMap();
    /**
     * Lookup is by exact class, so a subtype of an identifying type does not match.
     */
    private final Map<Class<?>, ContextParameterHandler> typeHandlers = Maps.newHashMap();

    public ParameterMappingProvider() {
        for (ConfigCtxType context : ConfigCtxType.values()) {
            // If two constants shared an annotation or an identifying type, the later constant
            // would replace the earlier one.
            annotationHandlers.put(context.annotation, context);
            if (context.allowedTypes != null) {
                allowedTypes.put(context.annotation, Sets.<Class<?>>newHashSet(context.allowedTypes));
            }
            if (context.identifyingType != null) {
                typeHandlers.put(context.identifyingType, context);
            }
        }
    }

    public List<ContextParameterHandler> getParameterMapping(Annotation[][] parameterAnnotations,
                                                             Class<?>[] parameterTypes) {
        List<ContextParameterHandler> handlers = Lists.newArrayListWithCapacity(parameterAnnotations.length);
        // Nullability is tracked per position so that wrapping happens only after the duplicate
        // check. That check compares unwrapped handlers, and the wrapper does not override equals.
        boolean[] isNullable = new boolean[parameterAnnotations.length];


        // Expects parameterTypes to have at least as many entries as parameterAnnotations.
        for (int i = 0; i < parameterAnnotations.length; i++) {
            // Find the handler for the parameter, then search its annotations for a @Nullable annotation
            ContextParameterHandler handler = getParameterHandler(parameterAnnotations[i], parameterTypes[i]);

            // For example, two parameters annotated for the same context resolve to the same enum
            // constant and fail here.
            if (handlers.contains(handler)) {
                throw new AppConfigServiceException("The parameter with type " + parameterTypes[i] + " and annotations " +
                    Arrays.toString(parameterAnnotations[i]) + " maps to the same context as a previously defined parameter. " +
                    "Only one parameter per context is allowed.");
            }

            handlers.add(handler);
            for (Annotation annotation : parameterAnnotations[i]) {
                // Only javax.annotation.Nullable counts, matched by exact annotation type.
                if (Nullable.class.equals(annotation.annotationType())) {
                    isNullable[i] = true;
                    break;
                }
            }
        }

        // If no @Nullable annotation was found, wrap parameter into a NonNullContextParameterHandler, that will reject null
        // values
        for (int i = 0; i < isNullable.length; i++) {
            if (!isNullable[i]) {
                // Wrapping keeps positions, so handler i still belongs to argument i.
                handlers.set(i, new NonNullContextParameterHandler(handlers.get(i)));
            }
        }

        return handlers;
    }

    /**
     * Resolves one parameter: an annotation match first, then an exact-type match, and otherwise
     * an exception listing both options.
     */
    private ContextParameterHandler getParameterHandler(Annotation[] parameterAnnotations, Class<?> parameterType) {
        ContextParameterHandler handler = null;

        for (Annotation annotation : parameterAnnotations) {
            // Annotations without a context mapping, such as @Nullable, are ignored here.
            if (annotationHandlers.get(annotation.annotationType()) != null) {
                if (handler != null) {
                    throw new AppConfigServiceException("Parameter has more than one mapping annotation: " +
                        Arrays.toString(parameterAnnotations));
                }

                handler = annotationHandlers.get(annotation.annotationType());
                if (allowedTypes.containsKey(annotation.annotationType())) {
                    // Types are compared by exact class. For example, an int parameter does not
                    // match an allowed Integer.
                    if (!allowedTypes.get(annotation.annotationType()).contains(parameterType)) {
                        throw new AppConfigServiceException("Type " + parameterType + " is not allowed for parameter annotation "
                            + annotation);
                    }
                }
            }
        }

        if (handler != null) {
            return handler;
        }

        // Reached only when no mapping annotation exists, so an annotated parameter never falls
        // back to its type.
        if (typeHandlers.get(parameterType) != null) {
            return typeHandlers.get(parameterType);
        }

        throw new AppConfigServiceException("Parameter with type " + parameterType +
            " could not be mapped to a context. Parameters need one of the annotations " + annotationHandlers.keySet()
            + " or one of the ty\u00fces " + typeHandlers.keySet());
    }

    /**
     * Context Parameter Handler that wraps other handler and ensures that parameters are not null
     */
    private static class NonNullContextParameterHandler implements ContextParameterHandler {

        private final ContextParameterHandler wrappedHandler;

        public NonNullContextParameterHandler(ContextParameterHandler wrappedHandler) {
            this.wrappedHandler = wrappedHandler;
        }

        @Override
        public void handleParameter(Object parameter, ConfigCtx resultContext) {
            // Null is rejected before the wrapped handler runs, so that handler never sees null.
            if (parameter == null) {
                throw new AppConfigServiceException("Context parameter was null, but the method definiton of the " +
                    "AppConfigService has no @Nullable annotation for this parameter");
            }
            wrappedHandler.handleParameter(parameter, resultContext);
        }
    }
}
