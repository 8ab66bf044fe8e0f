/*
 * Tests the conversions between hex strings, CommitId and jgit's ObjectId. It covers the round
 * trip, equality and hashing across sources, the short name, and which strings are valid ids.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;

class CommitIdConverterTest {

    /**
     * A full id of 40 lowercase hex characters.
     */
    private static final String HEX = "0123456789abcdef0123456789abcdef01234567";

    @Test
    void hexRoundTripThroughObjectId() {
        final CommitId id = CommitIdConverter.parse(HEX);
        assertEquals(HEX, id.getHash());

        final ObjectId objectId = CommitIdConverter.toObjectId(id);
        assertEquals(ObjectId.fromString(HEX), objectId);
        assertEquals(id, CommitIdConverter.toCommitId(objectId));

        // Equal ids from different sources are one map key.
        final Map<CommitId, String> map = new HashMap<>();
        map.put(id, "x");
        assertEquals("x", map.get(CommitIdConverter.toCommitId(ObjectId.fromString(HEX))));
        // The short name is the first 7 characters of the hash.
        assertEquals("0123456", CommitNames.getShortName(id));
    }

    @Test
    void onlyFullHexIdsAreValid() {
        // Uppercase hex is accepted and parsed to the lowercase hash.
        assertTrue(CommitIdConverter.isValid(HEX.toUpperCase()));
        assertEquals(HEX, CommitIdConverter.parse(HEX.toUpperCase()).getHash());
        // A 7-character abbreviation is not a full id and is rejected.
        assertFalse(CommitIdConverter.isValid("0123456"));
        // Turning 'a' into 'g' leaves a character that is not hex.
        assertFalse(CommitIdConverter.isValid(HEX.replace('a', 'g')));
        // A name such as HEAD is not parsed.
        assertThrows(IllegalArgumentException.class, () -> CommitIdConverter.parse("HEAD"));
    }
}
