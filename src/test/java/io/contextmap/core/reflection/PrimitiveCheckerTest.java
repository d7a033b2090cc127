/*
 * Checks PrimitiveChecker, whose name tests take type names as strings and whose isPrimitive takes
 * a Class. Enums, primitive classes and String count as primitive, and Object does not.
 */
package io.contextmap.core.reflection;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrimitiveCheckerTest {

    @Test
    void classifiesTypeNames() {
        // Library types are matched by fully qualified name, so LocalDate's full name is a string
        // primitive while the bare name String is not.
        assertTrue(PrimitiveChecker.isStringPrimitive(LocalDate.class.getName()));
        assertFalse(PrimitiveChecker.isStringPrimitive("String"));
        assertTrue(PrimitiveChecker.isNumberPrimitive("int"));
        assertTrue(PrimitiveChecker.isNumberPrimitive(BigDecimal.class.getName()));
        assertTrue(PrimitiveChecker.isBooleanPrimitive(Boolean.class.getName()));
        assertFalse(PrimitiveChecker.isBooleanPrimitive("int"));
    }

    @Test
    void countsEnumsAndKnownValueTypesAsPrimitive() {
        assertTrue(PrimitiveChecker.isPrimitive(TimeUnit.class));
        assertTrue(PrimitiveChecker.isPrimitive(boolean.class));
        assertTrue(PrimitiveChecker.isPrimitive(String.class));
        assertFalse(PrimitiveChecker.isPrimitive(Object.class));
    }
}
