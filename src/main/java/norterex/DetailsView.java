/*
 * Gathers the services of one repository context into a single object for the details pane: the
 * constructor stores each of its twelve arguments in a final field, so they stay fixed for the
 * view's lifetime. It does no work of its own and checks none of its arguments.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details view of a repository context: it shows the repository's state, roots, selection,
 * branches and session. Built once per context, after the context's fields are set.
 */
public final class DetailsView implements DetailsHost, Viewable {
    private final OpenRepoState repoState;
    private final Workspace workspace;
    private final WorkspaceRoots roots;
    private final SelectionContext selectionContext;
    private final RepositoryRef repositoryRef;
    private final ContextHost host;
    private final TreeModel tree;
    private final BranchModel branchModel;
    private final RepoHandle repoServices;
    private final ToolRegistry toolRegistry;
    private final SessionInfo sessionInfo;
    /**
     * A raw map and the only field that may be null, so any reader of it has to handle null.
     */
    private final Map additionalBranchNameData;

    public DetailsView(@NotNull OpenRepoState repoState, @NotNull Workspace workspace, @NotNull WorkspaceRoots roots,
            @NotNull SelectionContext selectionContext, @NotNull RepositoryRef repositoryRef, @NotNull ContextHost host,
            @NotNull TreeModel tree, @NotNull BranchModel branchModel, @NotNull RepoHandle repoServices,
            @NotNull ToolRegistry toolRegistry, @NotNull SessionInfo sessionInfo, @Nullable Map additionalBranchNameData) {
        // Arguments are stored as given, without copying, so the view sees later changes made
        // through the same objects.
        this.repoState = repoState;
        this.workspace = workspace;
        this.roots = roots;
        this.selectionContext = selectionContext;
        this.repositoryRef = repositoryRef;
        this.host = host;
        this.tree = tree;
        this.branchModel = branchModel;
        this.repoServices = repoServices;
        this.toolRegistry = toolRegistry;
        this.sessionInfo = sessionInfo;
        this.additionalBranchNameData = additionalBranchNameData;
    }
}
