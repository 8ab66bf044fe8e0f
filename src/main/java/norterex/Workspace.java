package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The workspace of a repository context: the log window and what it shows.
 */
public interface Workspace {

    @NotNull
    LogView getLogView();

    @NotNull
    WorkspaceInfo getWorkspaceInfo();
}
