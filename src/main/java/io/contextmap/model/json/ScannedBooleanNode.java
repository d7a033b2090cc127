/*
 * Marks a JSON boolean value; it starts with data type BOOLEAN.
 */
package io.contextmap.model.json;

/**
 * A JSON boolean.
 */
public class ScannedBooleanNode extends ScannedJsonNode {

    public ScannedBooleanNode() {
        super("BOOLEAN");
    }
}
