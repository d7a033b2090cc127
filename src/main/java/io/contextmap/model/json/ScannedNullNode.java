/*
 * Marks a JSON null value; it starts with data type NULL.
 */
package io.contextmap.model.json;

/**
 * JSON null.
 */
public class ScannedNullNode extends ScannedJsonNode {

    public ScannedNullNode() {
        super("NULL");
    }
}
