package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the settings files kept as YAML (ui-config.yml, accelerators.yml): the file's root node,
 * read once when the file is loaded. A file that can't be read is added to the given problem set
 * and the settings start from an empty root, so the defaults apply.
 */
public abstract class YamlConfigFile {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.config");

    @NotNull
    protected final Path file;
    @NotNull
    protected final ConfigNode root;

    protected YamlConfigFile(@NotNull Path file, @NotNull DataAccess dataAccess, @NotNull Set problems) {
        this.file = file;
        ConfigNode loaded;
        try {
            loaded = dataAccess.read(file);
        } catch (IOException e) {
            LOG.warn("Could not read " + file + ": " + e.getMessage());
            problems.add(file);
            loaded = new ConfigNode(new java.util.LinkedHashMap<>(), "root", () -> { });
        }
        this.root = loaded;
    }
}
