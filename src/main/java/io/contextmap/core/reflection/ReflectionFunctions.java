/*
 * Finds annotations on classes, methods, fields and method parameters by comparing the fully
 * qualified annotation type name. It also reads a single annotation attribute by name through
 * reflection. Because matching compares getName() strings, callers can look for an annotation
 * without referring to its class.
 */
package io.contextmap.core.reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ReflectionFunctions {
    /**
     * Returns the first match in getAnnotations order, or an empty Optional when nothing matches.
     * For classes, getAnnotations also includes inherited annotations.
     */
    public static Optional<Annotation> getAnnotation(Class<?> type, String annotationFullyQualifiedName) {
        return Arrays.stream(type.getAnnotations())
                .filter(a -> a.annotationType()
                        .getName()
                        .equals(annotationFullyQualifiedName))
                .findFirst();
    }

    public static Optional<Annotation> getAnnotation(Method method, String annotationFullyQualifiedName) {
        return Arrays.stream(method.getAnnotations())
                .filter(a -> a.annotationType()
                        .getName()
                        .equals(annotationFullyQualifiedName))
                .findFirst();
    }

    public static Optional<Annotation> getAnnotation(Field field, String annotationFullyQualifiedName) {
        return Arrays.stream(field.getAnnotations())
                .filter(a -> a.annotationType()
                        .getName()
                        .equals(annotationFullyQualifiedName))
                .findFirst();
    }

    /**
     * Returns a map of (parameter, annotation) for which an annotation exists
     */
    public static Map<Parameter, Annotation> getArgumentsWithAnnotation(Method method, String annotationFullyQualifiedName) {
        // Both arrays are indexed by parameter position, so index i pairs each parameter with its
        // own annotations.
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        Parameter[] parameters = method.getParameters();

        Map<Parameter, Annotation> parametersWithAnnotation = new HashMap<>();
        for (int i = 0; i < parameters.length; i++) {
            // The copy is needed because the lambda below may only capture an effectively final
            // variable.
            int index = i;
            Arrays.stream(parameterAnnotations[i])
                    .filter(a -> a.annotationType()
                            .getName()
                            .equals(annotationFullyQualifiedName))
                    .findFirst()
                    .ifPresent(annotation -> parametersWithAnnotation.put(parameters[index], annotation));
        }
        // Parameters without the annotation are absent, so a method with no matching parameters
        // gives an empty map.
        return parametersWithAnnotation;
    }

    public static Optional<Object> getAnnotationFieldValue(Annotation annotation, String fieldName) {
        // Annotation attributes are the declared methods of the annotation type. Invoking one
        // returns its value, or the attribute's default when it was not set.
        Method[] methods = annotation.annotationType().getDeclaredMethods();

        return Arrays.stream(methods)
                .filter(f -> fieldName.equals(f.getName()))
                .findFirst()
                .map(f -> {
                    try {
                        return f.invoke(annotation);
                    } catch (Exception e) {
                        // Optional.map turns this null into an empty Optional, so a failed
                        // invocation looks the same as a missing attribute.
                        return null;
                    }
                });
    }
}
