/*
 * Checks that Property reads and writes a bean value through the getter and setter it was given.
 */
package io.contextmap.core.reflection;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PropertyTest {

    public static class Bean {
        private String name = "old";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    void readsAndWritesThroughTheAccessors() throws Exception {
        final Bean bean = new Bean();
        // The arguments are the property name, the getter, the setter, a null and then the value
        // type String.
        final Property property = new Property("name", Bean.class.getMethod("getName"), Bean.class.getMethod("setName", String.class), null, String.class);

        assertEquals("old", property.read(bean));
        property.write(bean, "new");
        assertEquals("new", bean.name);
    }

    @Test
    void reportsAFailureAsARuntimeException() throws Exception {
        // With no setter, write fails, and reading from an object that is not a Bean also fails.
        // Both surface as RuntimeException, so callers need no checked handling.
        final Property property = new Property("name", Bean.class.getMethod("getName"), null, null, String.class);

        assertThrows(RuntimeException.class, () -> property.write(new Bean(), "new"));
        assertThrows(RuntimeException.class, () -> property.read("not a bean"));
    }
}
