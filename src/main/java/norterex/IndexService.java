package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes the index of a repository with the git program.
 */
public final class IndexService extends GitCommand {
    public IndexService(@NotNull GitEnvironment environment, @NotNull GitContext context) {
        super(environment, context);
    }

    /** "git add [--force] -- files": stages the files; force also adds ignored ones. */
    public void add(@NotNull Collection<RepoPath> files, boolean force, @NotNull ProgressMonitor2 feedback,
                    @Nullable ProgressDialog dialog) throws GitException {
        final List<String> paths = new ArrayList<>();
        for (RepoPath file : files) {
            paths.add(file.getPath());
        }
        final List<String> options = new ArrayList<>();
        if (force) {
            options.add("--force");
        }
        run("add", paths, options, feedback, dialog, null);
    }
}
