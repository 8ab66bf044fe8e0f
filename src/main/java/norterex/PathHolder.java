package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Something that sits at a place in the file system, such as a repository's working tree.
 */
public interface PathHolder {

    @NotNull
    Path getPath();
}
