/*
 * Turns the type held in a converter Parameters object into a short, readable data type name. Most
 * types give their simple name. For Map types, the generic type obtained through the parameters'
 * function is rendered recursively with simple names, for example Map<String,List<Integer>>.
 */
package io.contextmap.core.reflection;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class TypeToReadableStringConverter {
    /**
     * Only parameterized Map types get their generic arguments rendered, e.g. Map<String,Integer>;
     * a raw Map, a root call without a property and any failure fall back to the simple name.
     */
    public static String convertObjectTypeToDataTypeString(ObjectToJsonConverter.Parameters parameters) {
        // isAssignableFrom also matches Map implementations such as HashMap. parameters.type must
        // be non-null.
        if (Map.class.isAssignableFrom(parameters.type)) {
            try {
                // The generic type comes from a function supplied with the parameters, applied to
                // the current property. Any exception it throws is caught below.
                Type genericType = parameters.genericTypeFromPropertyFunction.apply(parameters.property);
                if (genericType instanceof ParameterizedType) {
                    return typeToString(genericType);
                }
            } catch (Exception e) {
                return parameters.type.getSimpleName();
            }
        }
        return parameters.type.getSimpleName();
    }

    /**
     * Only called with parameterized types; anything else yields "".
     */
    private static String typeToString(Type genericType) {
        if (genericType instanceof ParameterizedType) {
            String rawTypeName = getRawTypeName((ParameterizedType) genericType);
            StringBuilder str = new StringBuilder(rawTypeName);
            str.append("<");
            Type[] actualTypes = ((ParameterizedType)genericType).getActualTypeArguments();
            for (int i = 0; i < actualTypes.length; i++) {
                Type actualType = actualTypes[i];
                // Nested parameterized arguments recurse. Plain classes give their simple name,
                // while wildcards and type variables keep getTypeName, for example "? extends
                // Number" or "K".
                if (actualType instanceof ParameterizedType) {
                    str.append(typeToString(actualType));
                } else if (actualType instanceof Class) {
                    str.append(((Class) actualType).getSimpleName());
                } else {
                    str.append(actualType.getTypeName());
                }
                // The separator is a bare comma with no space, so two arguments give
                // "Map<String,Integer>".
                if((i + 1) < actualTypes.length) {
                    str.append(",");
                }
            }
            str.append(">");
            return str.toString();
        } else {
            return "";
        }
    }

    /**
     * The raw type is usually a Class, which gives its simple name. Any other Type falls back to
     * its full getTypeName text.
     */
    private static String getRawTypeName(ParameterizedType type) {
        Type rawType = type.getRawType();
        if(rawType instanceof Class) {
            return ((Class) rawType).getSimpleName();
        } else {
            return rawType.getTypeName();
        }
    }
}
