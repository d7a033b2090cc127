/*
 * Marks a JSON number value; it starts with data type NUMBER.
 */
package io.contextmap.model.json;

/**
 * A JSON number.
 */
public class ScannedNumberNode extends ScannedJsonNode {

    public ScannedNumberNode() {
        super("NUMBER");
    }
}
