/*
 * Builds a tree of ScannedJsonNode values that describes the JSON shape of a Java class by
 * reflection. It has two modes: serialized JSON uses fields and getters, and deserialized JSON
 * also accepts setters. Each public entry point fills a Parameters object with functions and a
 * static cache for its mode, then hands it to toJson. toJson sorts the class into void,
 * loop-excluded, primitive, collection, map-like, wrapper or bean, and for a bean it lists,
 * filters and renames properties, recurses into each one, and enriches the nodes from ContextApi,
 * Swagger v3 and Swagger v2 annotations. deriveParameters chains the Parameters objects through
 * parent links, so a type variable such as T can be resolved against the property that reached the
 * enclosing generic class.
 */
package io.contextmap.core.reflection;

import io.contextmap.annotations.ContextApi;
import io.contextmap.annotations.ContextApiProperty;
import io.contextmap.model.json.ScannedAnonymousObjectNode;
import io.contextmap.model.json.ScannedArrayNode;
import io.contextmap.model.json.ScannedBooleanNode;
import io.contextmap.model.json.ScannedJsonNode;
import io.contextmap.model.json.ScannedNullNode;
import io.contextmap.model.json.ScannedNumberNode;
import io.contextmap.model.json.ScannedObjectNode;
import io.contextmap.model.json.ScannedStringNode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * This class converts arbitrary Java types to our JSON datatypes
 * The serialization and deserialization are very very alike
 * But they differ in that:
 * - deserialization also takes setters into account, besides fields and getters
 */
public class ObjectToJsonConverter {

    /**
     * Every annotation lookup goes through this service by fully qualified name string, so
     * Jackson, java.beans and ContextApi annotations are matched by name rather than by a class
     * reference.
     */
    private final ObjectToJsonReflection reflectionService;
    private final ObjectToJsonLogger logger;

    /**
     * Static, so it is shared by every converter instance and lasts across calls; it is keyed by
     * raw class and filled only for non-generic beans at the end of toJson, and a hit hands back
     * the very same node instance stored earlier.
     */
    private static Map<Class, ScannedJsonNode> cacheOfProcessedSerializedTypes = new HashMap<>();
    /**
     * Kept apart from the serialized cache because the deserialize mode includes setter-only
     * properties, so one class can produce a different node in each mode.
     */
    private static Map<Class, ScannedJsonNode> cacheOfProcessedDeserializedTypes = new HashMap<>();

    /**
     * Both collaborators are held for the converter's lifetime and used on every recursive toJson
     * call.
     */
    public ObjectToJsonConverter(final ObjectToJsonReflection objectToJsonReflection, final ObjectToJsonLogger logger) {
        this.reflectionService = objectToJsonReflection;
        this.logger = logger;
    }

    /**
     * Entry point for the serialized shape. The property may be null for a root type, and the
     * caller's exclusion list is only read: toJson copies it before adding to it.
     */
    public ScannedJsonNode serializedJson(final Class<?> type, final Property property, final List<Class<?>> typesToExcludeToPreventLoop) {
        final Parameters parameters = new Parameters();
        parameters.type = type;
        parameters.property = property;
        parameters.typesToExcludeToPreventLoop = typesToExcludeToPreventLoop;

        // for serialized JSON, only include fields & getters
        parameters.shouldIncludeProperty = prop -> {
            // A property needs a field or a getter to appear in output; a setter-only property is
            // dropped in this mode.
            return prop.getField() != null || prop.getGetterMethod() != null;
        };
        parameters.cacheOfTypes = cacheOfProcessedSerializedTypes;
        // The getter is the method whose annotations (JsonIgnore, Transient, JsonProperty,
        // ContextApiProperty, Swagger) decide ignoring, naming and documentation in this mode.
        parameters.methodFromPropertyFunction = Property::getGetterMethod;
        // Prefers the getter's generic return type, then the field's generic type; it returns null
        // for a null property, which root calls and array components pass.
        parameters.genericTypeFromPropertyFunction = prop -> {
            Type genericType = null;
            if (prop != null && prop.getGetterMethod() != null) {
                genericType = prop.getGetterMethod().getGenericReturnType();
            } else if (prop != null && prop.getField() != null) {
                genericType = prop.getField().getGenericType();
            }
            return genericType;
        };

        return toJson(parameters);
    }

