package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Selects the node of a repository in a repository window's repository view.
 */
public interface NodeSelector {

    /** Selects the repository at the path; false when the window shows no such repository. */
    boolean selectRepository(@NotNull Path repository);
}
