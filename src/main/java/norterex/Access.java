package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a command may change a repository: its git directory must be writable; otherwise the
 * user is told so and the command does nothing.
 */
final class Access {
    private Access() {
    }

    static boolean isPermitted(@NotNull RepoRoot repo, @NotNull String title, @NotNull UiContext uiContext) {
        final Path gitDir = repo.getPath().resolve(".git");
        if (!Files.exists(gitDir) || Files.isWritable(gitDir)) {
            return true;
        }
        MessageDialogs.showError("sgRepositoryReadOnly", title, "The repository " + repo.getPath() + " is read-only.",
                "Its git directory can't be written, so the command can't change it.", false, uiContext);
        return false;
    }
}
