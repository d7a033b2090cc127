/*
 * Marks a JSON string value; it starts with data type STRING.
 */
package io.contextmap.model.json;

/**
 * A JSON string.
 */
public class ScannedStringNode extends ScannedJsonNode {

    public ScannedStringNode() {
        super("STRING");
    }
}
