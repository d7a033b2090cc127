/*
 * Copies documentation from Swagger 2 annotations onto a scanned JSON node. ApiModel on a class
 * supplies the description, and ApiModelProperty on a property's accessor method or field supplies
 * the description and example. Annotations are found by name through the given reflection service.
 * Each method returns true when the annotation is present, even if it carried no non-empty values.
 */
package io.contextmap.core.reflection;

import io.contextmap.model.json.ScannedJsonNode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class SwaggerV2 {
    private final ObjectToJsonConverter.ObjectToJsonReflection reflectionService;

    public SwaggerV2(ObjectToJsonConverter.ObjectToJsonReflection reflectionService) {
        this.reflectionService = reflectionService;
    }

    public boolean enrichWithSchemaAnnotationIfAvailable(Class<?> type, ScannedJsonNode propertyJsonNode) {
        String annotationFQN = "io.swagger.annotations.ApiModel";
        Optional<Annotation> annotation = reflectionService.getAnnotation(type, annotationFQN);
        if (annotation.isPresent()) {
            reflectionService.getAnnotationFieldValue(annotation.get(), "value")
                    .filter(str -> !((String) str).isEmpty())
                    .ifPresent(description -> propertyJsonNode.setDescription((String) description));
            if (propertyJsonNode.getDescription() == null || propertyJsonNode.getDescription().isEmpty()) {
                reflectionService.getAnnotationFieldValue(annotation.get(), "description")
                        .filter(str -> !((String) str).isEmpty())
                        .ifPresent(description -> propertyJsonNode.setDescription((String) description));
            }
            return true;
        }
        return false;
    }

    /**
     * methodToCheck chooses which accessor of the property to inspect. An annotation on that
     * method takes priority: once it is found, the field is not looked at, even if the method
     * annotation's values are empty.
     */
    public boolean enrichWithApiModelPropertyAnnotationIfAvailable(Property property, Function<Property, Method> methodToCheck, ScannedJsonNode propertyJsonNode) {
        String annotationFQN = "io.swagger.annotations.ApiModelProperty";
        Method method = methodToCheck.apply(property);
        Consumer<Annotation> enricher = ann -> {
            reflectionService.getAnnotationFieldValue(ann, "value")
                    .filter(str -> !((String) str).isEmpty())
                    .ifPresent(description -> propertyJsonNode.setDescription((String) description));
            // The example is set independently of the description. Empty strings are skipped, so
            // any existing node values stay.
            reflectionService.getAnnotationFieldValue(ann, "example")
                    .filter(str -> !((String) str).isEmpty())
                    .ifPresent(example -> propertyJsonNode.setExample((String) example));
        };

        if (method != null) {
            Optional<Annotation> annotation = reflectionService.getAnnotation(method, annotationFQN);
            if (annotation.isPresent()) {
                enricher.accept(annotation.get());
                return true;
            }
        }

        // The field is consulted only when there is no method or the method lacks the annotation.
        if (property.getField() != null) {
            Optional<Annotation> annotation = reflectionService.getAnnotation(property.getField(), annotationFQN);
            if (annotation.isPresent()) {
                enricher.accept(annotation.get());
                return true;
            }
        }

        // When false is returned, the node has not been changed.
        return false;
    }
}
