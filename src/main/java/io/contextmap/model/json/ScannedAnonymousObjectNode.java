package io.contextmap.model.json;

/**
 * A JSON object whose properties are not known (loops, maps, Object).
 */
public class ScannedAnonymousObjectNode extends ScannedJsonNode {

    /**
     * This has the same data type as ScannedObjectNode, so tell the two apart by class.
     */
    public ScannedAnonymousObjectNode() {
        super("OBJECT");
    }
}
