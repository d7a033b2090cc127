package io.contextmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documents a type: an empty attribute counts as not set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContextApi {

    /**
     * The empty default means not set, so the converter keeps the description it derived.
     */
    String description() default "";

    String example() default "";
}
