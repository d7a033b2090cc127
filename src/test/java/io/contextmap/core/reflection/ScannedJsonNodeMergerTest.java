/*
 * Checks that ScannedJsonNodeMerger folds object samples into one object whose keys carry each
 * value's type, with counts kept in meta properties.
 */
package io.contextmap.core.reflection;

import io.contextmap.model.json.ScannedArrayNode;
import io.contextmap.model.json.ScannedJsonNode;
import io.contextmap.model.json.ScannedNumberNode;
import io.contextmap.model.json.ScannedObjectNode;
import io.contextmap.model.json.ScannedStringNode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ScannedJsonNodeMergerTest {

    private static ScannedObjectNode sample(String key, ScannedJsonNode value) {
        final ScannedObjectNode node = new ScannedObjectNode();
        node.addProperty(key, value);
        return node;
    }

    private static String count(ScannedObjectNode node, String key) {
        // Throws NullPointerException if the key or its meta properties are missing.
        return node.getProperty(key).getValue().getMetaProperties().get(ScannedJsonNodeMerger.COUNT_KEY);
    }

    @Test
    void mergesSamplesUnderTypePrefixedKeysWithCounts() {
        final ScannedJsonNodeMerger merger = new ScannedJsonNodeMerger();
        merger.merge(sample("a", new ScannedStringNode()));
        // A null sample is skipped: TOTAL_KEY is 3 after three real samples, not 4.
        merger.merge(null);
        merger.merge(sample("a", new ScannedNumberNode()));
        final ScannedObjectNode third = sample("a", new ScannedStringNode());
        third.addProperty("list", new ScannedArrayNode(new ScannedNumberNode()));
        merger.merge(third);

        final ScannedObjectNode result = (ScannedObjectNode) merger.getMergeResult();

        assertEquals("3", result.getMetaProperties().get(ScannedJsonNodeMerger.TOTAL_KEY));
        assertEquals("3", result.getMetaProperties().get(ScannedJsonNodeMerger.COUNT_KEY));
        // a was a string in samples one and three and a number in sample two, which gives counts
        // of 2 and 1. An array key joins ARRAY with its element type.
        assertEquals("2", count(result, "STRING$CTXMP$a"));
        assertEquals("1", count(result, "NUMBER$CTXMP$a"));
        assertEquals("1", count(result, "ARRAYNUMBER$CTXMP$list"));
        // There are only three distinct keys, because the two string a properties share one entry.
        assertEquals(3, result.getProperties().size());
    }

    @Test
    void givesNullWhenNothingWasMerged() {
        final ScannedJsonNodeMerger merger = new ScannedJsonNodeMerger();
        merger.merge(null);

        // With only null merged there is no result at all, not an empty object.
        assertNull(merger.getMergeResult());
    }
}
