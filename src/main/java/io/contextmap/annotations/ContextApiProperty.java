package io.contextmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a property on its field or accessor: an empty attribute counts as not set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ContextApiProperty {

    // When this is not empty, it replaces the derived data type, as "Email" does in the converter
    // test.
    String dataType() default "";

    String description() default "";

    String example() default "";
}
