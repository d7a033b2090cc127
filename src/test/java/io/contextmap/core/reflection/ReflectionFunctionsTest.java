/*
 * Checks ReflectionFunctions lookups on the Documented fixture. Annotations are found on a class,
 * a method or a field by fully qualified name, method parameters are picked by their annotation,
 * and annotation members are read by name into an Optional.
 */
package io.contextmap.core.reflection;

import com.fasterxml.jackson.annotation.JsonProperty;
import io.contextmap.annotations.ContextApi;
import io.contextmap.annotations.ContextApiProperty;
import org.junit.jupiter.api.Test;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReflectionFunctionsTest {

    @ContextApi(description = "documented")
    static class Documented {
        /**
         * The annotation is present with no attributes set, which is enough for a lookup to
         * succeed.
         */
        @ContextApiProperty
        public String field;

        @ContextApiProperty
        public void call(@JsonProperty("id") String first, String second) {
        }
    }

    @Test
    void findsAnnotationsByFullyQualifiedName() throws Exception {
        final String name = ContextApiProperty.class.getName();
        final Method call = Documented.class.getMethod("call", String.class, String.class);

        assertTrue(ReflectionFunctions.getAnnotation(Documented.class, ContextApi.class.getName()).isPresent());
        // A simple name finds nothing; only the fully qualified name matches.
        assertFalse(ReflectionFunctions.getAnnotation(Documented.class, "ContextApi").isPresent());
        assertTrue(ReflectionFunctions.getAnnotation(call, name).isPresent());
        assertTrue(ReflectionFunctions.getAnnotation(Documented.class.getField("field"), name).isPresent());

        // Only the first parameter carries JsonProperty, so the map has one entry, keyed by that
        // Parameter object.
        final Map<Parameter, Annotation> arguments = ReflectionFunctions.getArgumentsWithAnnotation(call, JsonProperty.class.getName());
        assertEquals(1, arguments.size());
        assertTrue(arguments.containsKey(call.getParameters()[0]));
    }

    @Test
    void readsAnAnnotationMemberAndNothingForAnUnknownOne() {
        final Annotation annotation = Documented.class.getAnnotation(ContextApi.class);

        assertEquals("documented", ReflectionFunctions.getAnnotationFieldValue(annotation, "description").get());
        // An unknown member name gives an empty Optional rather than an exception.
        assertFalse(ReflectionFunctions.getAnnotationFieldValue(annotation, "missing").isPresent());
    }
}
