/*
 * Starts Git merges of a selected branch, tag or commit. Each entry point first checks access or
 * blocking operations, then confirmAndMerge takes one of two paths. Either a confirmation dialog's
 * MergeConfirmAction calls startMerge directly, or runMerge checks in the background whether a
 * fast-forward is possible and shows a choice dialog, whose index startChosenMerge turns into
 * fast-forward-only, merge-commit or squash flags. startMerge submits a MergeOperation through
 * services' jobs when services is set, otherwise through the window context's job runner. Each
 * constructor sets exactly one of services and context, and uiContext reads from whichever is set.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeController {
	
	private final ClientFactory clientFactory;
	private final RepoContext repoContext;
	private final Settings settings;

	private final Services services;

	/** The repository window's context, when the window's action registry made this controller. */
	private final ActionContext context;

	public MergeController(@NotNull ClientFactory clientFactory, @NotNull RepoContext repoContext, @NotNull Settings settings, @NotNull Services services) {
		this.clientFactory = clientFactory;
		this.repoContext = repoContext;
		this.settings = settings;
		this.services = services;
		this.context = null;
	}

	/** The repository window's controller: its jobs run in the window's job runner, its dialogs open over the window. */
	public MergeController(@NotNull ClientFactory clientFactory, @NotNull ActionContext context2, @NotNull NotesStore notes, @NotNull ActionContext context) {
		this.clientFactory = clientFactory;
		this.repoContext = null;
		this.settings = null;
		this.services = null;
		this.context = context;
	}

	/**
	 * Dialog parent: the first constructor leaves context null and the second leaves services
	 * null, so exactly one branch applies.
	 */
	private UiContext uiContext() {
		return services != null ? services.getUiContext() : context.getUiContext();
	}

	/**
	 * Decides from the pair's local and remote items. Remote only gives true, both gives false,
	 * and a non-local item in the local slot gives true. A local branch needs a remote ref and a
	 * behind count above zero, so a count of 3 allows the merge and a count of 0 does not.
	 */
	public boolean isMergeable(BranchPair selection) {
		BranchItem localItem = selection.getLocalItem();
		BranchItem remoteItem = selection.getRemoteItem();

		if (localItem == null) {
			return remoteItem != null;
		}

		if (remoteItem != null)
			return false;

		if (!localItem.getLocal()) {
			return true;
		}

		RefName remoteRef = localItem.getRemoteRef();
		Integer integer = localItem.getBehindCount();

		return remoteRef != null && integer != null && integer > 0;
	}

	public void merge(@NotNull BranchPair selection, @NotNull RepoRoot repo) {
		if (!Access.isPermitted(repo, DialogTitles.title(), uiContext()))
			return;

		// The hint key comes from mergeTitle, so this path ignores any caller-supplied title.
		mergeSelection(selection, mergeTitle());
	}

	private OperationHint mergeTitle() {
		// Without services, which is the window-context case, the hint carries a null repository
		// reference.
		return OperationHint.of("git.merge.branch", services != null ? services.getRepositoryRef() : null);
	}

	public void merge(@NotNull CommitId commit, @NotNull RefName name, @NotNull RepoRoot repo) {
		if (!Access.isPermitted(repo, DialogTitles.title(), uiContext()))
			return;
		confirmAndMerge(commit, name, repo, mergeTitle());
	}

	public void mergeWithProgress(RepoRoot repo, CommitId commit, BranchName branch, @Nullable ProgressOwner owner, @Nullable OperationHint title) {

		// Unlike the other entry points, this one checks for blocking operations rather than
		// access, and the merge runs inside runWithProgress.
		if (OperationGuard.isBlocked(repo, DialogTitles.title(), true, true, uiContext()))
			return;

		MergeSupport.runWithProgress("Merge", owner, uiContext(), () -> {
			confirmAndMerge(commit, branch, repo, title);
		});
	}

	/**
	 * The local item wins when both are set. For a true local branch it merges the tracking commit
	 * and remote ref, which are asserted non-null. Otherwise it merges the item's own commit and
	 * ref.
	 */
	private void mergeSelection(BranchPair selection, @Nullable OperationHint title) {
		BranchItem localItem = selection.getLocalItem();
		if (localItem != null) {
			CommitId commit;
			RefName ref;
			if (localItem.getLocal()) {
				commit = Assertions.assertNotNull(localItem.getTrackingInfo());
				ref = Assertions.assertNotNull(localItem.getRemoteRef());
			} else {
				commit = localItem.getRefInfo().getCommit();
				ref = localItem.getRef();
			}
			confirmAndMerge(commit, ref, selection.getRepo(), title);
			return;
		}
		BranchItem remoteItem = selection.getRemoteItem();
		if (remoteItem != null) {
			confirmAndMerge(remoteItem.getRefInfo().getCommit(), remoteItem.getRef(), selection.getRepo(), title);
		}
	}

	private void confirmAndMerge(CommitId commit, BranchName branch, RepoRoot repo, @Nullable OperationHint title) {
		// Repositories where isUnmanaged is false skip the fast-forward question: after
		// confirmation they always get a merge commit via MergeConfirmAction. The commit argument
		// is used only on the runMerge path.
		if (!GitFlowConfig.isUnmanaged(repo)) {
			final ConfirmDialog dialog = new ConfirmDialog(
				"sgMergeConfirm",
				"Merge",
				"Do you want to perform the merge?",
				"The selected revisions(s) will be merged to the working tree.",
				"Merge",
				false,
				uiContext());
			dialog.show(new MergeConfirmAction(this, branch, repo, title));
			return;
		}
		runMerge(commit, branch, repo, title);
	}

	private void runMerge(CommitId commit, BranchName branch, GitEnvironment env, @Nullable OperationHint title) {
		
		String checkoutMessage;
		// Builds the heading text. A resolved revision gives "commit " plus its name, and a ref
		// named v1 that is a tag gives "tag 'v1'". Any other BranchName subtype throws
		// ConsistencyException.
		if (branch instanceof ResolvedRevision) {
			ResolvedRevision rev = (ResolvedRevision) branch;
			checkoutMessage = "commit " + CommitNames.of(rev.getCommitId());
		} else if (branch instanceof RefName) {
			RefName ref = (RefName) branch;
			String refTypeName = ref.isTag() ? "tag" : "branch";
			checkoutMessage = refTypeName + " '" + branch.getName() + "'";
		} else {
			throw new ConsistencyException();
		}
		
		// The fast-forward check needs the repository, so it runs in the background job, and the
		// dialog is built later from the returned OperationResult.
		submit(
			(ClientJob) (client, progressDialog, commitFilter, uiContext) -> {
				final boolean fastForward = MergeSupport.isFastForwardable(commit, env, clientFactory, commitFilter);
				final OperationResult action = dialogContext -> {
				
					String message;
					
					// choices below this index are fast-forward merges, the one at it creates a merge commit
					int defaultAction;
					final List<String> goalLabels = new ArrayList<>();
					// The fast-forward label goes before the merge-commit label. The choices are
					// then [fast-forward, merge commit, squash] with the merge commit at index 1;
					// otherwise they are [merge commit, squash] with the merge commit at 0.
					if (fastForward) {
						message = "Fast-forward merge means to just move the current branch (HEAD) forward to the selected commit." +
	
						" As an alternative you can create a merge commit or merge to the working tree." +
						" In the latter case you can review the changes and later create a merge or normal (squash) commit later.";
						goalLabels.add(DialogTitles.fastForwardLabel());
						defaultAction = 1;
					} else {
						message = "If there is no conflict, Git can automatically create a merge commit." +
							" Alternatively, you can opt to merge just into the working tree and create the merge or normal (squash) commit later.";
						defaultAction = 0;
					}
					
					goalLabels.add(DialogTitles.mergeCommitLabel());
					goalLabels.add(DialogTitles.squashLabel());
	
					final MultipleChoiceDialog dlg =
						ChoiceDialogs.show(
							"sgMergeHowToMerge",
							DialogTitles.title(),
							DialogTitles.heading(checkoutMessage),
							message,
							goalLabels,
							defaultAction,
							dialogContext);
	
					dlg.setAction((ErrorDialogAction)choice -> {
						// A negative choice means the dialog was dismissed without a choice, so
						// nothing is merged.
						if (choice < 0)
							return;
	
						startChosenMerge(choice, defaultAction, branch, env, title);
					});
				};
				return action;
			});
	}

	/**
	 * Starts the merge of the choice: the choices before the merge commit's (defaultAction) are
	 * fast-forwards, the ones after it squash the changes into the working tree.
	 */
	void startChosenMerge(int choice, int defaultAction, @NotNull BranchName branch, GitEnvironment env, @Nullable OperationHint title) {
		// Worked example with fast-forward offered (defaultAction 1): choice 0 gives
		// fastForwardOnly, 1 gives a merge commit and 2 gives squash. Without it (defaultAction
		// 0): 0 gives a merge commit and 1 gives squash.
		startMerge(branch, choice < defaultAction, choice > defaultAction, env, title);
	}

	public void startMerge(
		@NotNull BranchName repoInfo,
		boolean fastForwardOnly,
		boolean squash,
		GitEnvironment env,
		@Nullable OperationHint title) {
		// repoContext is null for controllers made with the window-context constructor.
		final MergeOperation operation = new MergeOperation(env, repoInfo, fastForwardOnly, squash, repoContext);
		final JobOptions options = new JobOptions("Merge").withHint(title != null ? title.getKey() : null);
		// On the services path the submitted future is not passed to show, so GitJob.report is
		// only used on the window path.
		if (services != null) {
			services.getJobs().submit(operation, options);
		} else {
			show(context.getJobRunner().submit(operation, options));
		}
	}

	/** Runs the step in the background; what it returns, or its failure, is shown over the window afterwards. */
	private void submit(@NotNull ClientJob job) {
		final UiContext ui = uiContext();
		// supplyAsync runs the job on the common ForkJoinPool with a hidden progress dialog and
		// the default commit filter.
		show(CompletableFuture.supplyAsync(() -> {
			try {
				return job.run(clientFactory, ProgressDialog.HIDDEN, CommitFilter.DEFAULT, ui);
			} catch (GitException e) {
				// A Supplier cannot throw checked exceptions, so the GitException is wrapped and
				// reaches GitJob.report as the future's failure.
				throw new CompletionException(e);
			}
		}));
	}

	private void show(@NotNull CompletableFuture<OperationResult> future) {
		GitJob.report(future, uiContext());
	}
}
