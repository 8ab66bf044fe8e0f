/*
 * Keeps the repository chosen for the branch overview. When the selection changes or a refresh is
 * asked for, it creates a BranchBrowserRefreshJob and passes it to the base class through setJob.
 * Each job gets the current model as its previous overview, the repository's commit net and the
 * single notifier holder, so a too-many-refs notice outlives any one refresh. Selection and
 * refresh must run off the UI thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchOverviewModel extends BranchBrowserBase {

	public static BranchOverviewModel create(@NotNull BranchOverviewOptions options, @Nullable ConfigSource configSource, @NotNull RefOverviewOptions refOverviewOptions, @NotNull TreeModelStore repoRegistry, @NotNull CommitNetSource commitNet) {
		return new BranchOverviewModel(refOverviewOptions, options, configSource, repoRegistry, commitNet);
	}

	private final BranchOverviewOptions options;
	private final Holder notifier = new Holder();
	private final TreeModelStore repoRegistry;
	private final CommitNetSource commitNet;
	private GitEnvironment selectedRepo;
	private boolean includeHidden;
	private RefSources refSources = RefSources.DEFAULT;

	private BranchOverviewModel(@NotNull RefOverviewOptions refOverviewOptions, @NotNull BranchOverviewOptions options, @Nullable ConfigSource configSource, @NotNull TreeModelStore repoRegistry, @NotNull CommitNetSource commitNet) {
		super(refOverviewOptions, options, configSource, Hooks.getDefault());
		this.options = options;
		this.repoRegistry = repoRegistry;
		this.commitNet = commitNet;
	}

	/** Where the jobs read the overview's remotes (and pull requests) from. */
	public void setRefSources(@NotNull RefSources refSources) {
		this.refSources = refSources;
	}

	/** Lists the selected repository anew; call off the UI thread. */
	public void refresh() {
		ApplicationThread.assertOffUiThread();
		if (selectedRepo != null) {
			applySelection(selectedRepo);
		}
	}

	public boolean isForRepo(@Nullable BranchOverview branchModel) {
		return ClientRequest.isSame(selectedRepo, branchModel != null ? branchModel.getRepo() : null);
	}

	@Override
	public boolean matches(@Nullable Object model) {
		return isForRepo((BranchOverview)model);
	}

	/**
	 * @param repo The repository to set.
	 */
	public void setSelection(@Nullable GitEnvironment repo, boolean hideEmpty, boolean force) {
		ApplicationThread.assertOffUiThread();

		// Example: the same repository with hideEmpty true after false gives isSame false and a
		// new job, and force reapplies the selection even when nothing changed.
		boolean isSame = ClientRequest.isSame(repo, selectedRepo) && hideEmpty == includeHidden;

		if (force || !isSame) {
			selectedRepo = repo;
			includeHidden = hideEmpty;
			applySelection(repo);
		}
	}

	private void applySelection(@Nullable GitEnvironment repo) {
		BranchBrowserRefreshJob job = null;
		// A null repository leads to a null job being passed to setJob.
		if (repo != null) {
			job = new BranchBrowserRefreshJob(repo, (BranchOverview)getModel(), commitNet.getCommitNet(repo), options.getClientFactory(), options.getUpdater(), this, repoRegistry, options.getNotifications(), notifier);
			job.setRefSources(refSources);
		}
	
		setJob(job);
	}
}
