/*
 * Holds one property of a POJO: its current name, its getter, setter and field, and its declared
 * type. Values are read and written only through the accessor methods, by reflection. The name is
 * the one mutable part and can be replaced through setCustomName.
 */
package io.contextmap.core.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Represents a property (via its field or getter/setter methods)
 * of a certain POJO
 */
public class Property {
    private String name;
    private final Method getterMethod;
    private final Method setterMethod;
    private final Field field;
    private final Class<?> propertyType;

    public Property(String name, Method getter, Method setter, Field field, Class<?> propertyType) {
        this.name = name;
        this.getterMethod = getter;
        this.setterMethod = setter;
        this.field = field;
        this.propertyType = propertyType;
    }

    public void setCustomName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Method getGetterMethod() {
        return getterMethod;
    }

    public Method getSetterMethod() {
        return setterMethod;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Field getField() {
        return field;
    }

    /**
     * Returns the current name, including one set through setCustomName.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Only the getter is used, never the field. Any failure is wrapped in a RuntimeException,
     * including a null getter (which raises NullPointerException) or an exception thrown by the
     * getter itself.
     */
    public Object read(Object target) {
        try {
            return getterMethod.invoke(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes through the setter only. A null setter, a wrong value type or an exception inside the
     * setter all surface as a RuntimeException.
     */
    public void write(Object target, Object value) {
        try {
            setterMethod.invoke(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
