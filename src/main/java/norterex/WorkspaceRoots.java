package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The working-tree roots of a repository model: the primary, secondary and tertiary roots and the
 * root of the context view.
 */
public interface WorkspaceRoots {
    @NotNull
    WorkspaceRoot getPrimaryRoot();

    @NotNull
    WorkspaceRoot getSecondaryRoot();

    @NotNull
    WorkspaceRoot getTertiaryRoot();

    WorkspaceRoot getContextRoot();
}
