package io.contextmap.model.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON object with known properties, kept in the order they were added.
 */
public class ScannedObjectNode extends ScannedJsonNode {
    /**
     * Duplicate keys are allowed, and the list keeps insertion order.
     */
    private final List<ScannedObjectNodeProperty> properties = new ArrayList<>();

    public ScannedObjectNode() {
        super("OBJECT");
    }

    /**
     * This always appends, so a second entry under an existing key is unreachable through
     * getProperty.
     */
    public void addProperty(String key, ScannedJsonNode value) {
        properties.add(new ScannedObjectNodeProperty(key, value));
    }

    /**
     * Returns the live list, so changes made through it alter this node.
     */
    public List<ScannedObjectNodeProperty> getProperties() {
        return properties;
    }

    public boolean contains(String key) {
        return getProperty(key) != null;
    }

    /**
     * The first property under the key, or null if there is none.
     */
    public ScannedObjectNodeProperty getProperty(String key) {
        return properties.stream().filter(p -> p.getKey().equals(key)).findFirst().orElse(null);
    }

    public static class ScannedObjectNodeProperty {
        private final String key;
        private final ScannedJsonNode value;

        public ScannedObjectNodeProperty(String key, ScannedJsonNode value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public ScannedJsonNode getValue() {
            return value;
        }
    }
}
