/*
 * Works out the default value of a configuration method from its annotations. The constructor
 * registers one handler per supported annotation type. getDefaultValue picks the single registered
 * annotation on the method, asks its handler for a value and checks that value against the return
 * type. The result is a nested Optional: outer absent means no default, outer present with inner
 * absent means null is the default, and a present inner value is the default itself. The handlers
 * either read the annotation value by reflection, map a JSON string through ConfigValueTypeMapper
 * (after turning non-string values into JSON with Gson), resolve an enum constant, or, for
 * @Nullable, yield null.
 */
package de.fenrorel.appconfig.proxy;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import de.fenrorel.appconfig.proxy.annotation.DefaultBooleanValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultByteValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultCharValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultDoubleValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultEnumValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultFloatValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultIntArrayValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultIntegerValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultJsonValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultLongValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultShortValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultStringListValue;
import de.fenrorel.appconfig.proxy.annotation.DefaultStringValue;
import de.fenrorel.appconfig.proxy.domain.AppConfigServiceException;
import de.fenrorel.config.client.typemapper.ConfigValueTypeMapper;
import de.fenrorel.config.domain.ConfigValue;
import de.fenrorel.config.domain.exception.InvalidConfigValueException;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.ClassUtils;

class DefaultValueProvider {
    /**
     * Keyed by the exact annotation type; lookups use annotationType(), so only these types are
     * recognised.
     */
    private final Map<Class<? extends Annotation>, DefaultValueAnnotationHandler> annotationHandlers = Maps.newHashMap();
    
    public DefaultValueProvider() {
        annotationHandlers.put(DefaultBooleanValue.class, new ReflectionAnnotationHandler(DefaultBooleanValue.class));
        annotationHandlers.put(DefaultByteValue.class, new ReflectionAnnotationHandler(DefaultByteValue.class));
        annotationHandlers.put(DefaultCharValue.class, new ReflectionAnnotationHandler(DefaultCharValue.class));
        annotationHandlers.put(DefaultDoubleValue.class, new ReflectionAnnotationHandler(DefaultDoubleValue.class));
        annotationHandlers.put(DefaultFloatValue.class, new ReflectionAnnotationHandler(DefaultFloatValue.class));
        annotationHandlers.put(DefaultIntegerValue.class, new ReflectionAnnotationHandler(DefaultIntegerValue.class));
        annotationHandlers.put(DefaultLongValue.class, new ReflectionAnnotationHandler(DefaultLongValue.class));
        annotationHandlers.put(DefaultShortValue.class, new ReflectionAnnotationHandler(DefaultShortValue.class));
        annotationHandlers.put(DefaultStringValue.class, new ReflectionAnnotationHandler(DefaultStringValue.class));
        annotationHandlers.put(DefaultJsonValue.class, new JsonDefaultValueHandler(DefaultJsonValue.class));
        annotationHandlers.put(DefaultIntArrayValue.class, new JsonTransformingDefaultValueHandler(
                DefaultIntArrayValue.class));
        annotationHandlers.put(DefaultStringListValue.class, new JsonTransformingDefaultValueHandler(
                DefaultStringListValue.class));
        annotationHandlers.put(DefaultEnumValue.class, new EnumDefaultValueHandler());
        // @Nullable is handled like a default annotation whose value is null, so it counts against
        // the one-annotation limit below.
        annotationHandlers.put(Nullable.class, new DefaultValueAnnotationHandler() {
            @Override
            public Optional<Object> getDefaultValue(final Annotation annotation, final Class<?> desiredClass,
                    final Type desiredType) {
                return Optional.absent();
            }
        });
    }

    public Optional<Optional<Object>> getDefaultValue(final Method method, final boolean nullableByDefault) {
        List<Annotation> relevantAnnotations = Lists.newArrayList();
        
        for (Annotation presentAnnotation : method.getAnnotations()) {
            if (annotationHandlers.containsKey(presentAnnotation.annotationType())) {
                relevantAnnotations.add(presentAnnotation);
            }
        }

        if (relevantAnnotations.isEmpty()) {
            if (!method.isAnnotationPresent(Nonnull.class) && nullableByDefault) {
                return Optional.of(Optional.absent());
            }
            return Optional.absent();
        } else if (relevantAnnotations.size() > 1) {
            throw new AppConfigServiceException(
                    "The method "
                            + method.getName()
                            + " may only have one DefaultValue annotation or the Nullable annotation! Found annotations: "
                            + relevantAnnotations);
        }

        Annotation relevantAnnotation = relevantAnnotations.get(0);
        // fromNullable guards against a handler returning null; the handlers in this class return
        // an Optional or throw, so the outer Optional is present here.
        Optional<Optional<Object>> defaultValue = Optional.fromNullable(
                annotationHandlers.get(relevantAnnotation.annotationType()).getDefaultValue(relevantAnnotation,
                        method.getReturnType(), method.getGenericReturnType()));
        if (defaultValue.isPresent()) {
            if (defaultValue.get().isPresent()) {
                // Autoboxing is enabled, so an Integer value passes for an int return type; a
                // @DefaultStringValue on a method returning int fails because String is not
                // assignable to int.
                if (!ClassUtils.isAssignable(defaultValue.get().get().getClass(), method.getReturnType(), true)) {
                    throw new AppConfigServiceException("The annotation "
                            + relevantAnnotation.annotationType().getSimpleName()
                            + " can not be used for the return type " + method.getReturnType().getSimpleName()
                            + ". Offending method: " + method.getName());
                }
            } else if (method.getReturnType().isPrimitive()) {
                throw new AppConfigServiceException(
                        "The @Nullable annotation can not be used on methods with a primitive return value. "
                                + "Offending method: " + method.getName());
            }
        }

        return defaultValue;
    }
    
