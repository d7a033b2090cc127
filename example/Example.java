/*
 * Prints two descriptions of the Order type built by an ObjectToJsonConverter, the serialized view
 * and then the deserialized view, and then the result of merging two hand-built JSON samples. The
 * converter gets its annotation lookups from the Reflection adapter and sends its messages to
 * Logger. print walks the returned node tree depth first, indenting two more spaces for each level
 * of object property or array element. The merger keeps state across merge calls, so
 * getMergeResult is read only after both samples are in.
 */
import io.contextmap.annotations.ContextApi;
import io.contextmap.annotations.ContextApiProperty;
import io.contextmap.core.reflection.ObjectToJsonConverter;
import io.contextmap.core.reflection.ReflectionFunctions;
import io.contextmap.core.reflection.ScannedJsonNodeMerger;
import io.contextmap.model.json.ScannedArrayNode;
import io.contextmap.model.json.ScannedJsonNode;
import io.contextmap.model.json.ScannedNumberNode;
import io.contextmap.model.json.ScannedObjectNode;
import io.contextmap.model.json.ScannedStringNode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Describes a small order type as serialized and deserialized JSON, then merges two scanned
 * JSON samples. Run: mvn -B -q package -DskipTests && java -cp target/classes example/Example.java
 */
public class Example {

    enum Status { OPEN, SHIPPED }

    @ContextApi(description = "An order placed by a customer")
    public static class Order {
        @ContextApiProperty(description = "Order number", example = "A-17")
        public String number;
        public Status status;
        public Customer customer;
        public List<Line> lines;
        public Map<String, Integer> stock;
        /**
         * This field is private and is set only through setSendConfirmation. By the Command cases
         * in ObjectToJsonConverterTest, such a setter adds a property only to the deserialized
         * description, and the key is taken from the setter name rather than the field name.
         */
        private boolean confirmationRequested;

        public void setSendConfirmation(boolean send) {
            this.confirmationRequested = send;
        }
    }

    public static class Customer {
        public String name;
    }

    public static class Line {
        public String product;
        public int quantity;
    }

    /**
     * Forwards every lookup unchanged to ReflectionFunctions, which finds annotations by fully
     * qualified class name.
     */
    static class Reflection implements ObjectToJsonConverter.ObjectToJsonReflection {
        public Optional<Object> getAnnotationFieldValue(Annotation annotation, String name) {
            return ReflectionFunctions.getAnnotationFieldValue(annotation, name);
        }

        public Optional<Annotation> getAnnotation(Method method, String annotationName) {
            return ReflectionFunctions.getAnnotation(method, annotationName);
        }

        public Optional<Annotation> getAnnotation(Field field, String annotationName) {
            return ReflectionFunctions.getAnnotation(field, annotationName);
        }

        public Optional<Annotation> getAnnotation(Class<?> type, String annotationName) {
            return ReflectionFunctions.getAnnotation(type, annotationName);
        }
    }

    /**
     * Debug and info messages are dropped; warnings, such as an unresolved type variable, go to
     * standard error.
     */
    static class Logger implements ObjectToJsonConverter.ObjectToJsonLogger {
        public void debug(CharSequence message) {
        }

        public void info(CharSequence message) {
        }

        public void warn(CharSequence message) {
            System.err.println("WARN " + message);
        }
    }

    /**
     * Prints one line per node: the key prefix, the data type, then the description in quotes, the
     * example after e.g. and the meta properties, each only when not null.
     */
    static void print(String key, ScannedJsonNode node, String indent) {
        System.out.println(indent + key + node.getDataType()
                + (node.getDescription() != null ? " \"" + node.getDescription() + "\"" : "")
                + (node.getExample() != null ? " e.g. " + node.getExample() : "")
                + (node.getMetaProperties() != null ? " " + node.getMetaProperties() : ""));
        // Anonymous objects are not ScannedObjectNode instances, so they print as a single line
        // with no children.
        if (node instanceof ScannedObjectNode) {
            ((ScannedObjectNode) node).getProperties().forEach(p -> print(p.getKey() + ": ", p.getValue(), indent + "  "));
        } else if (node instanceof ScannedArrayNode) {
            print("[] ", ((ScannedArrayNode) node).getElement(), indent + "  ");
        }
    }

    public static void main(String[] args) {
        final ObjectToJsonConverter converter = new ObjectToJsonConverter(new Reflection(), new Logger());

        System.out.println("Serialized:");
        print("", converter.serializedJson(Order.class, null, new ArrayList<>()), "  ");
        System.out.println("Deserialized:");
        print("", converter.deserializedJson(Order.class, null, new ArrayList<>()), "  ");

        // two samples as a caller scans them from JSON: {"number": "A-17", "quantity": 2} and {"number": 18}
        final ScannedObjectNode first = new ScannedObjectNode();
        // In the first sample number is a string, and in the second it is a number. By the rules
        // ScannedJsonNodeMergerTest asserts, the merged object keeps both under type-prefixed keys
        // beside quantity, each with count 1, and a total of 2.
        first.addProperty("number", new ScannedStringNode());
        first.addProperty("quantity", new ScannedNumberNode());
        final ScannedObjectNode second = new ScannedObjectNode();
        second.addProperty("number", new ScannedNumberNode());

        final ScannedJsonNodeMerger merger = new ScannedJsonNodeMerger();
        merger.merge(first);
        merger.merge(second);
        System.out.println("Merged:");
        print("", merger.getMergeResult(), "  ");
    }
}