    /**
     * Entry point for the deserialized shape, with the same contract as serializedJson but a wider
     * property filter and its own cache.
     */
    public ScannedJsonNode deserializedJson(final Class<?> type, final Property property, final List<Class<?>> typesToExcludeToPreventLoop) {
        final Parameters parameters = new Parameters();
        parameters.type = type;
        parameters.property = property;
        parameters.typesToExcludeToPreventLoop = typesToExcludeToPreventLoop;

        // for deserialized JSON, only include fields OR setters OR getters for Java Records (records only have getters)
        parameters.shouldIncludeProperty = prop -> {
            // Getters are accepted too because records expose only accessor-style getters and no
            // setters, so without this a record would lose its components here.
            return prop.getField() != null || prop.getSetterMethod() != null || prop.getGetterMethod() != null;
        };
        parameters.cacheOfTypes = cacheOfProcessedDeserializedTypes;
        // Annotations are read from the getter when there is one and from the setter only for
        // setter-only properties.
        parameters.methodFromPropertyFunction = prop -> prop.getGetterMethod() != null ? prop.getGetterMethod() : prop.getSetterMethod();
        parameters.genericTypeFromPropertyFunction = prop -> {
            Type genericType = null;
            // Takes the setter's first parameter's generic type, then the field's; the getter is
            // not consulted here, so a getter-only property without a matching field yields null
            // and its collection elements become anonymous objects.
            if (prop != null && prop.getSetterMethod() != null && prop.getSetterMethod().getGenericParameterTypes().length > 0) {
                genericType = prop.getSetterMethod().getGenericParameterTypes()[0];
            } else if (prop != null && prop.getField() != null) {
                genericType = prop.getField().getGenericType();
            }
            return genericType;
        };

        return toJson(parameters);
    }


