package norterex;

/**
 * Where tracked branches come from: a Git remote ({@link RefSettings}) or a git-svn remote
 * ({@link RemoteBranch}); see {@link RemoteTracking#getBranchesFor}.
 */
public interface BranchSource {
}
