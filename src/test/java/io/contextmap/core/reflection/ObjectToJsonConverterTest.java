/*
 * Checks the node trees ObjectToJsonConverter builds from Java types. It covers which fields and
 * accessors become keys and under what names, and how primitives, enums, maps, records and generic
 * or wrapper types are named. It also covers how a reference loop is cut, how setters shape the
 * deserialized view, and which documentation annotation wins. Each test uses one converter whose
 * reflection goes to ReflectionFunctions and whose warnings land in the warnings list. The
 * property and keys helpers cast to ScannedObjectNode, so a node of another kind or an absent key
 * fails with an exception rather than an assertion message.
 */
package io.contextmap.core.reflection;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import io.contextmap.annotations.ContextApi;
import io.contextmap.annotations.ContextApiProperty;
import io.contextmap.model.json.ScannedAnonymousObjectNode;
import io.contextmap.model.json.ScannedArrayNode;
import io.contextmap.model.json.ScannedJsonNode;
import io.contextmap.model.json.ScannedNullNode;
import io.contextmap.model.json.ScannedObjectNode;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;
import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObjectToJsonConverterTest {

    /** The caller's side: reflection handed on to ReflectionFunctions, warnings kept for the asserts. */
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
     * JUnit creates a new test instance per method by default, so each test starts with an empty
     * list.
     */
    private final List<String> warnings = new ArrayList<>();

    private final ObjectToJsonConverter converter = new ObjectToJsonConverter(new Reflection(), new ObjectToJsonConverter.ObjectToJsonLogger() {
        public void debug(CharSequence message) {
        }

        public void info(CharSequence message) {
        }

        public void warn(CharSequence message) {
            warnings.add(message.toString());
        }
    });

    enum Role { ADMIN, MEMBER }

    /**
     * Only active, e-mail, limits, name, role, scores and tasks are expected as keys. The static
     * counter, the transient cache and both JsonIgnore members are left out, email takes its
     * JsonProperty name, and the private active field is reached through isActive.
     */
    public static class User {
        public static int counter;
        public String name;
        public int[] scores;
        public Role role;
        public List<Task> tasks;
        public Map<String, Integer> limits;
        public transient String cache;
        @JsonIgnore
        public String secret;
        @JsonProperty("e-mail")
        public String email;
        private boolean active;

        public boolean isActive() {
            return active;
        }

        @JsonIgnore
        public String getInternal() {
            return "";
        }
    }

    public static class Task {
        public String title;
        public User owner;
    }

    public static class Page<T> {
        public List<T> content;
    }

    public static class Outer<T> {
        public Page<T> page;
        public List<Page<T>> pages;
    }

    public static class Holder {
        public Outer<User> outer;
    }

    public static class Wrapper {
        public Page<User> page;
        public CompletableFuture<User> future;
        public ResponseEntity<User> response;
    }

    /**
     * Record components are read as properties; the asserted key order is alphabetical, as for
     * User, not declaration order.
     */
    public record Point(int x, Boolean visible) {
    }

    /**
     * This type has only setters and a private field, so the serialized view has no keys while the
     * deserialized one is keyed by setter name.
     */
    public static class Command {
        private Object received;

        public void setToken(String token) {
            this.received = token;
        }

        public void setItems(List<Task> items) {
            this.received = items;
        }
    }

    /**
     * raw is an unparameterized Map, and isA checks that a getter with a one-letter name after is
     * still yields the key a.
     */
    public static class Flags {
        public Map raw;

        public boolean isA() {
            return true;
        }

        public boolean isActive() {
            return true;
        }
    }

    /**
     * Each member mixes documentation sources to check precedence. On name, ContextApiProperty
     * wins over Schema; on count, the Schema title wins over ApiModelProperty. country has only
     * ApiModelProperty value and example. getEmail has only a dataType, which must not blank the
     * description.
     */
    @ContextApi(description = "A customer", example = "{}")
    public static class Customer {
        @ContextApiProperty(description = "Full name", example = "Ann")
        @Schema(description = "ignored")
        public String name;
        @Schema(title = "Count title", example = "3")
        @ApiModelProperty("ignored")
        public int count;
        @ApiModelProperty(value = "Country code", example = "BE")
        public String country;

        @ContextApiProperty(dataType = "Email")
        public String getEmail() {
            return "";
        }
    }

    @Schema(description = "Swagger 3 doc")
    public static class V3Doc {
        public String id;
    }

    @ApiModel(description = "Swagger 2 doc")
    public static class V2Doc {
        public String id;
    }

    private static ScannedJsonNode property(ScannedJsonNode node, String key) {
        // getProperty returns null for an unknown key, so this throws NullPointerException instead
        // of returning null.
        return ((ScannedObjectNode) node).getProperty(key).getValue();
    }

    private static List<String> keys(ScannedJsonNode node) {
        final List<String> keys = new ArrayList<>();
        ((ScannedObjectNode) node).getProperties().forEach(p -> keys.add(p.getKey()));
        return keys;
    }

    private ScannedJsonNode serialized(Class<?> type) {
        return converter.serializedJson(type, null, new ArrayList<>());
    }

    @Test
    void describesATypeAsSerializedJson() {
        final ScannedJsonNode user = serialized(User.class);

        assertEquals("User", user.getDataType());
        assertEquals(List.of("active", "e-mail", "limits", "name", "role", "scores", "tasks"), keys(user));
        assertEquals("boolean", property(user, "active").getDataType());
        assertEquals("String", property(user, "name").getDataType());
        assertEquals("Role", property(user, "role").getDataType());
        // An enum is named by its simple name and gets its constants, joined by comma and space,
        // as its example.
        assertEquals("ADMIN, MEMBER", property(user, "role").getExample());
        assertEquals("int", ((ScannedArrayNode) property(user, "scores")).getElement().getDataType());
        assertEquals("Map<String,Integer>", property(user, "limits").getDataType());
        // A parameterized map keeps its type arguments in the name, with no space, yet is
        // described as an object with no known properties.
        assertInstanceOf(ScannedAnonymousObjectNode.class, property(user, "limits"));

        final ScannedJsonNode task = ((ScannedArrayNode) property(user, "tasks")).getElement();
        assertEquals("Task", task.getDataType());
        // the loop User -> Task -> User is cut to an empty object
        assertInstanceOf(ScannedAnonymousObjectNode.class, property(task, "owner"));

        // void yields a ScannedNullNode rather than an object.
        assertInstanceOf(ScannedNullNode.class, serialized(void.class));
        final ScannedJsonNode point = serialized(Point.class);
        assertEquals(List.of("visible", "x"), keys(point));
        // A boxed field keeps its wrapper name, unlike the primitive boolean of active.
        assertEquals("Boolean", property(point, "visible").getDataType());
    }

    @Test
    void resolvesGenericTypesAndUnwrapsWrappersThroughTheProperty() {
        final ScannedJsonNode wrapper = serialized(Wrapper.class);

        // Page<User> binds T in Page.content, and the CompletableFuture and ResponseEntity
        // wrappers are replaced by their User argument.
        assertEquals("User", ((ScannedArrayNode) property(property(wrapper, "page"), "content")).getElement().getDataType());
        assertEquals("User", property(wrapper, "future").getDataType());
        assertEquals("User", property(wrapper, "response").getDataType());
    }

    @Test
    void describesATypeAsDeserializedJsonWithSetters() {
        // Setters alone add nothing to the serialized view.
        assertEquals(List.of(), keys(serialized(Command.class)));

        final ScannedJsonNode command = converter.deserializedJson(Command.class, null, new ArrayList<>());
        assertEquals(List.of("items", "token"), keys(command));
        // The element type comes from the setter's List<Task> parameter.
        assertEquals("Task", ((ScannedArrayNode) property(command, "items")).getElement().getDataType());
    }

    @Test
    void documentsFromContextApiThenSwagger3ThenSwagger2() {
        final ScannedJsonNode customer = serialized(Customer.class);

        assertEquals("A customer", customer.getDescription());
        assertEquals("{}", customer.getExample());
        assertEquals("Full name", property(customer, "name").getDescription());
        assertEquals("Ann", property(customer, "name").getExample());
        // With no ContextApiProperty on count, the Schema title is used as the description and
        // ApiModelProperty("ignored") is not.
        assertEquals("Count title", property(customer, "count").getDescription());
        assertEquals("3", property(customer, "count").getExample());
        assertEquals("Country code", property(customer, "country").getDescription());
        assertEquals("BE", property(customer, "country").getExample());
        // an empty attribute keeps what was derived
        assertEquals("Email", property(customer, "email").getDataType());
        assertNull(property(customer, "email").getDescription());

        assertEquals("Swagger 3 doc", serialized(V3Doc.class).getDescription());
        assertEquals("Swagger 2 doc", serialized(V2Doc.class).getDescription());
    }

    @Test
    void resolvesATypeVariableNestedInAnotherGenericType() {
        final ScannedJsonNode holder = serialized(Holder.class);
        // T is bound twice over: Holder gives Outer<User>, Outer passes T to Page<T>, and the same
        // holds inside List<Page<T>>.
        assertEquals("User", ((ScannedArrayNode) property(property(property(holder, "outer"), "page"), "content")).getElement().getDataType());
        final ScannedJsonNode pageInList = ((ScannedArrayNode) property(property(holder, "outer"), "pages")).getElement();
        assertEquals("User", ((ScannedArrayNode) property(pageInList, "content")).getElement().getDataType());

        // Raw Outer leaves T unbound, so the list element becomes an anonymous object and a
        // warning is logged.
        final ScannedJsonNode outer = serialized(Outer.class);
        assertInstanceOf(ScannedAnonymousObjectNode.class, ((ScannedArrayNode) property(property(outer, "page"), "content")).getElement());
        assertTrue(warnings.stream().anyMatch(w -> w.startsWith("Unable to get type variable")));
    }

    @Test
    void namesRawMaps() {
        assertEquals("Map", property(serialized(Flags.class), "raw").getDataType());
        // A raw Map field and a raw HashMap root are named by simple class name with no type
        // arguments.
        assertEquals("HashMap", serialized(HashMap.class).getDataType());
    }

    @Test
    void keepsOneLetterBooleanGetters() {
        final ScannedJsonNode flags = serialized(Flags.class);

        // a comes from isA and active from isActive, and both are sorted together with the raw
        // field.
        assertEquals(List.of("a", "active", "raw"), keys(flags));
        assertEquals("boolean", property(flags, "a").getDataType());
    }
}
