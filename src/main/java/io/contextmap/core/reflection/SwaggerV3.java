/*
 * Does the same job as the Swagger 2 enricher but uses the OpenAPI 3 Schema annotation for both
 * classes and properties. Each source fills the description from "description", falls back to
 * "title" while the node still has no description, and then sets the example. Both methods return
 * true whenever a Schema annotation is found, whether or not it had non-empty values.
 */
package io.contextmap.core.reflection;

import io.contextmap.model.json.ScannedJsonNode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class SwaggerV3 {
    private final ObjectToJsonConverter.ObjectToJsonReflection reflectionService;

    public SwaggerV3(ObjectToJsonConverter.ObjectToJsonReflection reflectionService) {
        this.reflectionService = reflectionService;
    }

    public boolean enrichWithSchemaAnnotationIfAvailable(Class<?> type, ScannedJsonNode propertyJsonNode) {
        String annotationFQN = "io.swagger.v3.oas.annotations.media.Schema";
        Optional<Annotation> annotation = reflectionService.getAnnotation(type, annotationFQN);
        if (annotation.isPresent()) {
            reflectionService.getAnnotationFieldValue(annotation.get(), "description")
                    .filter(str -> !((String) str).isEmpty())
                    .ifPresent(description -> propertyJsonNode.setDescription((String) description));
            // This tests the node itself, not the attribute, so a description already set before
            // the call also stops "title" from being used.
            if (propertyJsonNode.getDescription() == null || propertyJsonNode.getDescription().isEmpty()) {
                reflectionService.getAnnotationFieldValue(annotation.get(), "title")
                        .filter(str -> !((String) str).isEmpty())
                        .ifPresent(description -> propertyJsonNode.setDescription((String) description));
            }
            // The example is applied regardless of which description source was used. An empty
            // example leaves the node's example unchanged.
            reflectionService.getAnnotationFieldValue(annotation.get(), "example")
                    .filter(str -> !((String) str).isEmpty())
                    .ifPresent(example -> propertyJsonNode.setExample((String) example));
            return true;
        }
        return false;
    }

    /**
     * This overload takes a Property. The accessor chosen by methodToCheck is checked before the
     * field, and an annotation on the method ends the search even if all its values are empty.
     */
    public boolean enrichWithSchemaAnnotationIfAvailable(Property property, Function<Property, Method> methodToCheck, ScannedJsonNode propertyJsonNode) {
        String annotationFQN = "io.swagger.v3.oas.annotations.media.Schema";
        Method method = methodToCheck.apply(property);
        Consumer<Annotation> enricher = ann -> {
            reflectionService.getAnnotationFieldValue(ann, "description")
                    .filter(str -> !((String) str).isEmpty())
                    .ifPresent(description -> propertyJsonNode.setDescription((String) description));
            // This is the same title fallback as at class level, judged on the node's description
            // after the "description" attribute was tried.
            if (propertyJsonNode.getDescription() == null || propertyJsonNode.getDescription().isEmpty()) {
                reflectionService.getAnnotationFieldValue(ann, "title")
                        .filter(str -> !((String) str).isEmpty())
                        .ifPresent(description -> propertyJsonNode.setDescription((String) description));
            }
            reflectionService.getAnnotationFieldValue(ann, "example")
                    .filter(str -> !((String) str).isEmpty())
                    .ifPresent(example -> propertyJsonNode.setExample((String) example));
        };

        // A null method, for example a property without the chosen accessor, skips straight to the
        // field check.
        if (method != null) {
            Optional<Annotation> annotation = reflectionService.getAnnotation(method, annotationFQN);
            if (annotation.isPresent()) {
                enricher.accept(annotation.get());
                return true;
            }
        }

        // The field is used only when there is no method or the method carries no Schema
        // annotation.
        if (property.getField() != null) {
            Optional<Annotation> annotation = reflectionService.getAnnotation(property.getField(), annotationFQN);
            if (annotation.isPresent()) {
                enricher.accept(annotation.get());
                return true;
            }
        }

        // False means neither the method nor the field had a Schema annotation, and the node is
        // unchanged.
        return false;
    }
}