    /**
     * The order of the checks matters: the exclusion check runs before the cache lookup, and
     * collections and wrappers are handled before the cache, so their element types are resolved
     * from each property's generic type instead of being cached by raw class.
     */
    private ScannedJsonNode toJson(final Parameters parameters) {
        this.logger.debug("Serialize type " + parameters.type);

        // A null class counts as void too, so a missing type becomes a null node rather than
        // failing on the later checks.
        if (isVoidType(parameters.type)) {
            return new ScannedNullNode();
        }

        // A class already on the path from the root is cut off as an empty object; for User ->
        // List<Task> -> Task -> User, the innermost User becomes anonymous and the recursion ends.
        if (parameters.typesToExcludeToPreventLoop.contains(parameters.type)) {
            return new ScannedAnonymousObjectNode();
        }

        // This branch has an existing comment on its return; no further note is needed here.
        if (PrimitiveChecker.isPrimitive(parameters.type)) {
            // Type variables never reach this point as classes, so getPrimitiveJsonType covers
            // string-like, numeric and boolean types, enums, and a string fallback for anything
            // else PrimitiveChecker accepts.
            return getPrimitiveJsonType(parameters.type);
        }

        // A field declared as List<Address> gives a ParameterizedType here, and its first argument
        // decides the element node.
        if (isCollection(parameters.type)) {
            final Type genericType = parameters.genericTypeFromPropertyFunction.apply(parameters.property);
            return getCollectionJsonType(parameters.type, genericType, parameters.typesToExcludeToPreventLoop, parameters);
        }

        // Object, every Map implementation and Jackson's JsonNode have no fixed properties, so
        // they become anonymous objects that carry only a readable type name built from the full
        // parameters.
        if (isObject(parameters.type)) {
            final String dataType = TypeToReadableStringConverter.convertObjectTypeToDataTypeString(parameters);
            final ScannedAnonymousObjectNode objectNode = new ScannedAnonymousObjectNode();
            objectNode.setDataType(dataType);
            return objectNode;
        }

        // HttpEntity subclasses and async wrappers are unwrapped to their first type argument, so
        // ResponseEntity<User> documents User.
        if (isHttpEntity(parameters.type) || isDeferredResult(parameters.type)) {
            final Type genericType = parameters.genericTypeFromPropertyFunction.apply(parameters.property);
            return getHttpEntityJsonType(parameters.type, genericType, parameters.typesToExcludeToPreventLoop, parameters);
        }

        // A hit returns the shared instance stored by an earlier call in the same mode.
        if (parameters.cacheOfTypes.containsKey(parameters.type)) {
            this.logger.debug("Reusing cached result for type " + parameters.type.getSimpleName());
            return parameters.cacheOfTypes.get(parameters.type);
        }

        // A copy is made so that this class is excluded only within its own subtree; siblings and
        // the caller's list are left untouched.
        final List<Class<?>> typesToExcludeForChildren = new ArrayList<>(parameters.typesToExcludeToPreventLoop);
        final Object[] typeParams = parameters.type.getTypeParameters();
        // Only non-generic classes are added, so a generic class can appear again below itself
        // (for example Page<Page<User>>) and still be expanded.
        if (typeParams.length == 0) {
            typesToExcludeForChildren.add(parameters.type);
        }

        // The order is listing, then filtering with the mode's predicate and annotations, then
        // renaming from JsonProperty values.
        final List<Property> properties = listProperties(parameters.type);

        filterIgnorableProperties(properties, parameters.methodFromPropertyFunction, parameters.shouldIncludeProperty);
        correctlyNameProperties(properties, parameters.methodFromPropertyFunction);

        // The bean node is labelled with the class's simple name, unless a class-level annotation
        // replaces its description or example below.
        final ScannedObjectNode result = new ScannedObjectNode();
        result.setDataType(parameters.type.getSimpleName());

        // The Swagger helpers are created per bean and are used for both property-level and
        // class-level enrichment below.
        final SwaggerV3 swaggerV3 = new SwaggerV3(reflectionService);
        final SwaggerV2 swaggerV2 = new SwaggerV2(reflectionService);

        // Sorting by name gives a stable property order, because getMethods and the HashSet in
        // listProperties have no defined order.
        properties.stream().sorted(Comparator.comparing(Property::getName)).forEach(prop -> {
            this.logger.debug("Property " + prop.getName() + " -> " + prop.getPropertyType().getSimpleName());

            // Recursion for the child uses the property's resolved class, the property itself (so
            // the mode's function can read its generic type), and the extended exclusion list;
            // deriveParameters links this level as the parent.
            final ScannedJsonNode propertyJsonNode = this.toJson(parameters.deriveParameters(prop.getPropertyType(), prop, typesToExcludeForChildren));

            result.addProperty(prop.getName(), propertyJsonNode);

            // enrich with ContextApiProperty annotations if available:
            final Optional<ContextApiProperty> optCtxApiPropAnnotation = checkForContextApiPropertyAnnotation(prop, parameters.methodFromPropertyFunction);

            // An empty string attribute counts as unset, so only the non-empty dataType,
            // description and example values override what was built.
            optCtxApiPropAnnotation.ifPresent(apiPropertyAnnotation -> {
                this.logger.debug("Applying ContextApiProperty documentation");

                if (!apiPropertyAnnotation.dataType().isEmpty()) {
                    propertyJsonNode.setDataType(apiPropertyAnnotation.dataType());
                }

                if (!apiPropertyAnnotation.description().isEmpty()) {
                    propertyJsonNode.setDescription(apiPropertyAnnotation.description());
                }

                if (!apiPropertyAnnotation.example().isEmpty()) {
                    propertyJsonNode.setExample(apiPropertyAnnotation.example());
                }
            });

            // if annotation was found, skip other processing rules
            boolean isEnriched = optCtxApiPropAnnotation.isPresent();

            // The precedence is ContextApiProperty, then Swagger v3 Schema, then Swagger v2
            // ApiModelProperty; v2 is tried only when v3 reports that it did not enrich.
            if (!isEnriched) {
                isEnriched = swaggerV3.enrichWithSchemaAnnotationIfAvailable(prop, parameters.methodFromPropertyFunction, propertyJsonNode);
            }

            if (!isEnriched) {
                swaggerV2.enrichWithApiModelPropertyAnnotationIfAvailable(prop, parameters.methodFromPropertyFunction, propertyJsonNode);
            }
        });

        // enrich class JSON data with ContextApi annotations if available:
        final Optional<Annotation> optCtxApiAnnotation = reflectionService.getAnnotation(parameters.type, ContextApi.class.getName());

        // The cast relies on the reflection service returning a real ContextApi instance for that
        // annotation name.
        optCtxApiAnnotation.ifPresent(ctxApiAnnotation -> {
            final ContextApi ctxApi = (ContextApi) ctxApiAnnotation;
            if (!ctxApi.description().isEmpty()) {
                result.setDescription(ctxApi.description());
            }

            if (!ctxApi.example().isEmpty()) {
                result.setExample(ctxApi.example());
            }
        });

        // if annotation is found, skip other processing rules:
        boolean isClassLevelEnriched = optCtxApiAnnotation.isPresent();

        // At class level the same precedence holds: ContextApi first, then Swagger v3, then
        // Swagger v2.
        if (!isClassLevelEnriched) {
            isClassLevelEnriched = swaggerV3.enrichWithSchemaAnnotationIfAvailable(parameters.type, result);
        }

        if (!isClassLevelEnriched) {
            isClassLevelEnriched = swaggerV2.enrichWithSchemaAnnotationIfAvailable(parameters.type, result);
        }

        // Uses the property through which this type was reached; for a root call with a null
        // property both generic type functions return null, which allows caching.
        final Type genericType = parameters.genericTypeFromPropertyFunction.apply(parameters.property);

        // don't cache ParameterizedType or generic types like <T>
        if (!(genericType instanceof ParameterizedType) && typeParams.length <= 0) {
            // Example: a non-generic Address reached through a field typed Address yields a Class
            // as its generic type, so it is cached and later lookups of Address in this mode reuse
            // this node.
            parameters.cacheOfTypes.put(parameters.type, result);
        }

        return result;
    }


