package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a window gets the git settings and the git session for a repository from.
 */
public interface GitStorage {
    /**
     * With interactive set the user may be asked, in the given UI context, to fix missing settings.
     */
    @NotNull
    GitSettings getGitSettings(boolean interactive, @NotNull UiContext uiContext);

    @NotNull
    ClientEnvironment openEnvironment(@NotNull GitEnvironment environment, @NotNull UiContext uiContext);

    /**
     * The git executor the sessions run git with.
     */
    @NotNull
    FileOps getGitExecutor();
}
