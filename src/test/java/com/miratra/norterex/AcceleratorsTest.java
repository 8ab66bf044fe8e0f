package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;

import norterex.ConfigKeys;
import norterex.DefaultKeyStrokes;
import norterex.YamlMerger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AcceleratorsTest {
    @TempDir
    Path dir;

    /**
     * Job: the key bindings of each view are read from its section of accelerators.yml; without
     * a stored completion key stroke the default applies.
     */
    @Test
    void bindingsAreReadPerView() throws Exception {
        Files.writeString(dir.resolve("accelerators.yml"),
                "logAccelerators:\n  " + ConfigKeys.COMMIT.getId() + ": Ctrl+Shift+K\n");

        Accelerators accelerators = Accelerators.load(dir, YamlMerger::read, new HashSet());

        assertEquals("Ctrl+Shift+K", accelerators.getLogGit().get(ConfigKeys.COMMIT).getText());
        assertNull(accelerators.getCompare().get(ConfigKeys.COMMIT));
        assertEquals(DefaultKeyStrokes.COMPLETION.toSwt(), accelerators.getCompletionKeyStroke().toSwt());
    }

    /** Job: a binding to Tab, Escape or Backspace is read back from accelerators.yml. */
    @Test
    void bindingToTabIsRead() throws Exception {
        Files.writeString(dir.resolve("accelerators.yml"),
                "logAccelerators:\n  " + ConfigKeys.COMMIT.getId() + ": Ctrl+Tab\n");

        Accelerators accelerators = Accelerators.load(dir, YamlMerger::read, new HashSet());

        assertEquals("Ctrl+Tab", accelerators.getLogGit().get(ConfigKeys.COMMIT).getText());
    }
}
