package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import com.miratra.sc.application.ApplicationInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolRegistryTest {
    private static final ApplicationInfo APP = new ApplicationInfo("test", "0", null);

    @TempDir
    Path dir;

    @Test
    void defaultToolsAreWrittenToAndReadBackFromToolsYml() throws IOException {
        List<Tool> defaults = ToolRegistry.createDefaultTools(APP);
        Path file = dir.resolve("tools.yml");
        ToolRegistry.writeTools(defaults, file);

        List<Tool> read = ToolRegistry.readTools(file);
        assertEquals(defaults.size(), read.size());
        assertEquals("Git Version", read.get(defaults.indexOf(find(defaults, "gitVersion"))).getLabel());
        assertEquals("fsck --full --no-progress", find(read, "verifyDatabase").getCommand().getArguments());
    }

    @Test
    void fileWithoutToolsSectionIsRejected() throws IOException {
        Path file = Files.writeString(dir.resolve("other.yml"), "ui: {}\n");
        assertThrows(IOException.class, () -> ToolRegistry.readTools(file));
    }

    @Test
    void gitVersionRunsOnTheRepository() throws Exception {
        new ProcessBuilder("git", "init", "-q", dir.toString()).inheritIO().start().waitFor();
        ToolRegistry registry = ToolRegistry.create(dir.resolve("config"), ConfigOptions.DEFAULT, Collections.emptySet());
        registry.removeDuplicates(APP);
        assertTrue(Files.readString(dir.resolve("config/tools.yml")).contains("gitVersion"));

        StringBuilder output = new StringBuilder();
        for (LoggingInit action : ToolsActions.createActions(registry, dir, java.util.Map.of(), new UiContext() {
        }, output::append, new RepoSource())) {
            if ("Git Version".equals(action.getName())) {
                action.trigger();
            }
        }
        assertTrue(output.toString().startsWith("git version"), output.toString());
    }

    @Test
    void replaceToolsRemembersDeletedDefaults() {
        ToolRegistry registry = ToolRegistry.create(dir, ConfigOptions.DEFAULT, Collections.emptySet());
        registry.removeDuplicates(APP);
        int count = registry.getTools().size();
        List<Tool> kept = new java.util.ArrayList<Tool>(registry.getTools());
        kept.remove(find(kept, "verifyDatabase"));
        registry.replaceTools(kept);

        ToolRegistry reread = ToolRegistry.create(dir, ConfigOptions.DEFAULT, Collections.emptySet());
        reread.removeDuplicates(APP);
        assertEquals(count - 1, reread.getTools().size());
    }

    private static Tool find(List<Tool> tools, String id) {
        return tools.stream().filter(t -> id.equals(t.getId())).findFirst().orElseThrow();
    }
}
