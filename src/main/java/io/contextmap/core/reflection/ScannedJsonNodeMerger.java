package io.contextmap.core.reflection;

import io.contextmap.model.json.ScannedArrayNode;
import io.contextmap.model.json.ScannedJsonNode;
import io.contextmap.model.json.ScannedObjectNode;
import io.contextmap.model.json.ScannedObjectNode.ScannedObjectNodeProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScannedJsonNodeMerger {
    /**
     * Joins the value type and the original key, e.g. "STRING" + DELIMITER + "a", so same-named
     * keys with different types stay apart.
     */
    private static final String DELIMITER = "$CTXMP$";
    public static final String COUNT_KEY = "count";
    public static final String TOTAL_KEY = "total";

    private ScannedJsonNode current;
    private int nrOfMergedObjects = 0;

    /**
     * Stamps both total and count on the root with the number of merged nodes, overwriting the
     * count built up during merging; null if nothing was merged.
     */
    public ScannedJsonNode getMergeResult() {
        includeTotalInCurrent();
        return current;
    }

    private void includeTotalInCurrent() {
        if(current == null) {
            return;
        }
        current.getMetaProperties().put(TOTAL_KEY, String.valueOf(nrOfMergedObjects));
        current.getMetaProperties().put(COUNT_KEY, String.valueOf(nrOfMergedObjects));
    }

    /**
     * Null input is ignored and not counted. The first node becomes the root as is; later ones are
     * folded into it.
     */
    public void merge(ScannedJsonNode node) {
        if (node == null) {
            return;
        }

        ScannedJsonNode safeNode = keysWithTypesToPreventCollision(node);
        if (current == null) {
            current = safeNode;
        } else {
            combine(current, safeNode);
        }
        nrOfMergedObjects++;
    }

    /**
     * Adds the json type to the key within the object node makes sure
     * that the set of propertes does not have a collision:
     * eg {a: "a"} {a: 1} => {STRING$CTXMP$a: "a", NUMBER$CTXMP$a: 1}
     */
    private static ScannedJsonNode keysWithTypesToPreventCollision(ScannedJsonNode node) {
        // Non-object nodes keep their identity and are changed in place; only object nodes are
        // rebuilt under prefixed keys.
        if (!(node instanceof ScannedObjectNode)) {
            incrementOccurrenceCount(node);

            if (node instanceof ScannedArrayNode) {
                ScannedArrayNode arrayNode = (ScannedArrayNode) node;
                if (arrayNode.getElement() != null) {
                    ScannedJsonNode safeElement = keysWithTypesToPreventCollision(arrayNode.getElement());
                    arrayNode.setElement(safeElement);
                }
            }

            return node;
        }

        ScannedObjectNode safeNode = new ScannedObjectNode();
        safeNode.setDataType(node.getDataType());
        // Every node visited gets count 1 (or +1 if it already carries one), so a value seen once
        // reads "1".
        incrementOccurrenceCount(safeNode);

        List<ScannedObjectNode.ScannedObjectNodeProperty> properties = ((ScannedObjectNode) node).getProperties();
        // An object with null properties comes back without properties but still counted.
        if (properties == null) {
            return safeNode;
        }
        properties.forEach(prop -> {
            ScannedJsonNode valueNode = keysWithTypesToPreventCollision(prop.getValue());

            String valueType;
            if (valueNode instanceof ScannedArrayNode) {
                ScannedArrayNode valueArrayNode = (ScannedArrayNode) valueNode;
                // an array without a known element type only contributes its own type
                valueType = String.valueOf(valueNode.getDataType())
                        + (valueArrayNode.getElement() != null ? String.valueOf(valueArrayNode.getElement().getDataType()) : "");
            } else {
                valueType = String.valueOf(valueNode.getDataType());
            }
            // Arrays add their element type, e.g. an array of numbers gives the array type
            // followed by the element type, so arrays of different element types do not merge.
            safeNode.addProperty(valueType + DELIMITER + prop.getKey(),
                    valueNode);
        });
        return safeNode;
    }

    /**
     * Combines two arrays / objects: merging element types and properties.
     * The <i>current</i> will be changed.
     * The <i>other</i> node will still be run through the process but allow the change on <i>current</i> to have better references
     * which will allow us to count occurrences.
     */
    private static void combine(ScannedJsonNode existing, ScannedJsonNode other) {
        // Counted on each combine, even when the kinds differ and nothing else is merged.
        incrementOccurrenceCount(existing);

        if (existing instanceof ScannedObjectNode && other instanceof ScannedObjectNode) {
            ScannedObjectNode existingNode = (ScannedObjectNode) existing;
            ScannedObjectNode otherNode = (ScannedObjectNode) other;

            // iterate over all properties of the other and check if they exist
            // in the existing set: if not simply add them, else call combine again
            for(ScannedObjectNodeProperty otherProperty : otherNode.getProperties()) {
                // Properties only in existing are left untouched; their count does not grow.
                incrementOccurrenceCount(existingNode, otherProperty);
            }
        } else if (existing instanceof ScannedArrayNode && other instanceof ScannedArrayNode) {
            ScannedArrayNode existingArray = (ScannedArrayNode) existing;
            ScannedArrayNode otherArray = (ScannedArrayNode) other;
            if (existingArray.getElement() != null && otherArray.getElement() != null) {
                combine(existingArray.getElement(), otherArray.getElement());
            }
        }
    }

    private static void incrementOccurrenceCount(ScannedObjectNode node, ScannedObjectNodeProperty property) {
        // Key lookup relies on the prefixed keys, so only values of the same type are combined.
        if(node.contains(property.getKey())) {
            ScannedObjectNodeProperty propertyToIncrement = node.getProperty(property.getKey());
            if(propertyToIncrement.getValue() != null) {
                combine(propertyToIncrement.getValue(), property.getValue());
            }
        } else {
            node.addProperty(property.getKey(), property.getValue());
        }
    }

    private static void incrementOccurrenceCount(ScannedJsonNode node) {
        if(node.getMetaProperties() == null) {
            node.setMetaProperties(new HashMap<>());
        }
        Map<String, String> meta = node.getMetaProperties();
        if(meta.containsKey(ScannedJsonNodeMerger.COUNT_KEY)) {
            int counter = Integer.parseInt(meta.get(ScannedJsonNodeMerger.COUNT_KEY));
            meta.put(ScannedJsonNodeMerger.COUNT_KEY, String.valueOf(counter + 1));
        } else {
            meta.put(ScannedJsonNodeMerger.COUNT_KEY, "1");
        }
    }
}