    private static interface DefaultValueAnnotationHandler {
        @Nonnull Optional<Object> getDefaultValue(Annotation annotation, Class<?> desiredClass, Type desiredType);
    }
    
    private static class EnumDefaultValueHandler implements DefaultValueAnnotationHandler {
        @Override
        public Optional<Object> getDefaultValue(final Annotation annotation, final Class<?> desiredClass,
                final Type desiredType) {
            // Matches on toString rather than name(), so an enum that overrides toString is
            // matched by that text.
            String enumValue = ((DefaultEnumValue) annotation).value();
            // getEnumConstants returns null when the return type is not an enum.
            Object[] enumOptions = desiredClass.getEnumConstants();
            if (enumOptions == null) {
                throw new AppConfigServiceException("DefaultEnumValue annotation can not be used on method with "
                        + "return type " + desiredType + ", because it is no enum");
            }

            for (Object enumOption : enumOptions) {
                if (enumOption.toString().equals(enumValue)) {
                    return Optional.of(enumOption);
                }
            }

            throw new AppConfigServiceException("Invalid value for DefaultEnumValue annotation: The type "
                    + desiredType + " has no enum constant with name " + enumValue);

        }
    }

    /**
     * a simple default value that is stored as annotation value. However, only
     * values of the following types are allowed: byte, short, int, long, float, double,
     * boolean, char, String
     */
    private static class ReflectionAnnotationHandler implements DefaultValueAnnotationHandler {
        private static final String ANNOTATION_VALUE_METHOD_NAME = "value";

        private final Method valueMethod;

        public ReflectionAnnotationHandler(final Class<? extends Annotation> annotationType) {
            Method valueMethod;
            try {
                // The value() accessor is resolved once at construction, so a registered
                // annotation without it fails as soon as the provider is built.
                valueMethod = annotationType.getMethod(ANNOTATION_VALUE_METHOD_NAME);
            } catch (NoSuchMethodException | SecurityException e) {
                throw new AppConfigServiceException("There is a bug in " + DefaultValueProvider.class.getName()
                        + ": The annotation " + annotationType.getSimpleName() + " has no method called "
                        + ANNOTATION_VALUE_METHOD_NAME, e);
            }
            
            this.valueMethod = valueMethod;
        }
        
        protected final Object getAnnotationValue(final Annotation annotation) {
            try {
                // Invoking the accessor on an annotation returns primitives boxed, e.g. an Integer
                // for an int value.
                return this.valueMethod.invoke(annotation);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                // this is definitely a bug in this class
                throw new AppConfigServiceException("There is a bug in " + DefaultValueProvider.class.getName()
                        + ": Could not retrieve the value of the annotation", e);
            }
        }

        @Override
        public Optional<Object> getDefaultValue(final Annotation annotation, final Class<?> desiredClass,
                final Type desiredType) {
            // The raw annotation value is returned unconverted; the assignability check in
            // getDefaultValue rejects a mismatching return type.
            return Optional.of(getAnnotationValue(annotation));
        }

    }

    /**
     * a default value that will be parsed as JSON and can be converted to every type that
     * can be converted from a JSON value through the
     * {@link ConfigValueTypeMapper}
     */
    private static class JsonDefaultValueHandler extends ReflectionAnnotationHandler {
        /**
         * Static and shared by every JSON handler instance.
         */
        private static final ConfigValueTypeMapper typeMapper = new ConfigValueTypeMapper();

        public JsonDefaultValueHandler(final Class<? extends Annotation> annotationType) {
            super(annotationType);
        }
        
        /**
         * The only hook subclasses change; getDefaultValue is final, so the mapping and null check
         * stay the same for all JSON-based handlers.
         */
        protected String getJsonValue(final Annotation annotation) {
            return (String) getAnnotationValue(annotation);
        }

        @Override
        public final Optional<Object> getDefaultValue(final Annotation annotation, final Class<?> desiredClass,
                final Type desiredType) {
            // The default text is wrapped in a ConfigValue so it goes through the same mapper as
            // stored values, with the generic return type, so a type such as List<String> is
            // mapped element by element.
            ConfigValue value = new ConfigValue();
            value.setValue(getJsonValue(annotation));
            
            Object result;
            try {
                result = typeMapper.map(value, desiredType);
            } catch (InvalidConfigValueException ex) {
                throw new AppConfigServiceException(
                        "Invalid value for DefaultJsonValue annotation. Offending value: " + value.getValue(),
                        ex);
            }

            // A null default only comes from @Nullable; a JSON default that maps to null is
            // rejected.
            if (result == null) {
                throw new AppConfigServiceException(
                        "Value of DefaultJsonValue could not be converted to a non-null value of "
                                + "type " + desiredType + ". Offending value: " + value.getValue());
            }

            return Optional.of(result);
        }

    }

    /**
     * Similar to {@link JsonDefaultValueHandler}, but for non-JSON annotation values - the annotation value will be
     * transformed to JSON first using GSON.
     */
    private static class JsonTransformingDefaultValueHandler extends JsonDefaultValueHandler {
        private static final Gson gson = new Gson();
        
        public JsonTransformingDefaultValueHandler(final Class<? extends Annotation> annotationType) {
            super(annotationType);
        }
        
        @Override
        protected String getJsonValue(final Annotation annotation) {
            // The annotation value is serialised first, e.g. an int array {1, 2, 3} becomes the
            // text [1,2,3], then mapped like a JSON default.
            return gson.toJson(getAnnotationValue(annotation));
        }
    }

}
