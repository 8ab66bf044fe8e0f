package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the repository a file lies in (the nearest folder above it with a {@code .git} or
 * {@code .hg}), and, as a task, opens the located file's log through the window manager.
 */
public final class PathLocator implements Task {
    private final Path path;
    private final boolean allowRoot;
    private final String revision;
    private final RefName ref;
    private final NorteRexApp app;
    private final LaunchOptions options;

    public PathLocator(@NotNull Path path, boolean allowRoot, @Nullable String revision, @Nullable RefName ref, @NotNull NorteRexApp app, @NotNull LaunchOptions options) {
        this.path = path;
        this.allowRoot = allowRoot;
        this.revision = revision;
        this.ref = ref;
        this.app = app;
        this.options = options;
    }

    @Override
    public void run(@NotNull CommitFilter filter) {
        final UiContext uiContext = options.getUiContext();
        final LocatedPath located = locate(path, allowRoot, revision, app, uiContext, ref != null ? ref : RefName.DEFAULT);
        if (located == null) {
            ApplicationThread.runOnUi(() -> MessageDialogs.showMessage("sgMainFramePathNotLocatedInRepository", "Open",
                    path + " is not located in a repository.", "The file might not be versioned.", true, uiContext));
            return;
        }
        final Labelled file = LabelledFactory.create(located.getFile(), located.getRepoPath());
        new GitLogOpen(file, LogRevisionSpec.DEFAULT, app.getRepositoryProvider(), options).run(filter);
    }

    /**
     * The repository kind, file and repository path of a file, or null when no folder above it is a
     * repository; a repository root itself counts only with allowRoot.
     */
    @Nullable
    public static LocatedPath locate(@NotNull Path file, boolean allowRoot, @Nullable String revision, @NotNull NorteRexApp app,
                                     @NotNull UiContext uiContext, @NotNull RefName ref) {
        final Path absolute = file.toAbsolutePath().normalize();
        for (Path dir = absolute; dir != null; dir = dir.getParent()) {
            final VcsType type = Files.exists(dir.resolve(".git")) ? VcsType.GIT : Files.isDirectory(dir.resolve(".hg")) ? VcsType.HG : null;
            if (type == null) {
                continue;
            }
            if (dir.equals(absolute) && !allowRoot) {
                return null;
            }
            final RepoPath repoPath = RepoPath.of(dir.relativize(absolute).toString().replace('\\', '/'));
            return new LocatedPath(type, absolute, repoPath);
        }
        return null;
    }
}
