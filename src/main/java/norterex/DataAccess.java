package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * How a YAML config file is read into its root node; YamlMerger::read reads it from disk.
 */
public interface DataAccess {

    @NotNull
    ConfigNode read(@NotNull Path file) throws IOException;
}
