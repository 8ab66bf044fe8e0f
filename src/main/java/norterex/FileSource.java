package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files a file tree is built from: the entries, the root node and its children, and the
 * repository and status they belong to, if any.
 */
public interface FileSource {
    @Nullable
    GitEnvironment getRepository();

    @NotNull
    List getEntries();

    @NotNull
    RepoPath getRootNode();

    @NotNull
    List getChildren();

    @Nullable
    Repository2 getStatus();

    /**
     * The object the tree stands for, shown at its root.
     */
    @Nullable
    Object getValue();
}