    /**
     * Looks at the mode's method first and the field second, so a method annotation wins when both
     * are annotated; it returns empty when neither carries ContextApiProperty.
     */
    private Optional<ContextApiProperty> checkForContextApiPropertyAnnotation(final Property property, final Function<Property, Method> methodToCheck) {
        final Method method = methodToCheck.apply(property);
        if (method != null) {
            final Optional<Annotation> annotation = this.reflectionService.getAnnotation(method, ContextApiProperty.class.getName());

            if (annotation.isPresent()) {
                // An unchecked cast through the raw Optional; it holds only if the service returns
                // the actual ContextApiProperty instance for that name.
                return (Optional<ContextApiProperty>) (Optional) annotation;
            }
        }

        if (property.getField() != null) {
            final Optional<Annotation> annotation = this.reflectionService.getAnnotation(property.getField(), ContextApiProperty.class.getName());

            if (annotation.isPresent()) {
                return (Optional<ContextApiProperty>) (Optional) annotation;
            }
        }

        return Optional.empty();
    }

    /**
     * Removes properties in place through the iterator, which avoids a
     * ConcurrentModificationException; the callers then work on the shortened list.
     */
    private void filterIgnorableProperties(final List<Property> properties, final Function<Property, Method> methodToCheck, final Predicate<Property> shouldInclude) {
        final Iterator<Property> iter = properties.iterator();

        while (iter.hasNext()) {
            final Property property = iter.next();
            final Method method = methodToCheck.apply(property);

            boolean shouldBeIgnored = false;

            if (!shouldInclude.test(property)) {
                shouldBeIgnored = true;
            }

            // first check methods:
            if (!shouldBeIgnored && method != null) {
                // The method is dropped when JsonIgnore or java.beans Transient is present and its
                // value attribute reads true; an annotation whose value cannot be read counts as
                // false.
                shouldBeIgnored = this.reflectionService.getAnnotation(method, "com.fasterxml.jackson.annotation.JsonIgnore")
                                       .map(this::getValueFromAnnotation)
                                       .orElse(false)
                               ||
                               this.reflectionService.getAnnotation(method, "java.beans.Transient")
                                       .map(this::getValueFromAnnotation)
                                       .orElse(false);
            }

            // next check field for same things:
            if (!shouldBeIgnored && property.getField() != null) {
                // A static or transient field removes the whole property even when it has a public
                // getter, because these checks do not depend on the method.
                final int fieldModifiers = property.getField().getModifiers();

                shouldBeIgnored = Modifier.isStatic(fieldModifiers)
                                  ||
                                  Modifier.isTransient(fieldModifiers)
                                  ||
                                  this.reflectionService.getAnnotation(property.getField(), "com.fasterxml.jackson.annotation.JsonIgnore")
                                          .map(this::getValueFromAnnotation)
                                          .orElse(false);
            }

            if (shouldBeIgnored) {
                iter.remove();
            }
        }
    }

    /**
     * Sets a custom name from a JsonProperty value, looking at the mode's method first and the
     * field second; for example, a getter getFullName annotated with JsonProperty("full_name") is
     * emitted as full_name.
     */
    private void correctlyNameProperties(final List<Property> properties, final Function<Property, Method> methodToCheck) {
        final String jsonPropertyAnnotationName = "com.fasterxml.jackson.annotation.JsonProperty";

        properties.forEach(property -> {
            // first check getter/setter methods:
            final Method method = methodToCheck.apply(property);
            // Stays null when there is no method and becomes "" when the annotation or its value
            // is missing; both mean no rename.
            String customName = null;
            if (method != null) {
                customName = this.reflectionService.getAnnotation(method, jsonPropertyAnnotationName)
                                     .flatMap(annotation -> this.reflectionService.getAnnotationFieldValue(annotation, "value"))
                                     .map(obj -> (String) obj)
                                     .orElse("");
            }

            // next, check field:
            if ((customName == null || customName.isEmpty()) && property.getField() != null) {
                customName = this.reflectionService.getAnnotation(property.getField(), jsonPropertyAnnotationName)
                                     .flatMap(annotation -> this.reflectionService.getAnnotationFieldValue(annotation, "value"))
                                     .map(obj -> (String) obj)
                                     .orElse("");
            }

            if (customName != null && !customName.isEmpty()) {
                property.setCustomName(customName);
            }
        });
    }

