package io.contextmap.model.json;

import java.util.Map;

/**
 * A node of a scanned JSON structure: its data type, documentation and meta properties
 * (such as the occurrence counts that the merger adds; null until set).
 */
public abstract class ScannedJsonNode {
    /**
     * This is mutable so a converter can rename a node after building it, for example to "User" or
     * "Map<String,Integer>".
     */
    private String dataType;
    private String description;
    private String example;
    /**
     * This stays null until set, and the setter stores the given map itself, not a copy.
     */
    private Map<String, String> metaProperties;

    /**
     * Each subclass fixes the starting type, such as "OBJECT" or "ARRAY".
     */
    protected ScannedJsonNode(String dataType) {
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public Map<String, String> getMetaProperties() {
        return metaProperties;
    }

    public void setMetaProperties(Map<String, String> metaProperties) {
        this.metaProperties = metaProperties;
    }
}
