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

    /** "git reset -q HEAD -- files": gives the files the state of HEAD in the index again. */
    public void unstage(@NotNull Collection<RepoPath> files, @NotNull ProgressMonitor2 feedback, @Nullable ProgressDialog dialog)
            throws GitException {
        run("reset", pathsOf(files), List.of("-q", "HEAD"), feedback, dialog, null);
    }

    /** "git rm --cached -r -q -- files": takes the files out of the index, for a HEAD without a commit. */
    public void reset(@NotNull Collection<RepoPath> files, @NotNull ProgressMonitor2 feedback, @Nullable ProgressDialog dialog)
            throws GitException {
        run("rm", pathsOf(files), List.of("--cached", "-r", "-q"), feedback, dialog, null);
    }

    @NotNull
    private static List<String> pathsOf(@NotNull Collection<RepoPath> files) {
        final List<String> paths = new ArrayList<>();
        for (RepoPath file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }
}
