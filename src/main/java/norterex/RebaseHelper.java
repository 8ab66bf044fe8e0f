/*
 * Runs a rebase through the environment's rebase service and decides whether to request
 * merge-preserving mode. That mode is dropped when the global option disables it or when none of
 * the commits to rebase has two or more parents. Those commits come from a HistoryWalker given the
 * source (the branch, or HEAD when from is null) and the onto branch, filtered by commitFilter,
 * cut at fromCommit and then reversed. Two helpers read the amend commit and the message files
 * under rebase-merge in the repository directory.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RebaseHelper {

	/**
	 * Read once when the class is initialised, so later changes to the option do not affect this
	 * field.
	 */
	private static final boolean disableRebaseMerges =
		new RebaseMergesOption().getValue();

	public static void rebaseWithMerges(@Nullable BranchName from, @Nullable CommitId fromCommit, @NotNull BranchName onto, boolean rebaseMerges, @NotNull ProgressMonitor2 monitor, @NotNull ClientEnvironment env, @NotNull ProgressDialog prDial, @NotNull CommitFilter commitFilter) throws GitException {
		if (disableRebaseMerges) {
			rebaseMerges = false;
		}
		// Checking the flag first skips the history walk when the mode is already off.
		if (rebaseMerges && !hasMergeCommits(from, fromCommit, onto, env, commitFilter)) {
			rebaseMerges = false;
		}
		env.getRebaseService().rebase(from, fromCommit, onto, rebaseMerges, monitor, false, prDial);
	}

	public static boolean hasMergeCommits(@Nullable BranchName from, @Nullable CommitId fromCommit, @NotNull BranchName onto, @NotNull ClientEnvironment env, @NotNull CommitFilter commitFilter) throws GitException {
		for (CommitInfo ci : getCommitsToRebase(from, fromCommit, onto, env, commitFilter)) {
			// Two or more parents marks a merge commit, and a single one is enough to return true.
			if (ci.getParents().size() >= 2) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	public static CommitId getRebaseMergeCommit(RepoConfig localRepository) {
		return resolveAmendCommit(localRepository, "rebase-merge");
	}

	@Nullable
	public static String getRebaseMergeMessage(RepoConfig localRepository) {
		return RebaseState.readTrimmed(localRepository.getRepository().getDirectory().toPath().resolve("rebase-merge/message"));
	}

	@Nullable
	private static CommitId resolveAmendCommit(RepoConfig localRepository, String dir) {
		return RepoConfig.resolveCommitFromFile(localRepository.getRepository().getDirectory().toPath().resolve(dir + "/amend"), localRepository.getRepository());
	}

	private static List<CommitInfo> getCommitsToRebase(@Nullable BranchName from, @Nullable CommitId fromCommit, @NotNull BranchName onto, @NotNull ClientEnvironment env, CommitFilter commitFilter) throws GitException {
		final RepoConfig lr = env.getLocalRepository();

		final HistoryWalker walk = HistoryWalker.create(lr);
		if (from != null) {
			walk.addLocal(lr.requireRevision(from));
		}
		else {
			walk.addLocal(lr.requireHeadCommit());
		}
		walk.addRemote(lr.requireRevision(onto));

		final List<CommitId> commitIds = new ArrayList<CommitId>();
		walk.collect(null, commitIds, null, commitFilter);

		final List<CommitInfo> commits = new ArrayList<CommitInfo>();
		for (CommitId commitId : commitIds) {
			// Commits from fromCommit onward in walk order are left out; a null fromCommit keeps
			// the whole list.
			if (Objects.equals(fromCommit, commitId)) {
				break;
			}
			commits.add(lr.requireCommitInfo(commitId));
		}

		Collections.reverse(commits);
		return commits;
	}
}