    /**
     * Gets candidates from the public methods, including inherited ones, and matches them by name
     * to fields declared on this class only, so a superclass's fields are never attached.
     */
    private List<Property> listProperties(final Class<?> type) {
        final Method[] methods = type.getMethods();

        final Map<String, Method> getters = new HashMap<>();
        final Map<String, Method> setters = new HashMap<>();

        // loop over methods & bucketize by getters & setters
        for (Method method : methods) {
            // skip getClass, it is not a useful property:
            if (method.getName().equals("getClass")) {
                continue;
            }

            // check if method is getter:
            if (method.getName().startsWith("get") && method.getName().length() > 3 && method.getParameterCount() == 0 && method.getReturnType() != void.class) {
                // Example: getFirstName gives firstName; only the first letter is lowered, so
                // getURL gives uRL.
                final String name = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);

                getters.put(name, method);
            } else if (method.getName().startsWith("is") && method.getName().length() > 2 && method.getParameterCount() == 0 && method.getReturnType() == boolean.class) {
                final String name = Character.toLowerCase(method.getName().charAt(2)) + method.getName().substring(3);

                getters.put(name, method);
            }

            // check if method is setter:
            else if (method.getName().startsWith("set") && method.getName().length() > 3 && method.getParameterCount() == 1) {
                final String name = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);

                setters.put(name, method);
            }
        }

        // bucketize fields:

        final Map<String, Field> fields = Arrays.stream(type.getDeclaredFields()).collect(Collectors.toMap(Field::getName, f -> f));

        // next loop over all getters & setters to match them to 1 property with a matching type for getter & setter:

        final List<Property> properties = new ArrayList<>();

        // The union of getter and setter names gives each property exactly once; field names alone
        // do not create properties here.
        final Set<String> names = new HashSet<>(getters.keySet());
        names.addAll(setters.keySet());

        // At least one of getter or setter is non-null for every name, since the name came from
        // one of the two maps.
        for (String name : names) {
            final Method get = getters.get(name);
            final Method set = setters.get(name);
            final Field field = fields.get(name);

            // Here set is non-null, and its single parameter gives the property type.
            if (get == null) {
                // no getter, only setter: use setter type
                properties.add(new Property(name, get, set, field, set.getParameterTypes()[0]));
            } else if (set == null) {
                // no setter, only getter: use getter type
                properties.add(new Property(name, get, set, field, get.getReturnType()));
            } else {
                // Example: a getter returning Number with a setter taking Integer uses Number; a
                // getter returning String with a setter taking Integer matches no branch, so the
                // property is dropped even if a field exists.
                final Class<?> gt = get.getReturnType();
                final Class<?> st = set.getParameterTypes()[0];

                if (gt == st) {
                    // both have same type, use it
                    properties.add(new Property(name, get, set, field, gt));
                } else if (gt.isAssignableFrom(st)) {
                    // return type can handle setter type, use getter type
                    properties.add(new Property(name, get, set, field, gt));
                } else if (st.isAssignableFrom(gt)) {
                    // parameter type can handle getter type, use setter type
                    properties.add(new Property(name, get, set, field, st));
                }
                // otherwise no getter & setter with compatible types found, skip
            }
        }

        // lastly, for records, any "leftover" fields can be assumed to be getters since records lack setters & Lombok getters:
        if (type.getSuperclass() != null && type.getSuperclass().getName().equals("java.lang.Record")) {
            // all leftover data fields are getter fields:
            Arrays.stream(type.getDeclaredFields())
                    .filter(field -> !names.contains(field.getName()))
                    .forEach(field -> properties.add(new Property(field.getName(), null, null, field, field.getType())));
        } else {
            // regular classes can include public fields for getter invocation only:
            Arrays.stream(type.getDeclaredFields())
                    .filter(field -> !names.contains(field.getName()))
                    .filter(field -> Modifier.isPublic(field.getModifiers()))
                    .forEach(field -> properties.add(new Property(field.getName(), null, null, field, field.getType())));
        }

        // Holds the getter and setter properties plus the leftover declared fields: for records
        // all of them, because accessors like name() never match the get/is prefixes, and for
        // other classes only public ones; fields that already share a property name are not added
        // again.
        return properties;
    }

    /**
     * Name comparison covers Object and Jackson's JsonNode, while isAssignableFrom covers every
     * Map implementation.
     */
    private boolean isObject(final Class<?> type) {
        return type.getName().equals(Object.class.getName()) ||
               Map.class.isAssignableFrom(type) ||
               type.getName().equals("com.fasterxml.jackson.databind.JsonNode");
    }

    /**
     * Flux is matched by name and treated as a collection; because this check runs before
     * isDeferredResult in toJson, a Flux becomes an array.
     */
    private boolean isCollection(final Class<?> type) {
        return Collection.class.isAssignableFrom(type) ||
               type.isArray() ||
               type.getName().equals("reactor.core.publisher.Flux");
    }

    /**
     * Checks the type and each of its superclasses for Spring's HttpEntity.
     */
    private boolean isHttpEntity(final Class<?> type) {
        // Walks superclasses only, not interfaces, so subclasses such as ResponseEntity also
        // match.
        Class aClass = type;
        while (aClass != null) {
            if (aClass.getName().equals("org.springframework.http.HttpEntity")) {
                return true;
            }
            aClass = aClass.getSuperclass();
        }
        return false;
    }

    /**
     * Also walks superclasses only; Callable is an interface, so it matches only when the type is
     * Callable itself, not a class that implements it.
     */
    private boolean isDeferredResult(final Class<?> type) {
        Class aClass = type;
        while (aClass != null) {
            if (aClass.getName().equals("org.springframework.web.context.request.async.DeferredResult") ||
                aClass.getName().equals("org.springframework.web.context.request.async.WebAsyncTask") ||
                aClass.getName().equals("java.util.concurrent.Callable") ||
                aClass.getName().equals("reactor.core.publisher.Mono") ||
                aClass.getName().equals("reactor.core.publisher.Flux") ||
                aClass.getName().equals("java.util.concurrent.CompletableFuture")) {
                return true;
            }
            aClass = aClass.getSuperclass();
        }
        return false;
    }

    /**
     * A raw wrapper without type arguments gives an anonymous object; the raw class argument is
     * not used.
     */
    private ScannedJsonNode getHttpEntityJsonType(final Class<?> type, final Type genericType, final List<Class<?>> typesToExcludeToPreventLoop, final Parameters parameters) {
        if (genericType instanceof ParameterizedType) {
            return getParameterizedTypeJsonType(((ParameterizedType) genericType), typesToExcludeToPreventLoop, parameters);
        }

        return new ScannedAnonymousObjectNode();
    }

    /**
     * Example: String[] maps to an array of string nodes through the component type, with a null
     * property, so no generic information is carried below the component.
     */
    private ScannedJsonNode getCollectionJsonType(final Class<?> type, final Type genericType, final List<Class<?>> typesToExcludeToPreventLoop, final Parameters parameters) {
        if (type.isArray()) {
            final ScannedJsonNode elementType = toJson(parameters.deriveParameters(type.getComponentType(), null, typesToExcludeToPreventLoop));
            return new ScannedArrayNode(elementType);
        }

        // List<Address> maps to an array whose element comes from its first type argument.
        if (genericType instanceof ParameterizedType) {
            final ScannedJsonNode elementType = getParameterizedTypeJsonType(((ParameterizedType) genericType), typesToExcludeToPreventLoop, parameters);
            return new ScannedArrayNode(elementType);
        }

        // A raw collection such as a bare List reaches this fallback.
        this.logger.warn("Unmappable collection type will be mapped to object-array: " + type.getName());
        return new ScannedArrayNode(new ScannedAnonymousObjectNode());
    }

    /**
     * Resolves only the first type argument, which is the element for collections and the payload
     * for wrappers; for example, ResponseEntity<List<User>> takes the nested-collection branch and
     * yields an array of User.
     */
    private ScannedJsonNode getParameterizedTypeJsonType(final ParameterizedType genericType, final List<Class<?>> typesToExcludeToPreventLoop, final Parameters parameters) {
        final Type[] typeArguments = genericType.getActualTypeArguments();
        if (typeArguments.length > 0) {
            if (typeArguments[0] instanceof ParameterizedType) {
                final ParameterizedType paramType = (ParameterizedType) typeArguments[0];

                // A nested collection recurses with the nested ParameterizedType as its own
                // generic type, so List<List<String>> gives an array of arrays of strings.
                if (isCollection((Class) paramType.getRawType())) {
                    return getCollectionJsonType((Class) paramType.getRawType(), paramType, typesToExcludeToPreventLoop, parameters);
                }

                // Example: for Optional<Page<User>> the raw class Page is explored under a
                // placeholder property whose generic type is Page<User>, so the type variable
                // inside Page resolves to User and, being parameterized, the result is not cached.
                if (paramType.getRawType() instanceof Class) {
                    // trick: return Type with a root Property so that calling that property's getGenericType gets the fixed nested type: (e.g., List<List of String> -> use List of String as exact type:
                    final Property property = new Property("", null, null, null, null);
                    final Parameters derivedParams = parameters.deriveParameters((Class) paramType.getRawType(), property, typesToExcludeToPreventLoop);
                    // the nested type is declared where the outer one is, so a type variable in it climbs from the same parent:
                    derivedParams.parentParameters = parameters.parentParameters;

                    // The mode's original function is kept for every other property; children
                    // inherit the overriding function, but their properties are different
                    // instances, so the identity check sends them to this fallback.
                    final Function<Property, Type> fallbackDefault = derivedParams.genericTypeFromPropertyFunction;

                    derivedParams.genericTypeFromPropertyFunction = prop -> {
                        if (prop == property) {
                            return paramType;
                        } else {
                            return fallbackDefault.apply(prop);
                        }
                    };

                    return toJson(derivedParams);
                }

                this.logger.warn("Unable to get nested parameterizedtype, mapping to object: " + paramType.getTypeName());
                return new ScannedAnonymousObjectNode();
            } else if (typeArguments[0] instanceof WildcardType) {
                // wildcard such as List<?>, no names to bind so return empty object
                return new ScannedAnonymousObjectNode();
            } else if (typeArguments[0] instanceof Class) {
                // A plain class argument recurses with a null property, so List<String> gives a
                // string element.
                return toJson(parameters.deriveParameters((Class) typeArguments[0], null, typesToExcludeToPreventLoop));
            }

            // <T>
            else if (typeArguments[0] instanceof TypeVariable) {
                // A type variable is resolved through the parent's property type, e.g. a List<T>
                // inside Page<User> uses Page<User> and recurses on its first argument with the
                // parent's parameters, so a variable there climbs one parent further.
                if (parameters.parentParameters != null) {
                    // This is the generic type of the property that reached the enclosing class,
                    // read with the parent's own mode function.
                    final Type parentTypeWithTypeVar = parameters.parentParameters.genericTypeFromPropertyFunction.apply(parameters.parentParameters.property);

                    if (parentTypeWithTypeVar instanceof ParameterizedType) {
                        return getParameterizedTypeJsonType((ParameterizedType) parentTypeWithTypeVar, typesToExcludeToPreventLoop, parameters.parentParameters);
                    } else if (parentTypeWithTypeVar instanceof Class) {
                        // A raw parent type is explored as a plain class with no property.
                        return toJson(parameters.deriveParameters((Class) parentTypeWithTypeVar, null, typesToExcludeToPreventLoop));
                    }
                }

                // Reached with no parent, or when the parent's generic type is null or neither a
                // ParameterizedType nor a Class.
                this.logger.warn("Unable to get type variable, will map to object: " + parameters.property);
                return new ScannedAnonymousObjectNode();
            }

            // Other Type kinds, such as GenericArrayType (T[]), fall through to an anonymous
            // object.
            this.logger.warn("Unsupported parameterizedtype for " + typeArguments[0].getTypeName());
            return new ScannedAnonymousObjectNode();
        }

        // A ParameterizedType with no arguments lands here.
        this.logger.warn("Unable to get actual type parameter for " + genericType.getTypeName());
        return new ScannedAnonymousObjectNode();
    }

    /**
     * The checks run in order string, number, boolean and enum, and the first match decides the
     * node kind; each node is labelled with the class's simple name.
     */
    private ScannedJsonNode getPrimitiveJsonType(final Class<?> type) {
        final String typeName = type.getName();

        if (PrimitiveChecker.isStringPrimitive(typeName)) {
            final ScannedStringNode node = new ScannedStringNode();
            node.setDataType(type.getSimpleName());
            return node;
        }

        if (PrimitiveChecker.isNumberPrimitive(typeName)) {
            final ScannedNumberNode node = new ScannedNumberNode();
            node.setDataType(type.getSimpleName());
            return node;
        }

        if (PrimitiveChecker.isBooleanPrimitive(typeName)) {
            final ScannedBooleanNode node = new ScannedBooleanNode();
            node.setDataType(type.getSimpleName());
            return node;
        }

        if (type.isEnum()) {
            final ScannedStringNode node = new ScannedStringNode();
            node.setDataType(type.getSimpleName());

            // Uses the constants' toString values. Example: an enum with 10 constants gives its
            // first 8 joined by commas, followed by ", ... (+2 more)".
            final Object[] enumValues = type.getEnumConstants();
            if (enumValues != null) {
                // limit the amount of enum constants in sample data because some enums can have massive amounts of constants (e.g., countries)
                final int maxAmount = 8;
                String examples = Arrays.stream(enumValues)
                        .map(o -> o.toString())
                        .limit(maxAmount)
                        .collect(Collectors.joining(", "));
                if (enumValues.length > maxAmount) {
                    final int remainder = enumValues.length - maxAmount;
                    examples = examples + ", ... (+" + remainder + " more)";
                }

                node.setExample(examples);
            }

            return node;
        }

        // Any other type that PrimitiveChecker accepts is documented as a string, with a warning.
        this.logger.warn("Unknown primitive type will be mapped as string: " + type.getName());
        final ScannedStringNode node = new ScannedStringNode();
        node.setDataType(type.getSimpleName());
        return node;
    }

    /**
     * Reads the value attribute as a boolean; a missing attribute gives false, and a non-Boolean
     * value would throw ClassCastException on the cast.
     */
    private boolean getValueFromAnnotation(final Annotation annotation) {
        return this.reflectionService.getAnnotationFieldValue(annotation, "value")
            .map(obj -> (boolean) obj)
            .orElse(false);
    }

    /**
     * null counts as void, so toJson returns a null node instead of failing on a missing type.
     */
    private boolean isVoidType(final Class<?> type) {
        return type == null || void.class.equals(type) || Void.class.equals(type);
    }


    /**
     * Annotations are addressed by class-name strings; toJson later casts the results to
     * ContextApi and ContextApiProperty, so implementations must return real annotation instances
     * for those names.
     */
    public interface ObjectToJsonReflection {
        Optional<Object> getAnnotationFieldValue(final Annotation annotation, final String name);
        Optional<Annotation> getAnnotation(final Method method, final String annotationName);
        Optional<Annotation> getAnnotation(final Field field, final String annotationName);
        Optional<Annotation> getAnnotation(final Class<?> type, final String annotationName);
    }

    /**
     * debug traces each type and property visited, and warn reports every fallback to an anonymous
     * object or string.
     */
    public interface ObjectToJsonLogger {

        void debug(CharSequence message);

        void info(CharSequence message);

        void warn(CharSequence message);

    }


    /**
     * One instance per level of recursion, with public mutable fields; the mode functions and the
     * cache are shared down the chain, while type, property and parentParameters differ per level.
     */
    public static class Parameters {

        // parent Parameters instance
        public Parameters parentParameters;

        // type to interrogate for fields & getter methods:
        public Class<?> type;

        // parent property linking to `type`:
        public Property property;

        // all types that should be skipped because they already appear in a parent Parameter instance (this list prevents from infinite loops in types with circular dependencies (e.g., User has List of Task, Task has Watchers, Watchers is User):
        public List<Class<?>> typesToExcludeToPreventLoop;

        // function to retrieve specific type of method (getter or setter) from a mapped JsonProperty
        public Function<Property, Method> methodFromPropertyFunction;

        // function to determine the generic type of a Property instance based on whether this process is serializing or deserializing to JSON:
        public Function<Property, Type> genericTypeFromPropertyFunction;

        // filter for properties to retain; e.g., fields & getters during serialization, additionally setters during deserialization:
        public Predicate<Property> shouldIncludeProperty;

        // the cache of types; this cache itself should also be dependent on whether this process is serializing or deserializing as the property filter function can yield different fields for generating JSON:
        public Map<Class, ScannedJsonNode> cacheOfTypes;


        /**
         * Links the new level to this one as its parent and copies the mode's functions and cache
         * reference, so the whole recursion stays in one mode; the exclusion list is passed by
         * reference, not copied.
         */
        Parameters deriveParameters(final Class<?> childType, final Property childProperty, final List<Class<?>> childTypesToExclude) {
            final Parameters derived = new Parameters();
            derived.parentParameters = this;

            derived.type = childType;
            derived.property = childProperty;
            derived.typesToExcludeToPreventLoop = childTypesToExclude;

            derived.shouldIncludeProperty = this.shouldIncludeProperty;
            derived.methodFromPropertyFunction = this.methodFromPropertyFunction;
            derived.genericTypeFromPropertyFunction = this.genericTypeFromPropertyFunction;
            derived.cacheOfTypes = this.cacheOfTypes;

            return derived;
        }
    }


}
