/*
 * Rebuilds the branch overview of one repository off the UI thread and hands it to the view. run
 * calls refresh, which works inside a client environment that is closed when it ends. refresh
 * reads the refs, maps their commits, lists stashes, takes or builds a commit graph, derives a ref
 * graph and has RefOverviewBuilder turn it into a BranchOverview. The overview is set on the view
 * asynchronously through ApplicationThread, so refresh returns null after a full build and returns
 * a non-null result only to clear the view's model. A cancellation goes to ErrorReporter, and a
 * Git error goes to ExceptionHandler through the view.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchBrowserRefreshJob implements Task {
	private static final Logger2 log = LogFactory.getLogger("norterex.branch.manager");

	private final GitEnvironment repo;
	private final ClientFactory clientFactory;
	private final RefreshTarget updater;
	private final BranchBrowserBase view;
	/**
	 * Previous overview, or null; items and stashes that did not change are reused from it.
	 */
	private final BranchOverview previous;
	/**
	 * When null, refresh builds a fresh CommitNet from the current refs instead of reusing this
	 * one.
	 */
	private final CommitNet commitGraph;
	private final TreeModelStore repoRegistry;
	private final MessageQueue notifications;
	/**
	 * Shared with RefOverviewBuilder, which stores a too-many-refs notice here and retires it on a
	 * later refresh that stays below the limit.
	 */
	private final Holder notificationSlot;
	/** Where the overview's remotes (and, in the log window, the pull requests) come from. */
	private RefSources refSources = RefSources.DEFAULT;

	/**
	 * @param notificationSlot The slot we may need to set if we detect too many refs.
	 */
	public BranchBrowserRefreshJob(@NotNull GitEnvironment repo, @Nullable BranchOverview previous, @Nullable CommitNet commitGraph, ClientFactory factory, @NotNull RefreshTarget updater, @NotNull BranchBrowserBase view,
			@NotNull TreeModelStore repoRegistry, @NotNull MessageQueue notifications, @NotNull Holder notificationSlot) {
		this.repo = repo;
		this.previous = previous;
		this.commitGraph = commitGraph;
		this.clientFactory = factory;
		this.updater = updater;
		this.view = view;
		this.repoRegistry = repoRegistry;
		this.notifications = notifications;
		this.notificationSlot = notificationSlot;
	}

	void setRefSources(@NotNull RefSources refSources) {
		this.refSources = refSources;
	}

	@Override
	public String getName() {
		return "Git-Tag-Branch-Browser";
	}

	@Override
	public void run(@NotNull CommitFilter commitFilter) {
		// A cancellation is logged and reported. A Git error is shown through the view instead.
		try {
			// A null result means the overview was already queued for the view, so update is
			// called here only for the clearing callback.
			RefreshResult result = refresh();
			if (result != null) {
				view.update(result);
			}
		} catch (CommandAbortedException x) {
			log.warn("Operation cancelled.");
			ErrorReporter.instance.report(x.getMessage(), x);
		} catch (GitException x) {
			log.error(x.getMessage(), x);
			// The view runs this callback with its parent, so the error dialog opens there.
			view.update((parent) -> {
				ExceptionHandler.handle(x, false, parent);
			});
		}
	}

	@Nullable
	private RefreshResult refresh() {
		long beginTime = Clock.now();
		log.info("Starting refreshing");
		long envTime;
		long time;
		// The environment stays open for all ref reading; the time taken to create it is logged
		// below as lock wait.
		try (ClientEnvironment clientEnvironment = clientFactory.createClientEnvironment(repo)) {
			envTime = Clock.now();

			OpenRepository status = repoRegistry.findModel(clientEnvironment.getPath());
			// Clears the view's model without reading any refs when the registry's model for this
			// path has a pending refresh request or the environment is not available. The returned
			// callback does nothing once the view is disposed.
			if ((status != null && status.getRefreshRequest().getFirst()) | !clientEnvironment.isAvailable()) {
				return (parent) -> {
					if (view.isDisposed()) {
						return;
					}
					view.setModel(null);
				};
			}
			RepoConfig repoConfig = clientEnvironment.getRepo();
	
			Repository gitRepository = clientEnvironment.getRepo().getRepository();
	
			RemoteTracking remoteSettings = RemoteTracking.loadFromRepository(gitRepository, clientEnvironment.getEnvironment());
			GitFlowConfig gitFlowConfig = GitFlowConfig.loadFromRepository(repoConfig, clientEnvironment.getEnvironment());
			List<HeadState> localRefs = new ArrayList<>();
			List<HeadState> remoteRefs = new ArrayList<>();
			List<HeadState> tags = new ArrayList<>();
			// Refs are read once, and RefUtil sorts them into local, remote and tag lists.
			RefDatabase refDb = RefDatabase.read(gitRepository, true);
			RefUtil.collectHeads(refDb, localRefs, remoteRefs, tags, null);
			Collection<HeadState> nonStashHeads = ListUtil.concat(localRefs, remoteRefs, tags);
	
			// HEAD is added only when it points to a commit.
			if (refDb.getHeadCommit() != null) {
				nonStashHeads.add(new HeadStateImpl(refDb.getHeadCommit(), RefName.HEAD));
			}
			Map<CommitId, CommitInfo> refCommitInfo;
			// The reader and walker are closed as soon as the ref commits are mapped; no extra
			// commits are requested, so an empty set is passed.
			try (ObjectReader objectReader = gitRepository.newObjectReader();
					RevWalk revWalk = new RevWalk(objectReader)) {
				WalkerFactory walkerFactory = WalkerFactory.create();
				walkerFactory.configure(objectReader, false);
				CommitLookup commitWalker = new CommitLookup(walkerFactory, revWalk, repoConfig.getSvnSupport());
	
				refCommitInfo = CommitLookup.mapRefs(refDb, Collections.emptySet(), commitWalker);
			}
			// A failed stash listing is only logged, which leaves the overview without stashes.
			Set<Graft> stashes = new HashSet<>();
			try {
				stashes.addAll(clientEnvironment.getStashService().list());
			} catch (GitException e) {
				log.warn(e.getMessage(), e);
			}
	
			CommitNet commitGraph;
			// Reuses the caller's graph; otherwise it builds one from the current refs, backed by
			// the working tree store's cache.
			if (this.commitGraph != null) {
				commitGraph = this.commitGraph;
			} else {
				log.debug("Building commit graph");
				commitGraph = new CommitNet();
				WorkingTreeStore refStore = StoreFactory.getInstance().getStore(repoConfig.getGitDir());
				RefCommits refCommits = new RefCommits(repoConfig.getRepository());
				CacheHandle cacheHandle = new CacheHandle(refStore, CacheKey.of(refCommits));
				RepositoryAccess repositoryAccess = () -> refCommits;
	
				commitGraph.update(refDb, remoteSettings, Collections.emptySet(), cacheHandle, repositoryAccess, NetListener.DEFAULT);
			}
	
			RefGraph refGraph = commitGraph.runTask((source) -> RefGraph.build(source, gitFlowConfig));
	
			// The overview is built in this job with an empty tagged set and set on the UI thread.
			// The previous overview is passed so unchanged items are kept.
			RefOverviewBuilder builder = new RefOverviewBuilder(repo, refSources, notifications, notificationSlot);
			BranchOverview overview = builder.buildOverview(refGraph, Collections.emptySet(), gitFlowConfig, refCommitInfo, stashes, previous, false);
			// The model is set later on the UI thread, and refresh carries on without waiting for
			// it.
			ApplicationThread.runAsync(() -> {
				view.setModel(overview);
			}, view);

			log.info("  ... obtaining tag messages and branch tracking state");

			time = Clock.now();
		}

		// Example: with the start at 0, the environment ready at 40 and the end at 140, this reads
		// "140ms (40ms waiting for lock, 100ms refs processing, ".
		String timing = (time - beginTime) + "ms (" +
			(envTime - beginTime) + "ms waiting for lock, " +
			(time - envTime) + "ms refs processing, ";
		
		log.info("  ... done refreshing in " + timing);
		RefreshProblemChecker.statisticsLog.debug("Populating branch/remote overview for " + repo.getPath() + " took " + timing);

		// Null tells run not to update the view again, since the overview was already queued
		// above.
		return null;
	}
}
