package norterex;

/**
 * A read-only view of a repository context: its workspace, root, options, branches and repository.
 */
public interface ContextFactory {

    WorkspaceInfo getWorkspaceInfo();

    WorkspaceRoot getWorkspaceRoot();

    Options getOptions();

    BranchView getBranchView();

    RepositoryRef getRepositoryRef();

    BranchState getBranchModel();
}
