/*
 * A RepoRoot for a scanned repository that also holds the scan ranges it was built for and a weak
 * reference to its LocalRepository. create and createWithRepository build placeholder roots with
 * empty refs and filters. createScanned and copyWith derive the full state from a RepoConfig
 * through createWith, passing a lambda that calls the private constructor with the repository and
 * ranges added. The extra queries return the Git-Flow default remote, whether a git-svn directory
 * exists, and the commit time of the reviews ref.
 */
package norterex;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Path;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScannedRepo extends RepoRoot implements RepositoryHolder {
	/**
	 * Weak, so the repository can be collected while this root is still held. getRepository2 and
	 * getScanningRepository then return null.
	 */
	private final WeakReference repositoryRef;
	private final RepoPath scanRanges;

	/**
	 * Unlike createWithRepository, which marks the root MISSING at ROOT ranges, this passes a null
	 * validity and keeps the caller's ranges.
	 */
	public static ScannedRepo create(Path path, RepoPath validRanges, RepositoryBase fileSystem, @NotNull FS fs) {
		return new ScannedRepo(path, null, RepositoryState2.NORMAL, false, null, false, null, RefDatabase.empty(), null, LabeledPathList.EMPTY, null, null, null, (LocalRepository) fileSystem, validRanges, PathFilter.empty(), RemoteTracking.empty(), true, null, null, null, null, fs, null, false, null, null);
	}

	public static ScannedRepo createWithRepository(Path path, @Nullable LocalRepository repo, @NotNull FS fs) {
		return new ScannedRepo(path, RepoValidity.MISSING, RepositoryState2.NORMAL, false, null, false, null, RefDatabase.empty(), null, LabeledPathList.EMPTY, null, null, null, repo, RepoPath.ROOT, PathFilter.empty(), RemoteTracking.empty(), true, null, null, null, null, fs, null, false, null, null);
	}

	/**
	 * Rebuilds the root for a new environment and keeps the path, the ranges and the repository.
	 * Without a repo config it falls back to a MISSING root at ROOT ranges. Otherwise the notNull
	 * in the lambda requires that the repository has not yet been collected.
	 */
	public static ScannedRepo copyWith(ScannedRepo orig, ClientEnvironment env) {
		if (!env.hasRepoConfig()) {
			return ScannedRepo.createWithRepository(orig.getPath(), orig.getRepository2(), env.getExecutor().getFileSystem());
		}
		RepoConfig repoConfig = env.getRepoConfig();
		GitIndexFile gitIndexFile = repoConfig.getDirCache(true);
		// The lambda maps its arguments by name, not by position: subConfig arrives right after
		// gitFlowConfig but goes into the constructor's LfsInfo slot after fs, and repoAdmin,
		// label and moduleInfo move ahead of it.
		return (ScannedRepo) ScannedRepo.createWith(orig.getPath(), orig.scanRanges.isRoot(), repoConfig, gitIndexFile != null ? gitIndexFile.getCache() : null, env.getValidator(), env.getExecutor().getExecutable(), (path, validity, state, bareRepo, headRef, detaching, commitId, refSnapshot, rangeScanState, pathList, rebaseState, indexRead, workListBuilder, attributes, remoteSettings, initialized, gitFlowConfig, subConfig, repoAdmin, label, moduleInfo, fs, worktree, config, treeSource) -> new ScannedRepo(path, validity, state, bareRepo, headRef, detaching, commitId, refSnapshot, rangeScanState, pathList, rebaseState, indexRead, workListBuilder, (LocalRepository) Assertions.notNull((LocalRepository) orig.repositoryRef.get()), orig.scanRanges, attributes, remoteSettings, initialized, gitFlowConfig, repoAdmin, label, moduleInfo, fs, subConfig, worktree, config, treeSource));
	}

	public static ScannedRepo createScanned(Path dir, RepoPath scanRanges, LocalRepository repository, RepoConfig repoConfig, @Nullable IndexSnapshot2 indexSnapshot, RepositoryValidator validator, @Nullable Path gitDir) {
		// createWith receives only whether scanRanges is the root; the full ranges and the
		// repository reach the instance through the lambda.
		return (ScannedRepo) ScannedRepo.createWith(dir, scanRanges.isRoot(), repoConfig, indexSnapshot, validator, gitDir, (path, validity, state, bareRepo, headRef, detaching, commitId, refSnapshot, rangeScanState, pathList, rebaseState, indexRead, workListBuilder, attributes, remoteSettings, initialized, gitFlowConfig, subConfig, repoAdmin, label, moduleInfo, fs, worktree, config, treeSource) -> new ScannedRepo(path, validity, state, bareRepo, headRef, detaching, commitId, refSnapshot, rangeScanState, pathList, rebaseState, indexRead, workListBuilder, repository, scanRanges, attributes, remoteSettings, initialized, gitFlowConfig, repoAdmin, label, moduleInfo, fs, subConfig, worktree, config, treeSource));
	}

	private ScannedRepo(Path path, @Nullable RepoValidity validity, @NotNull RepositoryState2 state, boolean bareRepo, @Nullable CommitInfo headRef, boolean detaching, @Nullable RefName commitId, RefDatabase refSnapshot, @Nullable WorktreeInfo rangeScanState, @NotNull LabeledPathList pathList, @Nullable RebaseState rebaseState, @Nullable RepoMeta indexRead, @Nullable RepoExtra workListBuilder, @Nullable LocalRepository repository, RepoPath scanRanges, @NotNull PathFilter attributes, RemoteTracking remoteSettings, boolean initialized, @Nullable GitFlowConfig gitFlowConfig, @Nullable RepoConfigData repoAdmin, @Nullable String label, @Nullable HooksInfo moduleInfo, @NotNull FS fs, @Nullable LfsInfo subConfig, boolean worktree, @Nullable Config config, @Nullable SubmoduleInfo treeSource) {
		super(path, validity, state, bareRepo, headRef, detaching, commitId, refSnapshot, rangeScanState, pathList, rebaseState, indexRead, workListBuilder, attributes, remoteSettings, initialized, gitFlowConfig, repoAdmin, label, moduleInfo, fs, subConfig, worktree, config, treeSource);
		// A null repository is wrapped too, so get returns null from the start in that case.
		this.repositoryRef = new WeakReference(repository);
		this.scanRanges = scanRanges;
	}

	@Nullable
	public LocalRepository getRepository2() {
		return (LocalRepository) this.repositoryRef.get();
	}

	@Override
	public RepoPath combineRanges(RepoPath localPath) {
		return RepoPath.combine(this.scanRanges, localPath);
	}

	@NotNull
	public RepoPath getScanRanges() {
		RepoPath repoPath = this.scanRanges;
		return repoPath;
	}

	@NotNull
	public RepoNode newView() {
		// A view over this repository that starts at its root path.
		return new RepoNode(this, RepoPath.ROOT);
	}

	/**
	 * The remote a push of a branch falls back to when neither the branch nor the push settings
	 * name one: the Git-Flow remote, or null without a Git-Flow config.
	 */
	@Nullable
	public RemoteName getDefaultRemote() {
		GitFlowConfig gitFlow = getOptions();
		return gitFlow != null ? gitFlow.getRemote() : null;
	}

	@Override
	@Nullable
	public RepositoryBase getScanningRepository() {
		return this.getRepository2();
	}

	/** Whether the repository is bridged to Subversion (git-svn). */
	public boolean isSvn() {
		// A null path gives false without touching the disk.
		final Path path = getPath();
		return path != null && RepoConfig.hasSvnDir(path);
	}

	/**
	 * When the stored reviews last changed: the commit time of the reviews ref; null without stored
	 * reviews.
	 */
	@Nullable
	public ReviewInfo getReviewInfo() {
		// Without a reviews commit or a path there is nothing to read, so the result is null.
		final CommitId head = getRefStore().getCommit(ReviewDatabase.reviewsRef);
		final Path path = getPath();
		if (head == null || path == null) {
			return null;
		}
		// Each call opens a new JGit repository found by searching upward from path, and
		// try-with-resources closes it and the walk. Commit time is in seconds; the long multiply
		// gives milliseconds without int overflow, e.g. 1,700,000,000 s becomes 1,700,000,000,000
		// ms.
		try (Repository repository = new FileRepositoryBuilder().findGitDir(path.toFile()).build(); RevWalk walk = new RevWalk(repository)) {
			final long time = walk.parseCommit(CommitIdConverter.toObjectId(head)).getCommitTime() * 1000L;
			return () -> time;
		} catch (IOException e) {
			// Any read failure yields null, the same result as having no stored reviews.
			return null;
		}
	}
}
