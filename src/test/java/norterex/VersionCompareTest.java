package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionCompareTest {
    /**
     * The GTK check at start-up warns below "3.20": numeric parts compare as numbers.
     */
    @Test
    void versionPartsCompareAsNumbers() {
        assertTrue(VersionCompare.compare("3.4.2", "3.20") < 0);
        assertTrue(VersionCompare.compare("3.24.1", "3.20") > 0);
        assertEquals(0, VersionCompare.compare("3.20", "3.20"));
    }
}
