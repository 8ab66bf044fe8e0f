/*
 * Checks how property classes resolve a value from system properties and from the settings file
 * loaded by Defaults. A set key wins over its alternates, an unset key falls back to its default,
 * and an int value is kept within bounds. Tests write system properties under Defaults.toSystemKey
 * names. clear undoes both the file and those properties after each test, so that values do not
 * carry into the next one.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A property's value through the first commit's property classes: key, then alternates, then def,
 * kept within min and max.
 */
class PropDescTest {
    /**
     * Every key any test sets; clear removes each afterwards, so a key used by a new test must be
     * added here.
     */
    private static final String[] KEYS = {
        "renameDetection.enabled", "renameDetection.log.enabled", "log.renameDetection.enabled",
        "renameDetection.similarityThreshold", "branches.asHeadSuffix"};

    private static void set(String key, String value) {
        System.setProperty(Defaults.toSystemKey(key), value);
    }

    @AfterEach
    void clear() throws IOException {
        // Loading from a path that does not exist is used to drop settings that a test loaded from
        // a file.
        Defaults.load(Path.of("/nonexistent/norterex.properties"));
        for (String key : KEYS) {
            System.clearProperty(Defaults.toSystemKey(key));
        }
    }

    @Test
    void unsetPropertyGivesItsDefault() {
        assertTrue(new RenameDetectionEnabledProp().getValue());
        // With nothing set, the threshold gives -1; the later test gets the same -1 for "-7" and
        // for "sixty".
        assertEquals(-1, new RenameSimilarityThresholdProp().getValue());
        // a text property without def is null when unset
        assertNull(new AsHeadSuffixProp().getValue());
    }

    @Test
    void alternateKeyIsReadOnlyWhileTheKeyIsUnset() {
        // the second of the comma-separated old keys
        set("log.renameDetection.enabled", "false");
        assertFalse(new RenameDetectionEnabledProp().getValue());
        set("renameDetection.enabled", "true");
        assertTrue(new RenameDetectionEnabledProp().getValue());
    }

    @Test
    void intValueIsKeptWithinBoundsAndNonNumberGivesDefault() {
        set("renameDetection.similarityThreshold", "500");
        // 500 is above the range and comes back as 100.
        assertEquals(100, new RenameSimilarityThresholdProp().getValue());
        set("renameDetection.similarityThreshold", "-7");
        assertEquals(-1, new RenameSimilarityThresholdProp().getValue());
        set("renameDetection.similarityThreshold", " 60 ");
        // Surrounding spaces are accepted: " 60 " gives 60.
        assertEquals(60, new RenameSimilarityThresholdProp().getValue());
        set("renameDetection.similarityThreshold", "sixty");
        assertEquals(-1, new RenameSimilarityThresholdProp().getValue());
    }

    @Test
    void settingsFileIsReadAndSystemPropertyWins(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("norterex.properties");
        // In the file the key is written with the "norterex." prefix.
        Files.writeString(file, "norterex.renameDetection.similarityThreshold=42\n");
        Defaults.load(file);
        assertEquals(42, new RenameSimilarityThresholdProp().getValue());
        set("renameDetection.similarityThreshold", "43");
        // The same key set as a system property takes precedence: 43 replaces the file's 42.
        assertEquals(43, new RenameSimilarityThresholdProp().getValue());
    }
}
