package io.contextmap.model.json;

/**
 * A JSON array whose items are described by one element node.
 */
public class ScannedArrayNode extends ScannedJsonNode {
    /**
     * One node describes every item, and setElement can replace it after construction.
     */
    private ScannedJsonNode element;

    public ScannedArrayNode(ScannedJsonNode element) {
        super("ARRAY");
        this.element = element;
    }

    public ScannedJsonNode getElement() {
        return element;
    }

    public void setElement(ScannedJsonNode element) {
        this.element = element;
    }
}
