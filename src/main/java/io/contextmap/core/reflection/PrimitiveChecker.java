/*
 * Sorts type names into three groups of leaf values: number-like, boolean, and string-like. The
 * string-like group includes text, UUIDs, characters and date/time types. The three name sets are
 * filled once in the static initializer and only read afterwards. The name-based checks look up a
 * type name string, while isPrimitive takes a Class and also accepts every enum. The names come
 * from Class.getName, so boxed and unboxed forms are both listed, for example "java.lang.Integer"
 * and "int".
 */
package io.contextmap.core.reflection;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Checks if a certain class is a primitive type or not.
 * Also routes to guess the primitive type based on the string representation.
 */
public class PrimitiveChecker {
    /**
     * The sets hold getName() strings rather than Class objects, so callers must pass fully
     * qualified names such as "java.math.BigDecimal". A simple name like "BigDecimal" is not
     * found.
     */
    private static Set<String> numberPrimitives;
    private static Set<String> booleanPrimitives;
    private static Set<String> stringPrimitives;

    static {
        // all number-like types
        numberPrimitives = new HashSet<>(Arrays.asList(
                java.lang.Integer.class.getName(),
                java.lang.Integer.TYPE.getName(),
                java.lang.Long.class.getName(),
                java.lang.Long.TYPE.getName(),
                java.lang.Byte.class.getName(),
                java.lang.Byte.TYPE.getName(),
                java.lang.Short.class.getName(),
                java.lang.Short.TYPE.getName(),
                java.lang.Float.class.getName(),
                java.lang.Float.TYPE.getName(),
                java.lang.Double.class.getName(),
                java.lang.Double.TYPE.getName(),
                BigDecimal.class.getName(),
                BigInteger.class.getName()
        ));

        // all boolean values
        booleanPrimitives = new HashSet<>(Arrays.asList(
                java.lang.Boolean.class.getName(),
                java.lang.Boolean.TYPE.getName()));

        // all string characteristic values
        stringPrimitives = new HashSet<>(Arrays.asList(
                java.lang.String.class.getName(),
                UUID.class.getName(),
                java.lang.Character.class.getName(),
                java.lang.Character.TYPE.getName(),
                java.util.Date.class.getName(),
                java.util.Calendar.class.getName(),
                java.sql.Date.class.getName(),
                java.sql.Time.class.getName(),
                java.sql.Timestamp.class.getName(),
                java.time.LocalDateTime.class.getName(),
                java.time.LocalDate.class.getName(),
                java.time.LocalTime.class.getName(),
                java.time.Year.class.getName(),
                java.time.YearMonth.class.getName(),
                java.time.Month.class.getName(),
                java.time.MonthDay.class.getName(),
                java.time.OffsetTime.class.getName(),
                java.time.DayOfWeek.class.getName(),
                java.time.OffsetDateTime.class.getName(),
                java.time.Duration.class.getName(),
                java.time.Instant.class.getName(),
                java.time.ZonedDateTime.class.getName()
        ));
    }

    /**
     * True for String and for types usually written as text, such as UUID, char and the java.util,
     * java.sql and java.time date types. A null name gives false, since HashSet accepts null
     * lookups.
     */
    public static boolean isStringPrimitive(String typeName) {
        return stringPrimitives.contains(typeName);
    }

    public static boolean isNumberPrimitive(String typeName) {
        return numberPrimitives.contains(typeName);
    }

    public static boolean isBooleanPrimitive(String typeName) {
        return booleanPrimitives.contains(typeName);
    }

    public static boolean isPrimitive(Class<?> type) {
        // Enums are checked first because no enum class name appears in any of the three sets. A
        // null type fails here with a NullPointerException.
        if (type.isEnum()) {
            // yes, this might not be 100% correct as some POJO's fields can reference an Enum.
            // that means we assume an enum will not have a complext type.
            return true;
        }

        // A fresh union is built on every call. The result is true exactly when one of the three
        // name checks would accept type.getName().
        Set<String> primitiveTypes = new HashSet<>();
        primitiveTypes.addAll(stringPrimitives);
        primitiveTypes.addAll(numberPrimitives);
        primitiveTypes.addAll(booleanPrimitives);
        return primitiveTypes.contains(type.getName());
    }
}
