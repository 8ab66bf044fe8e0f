/*
 * Turns a RefGraph and related data into a BranchOverview, reusing items from the previous
 * overview where nothing changed. buildOverview first indexes the old items and stashes. It then
 * checks the ref count against the configured limit to raise or retire the notice kept in
 * manyRefsSlot. After that it builds HEAD, every other ref in sorted order and the stashes.
 * buildItem makes one BranchItem and isSameStash decides whether a stash is reused; all of this
 * must run off the UI thread.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.io.IoUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefOverviewBuilder {

	/** Number of refs after which the ref overview is considered performance intensive. */
	private static final int manyRefsLimit = new @QPropDescI(key = "branches.performanceWarningLimit", min = 100, max = 100000, def = 3000, desc =
		"If the ref count exceeds this limit a notification is shown about too many refs possibly causing performance problems.") RefLimitSettings().getValue();

	private final GitEnvironment repo;
	private final RefSources refSource;
	private final MessageQueue notifications;
	final Holder manyRefsSlot;

	/**
	 * @param manyRefsSlot The slot to set if we detected too many refs and need to show a notification about performance problems.
	 */
	public RefOverviewBuilder(@NotNull GitEnvironment repo, @NotNull RefSources refSource, @NotNull MessageQueue notifications, @NotNull Holder manyRefsSlot) {
		this.repo = repo;
		this.refSource = refSource;
		this.notifications = notifications;
		this.manyRefsSlot = manyRefsSlot;
	}

	@NotNull
	public BranchOverview buildOverview(@NotNull RefGraph graph, @NotNull Set<CommitId> tagged, @Nullable GitFlowConfig gitFlow, @NotNull Map<CommitId, CommitInfo> commitInfos,
										@NotNull Set<Graft> stashes, @Nullable BranchOverview branchModel, boolean minimal) {
		ApplicationThread.assertOffUiThread();

		List<BranchItem> branchItems = new ArrayList<>();
		Map<RefName, BranchItem> branchItemsCache = new HashMap<>();
		Map<String, StashEntry> stashItems = new HashMap<>();

		// Hidden refs carry over from the previous overview and are passed read-only to the remote
		// source.
		Set<RefName> hidden = new HashSet<>();
		if (branchModel != null) {
			for (BranchItem item : branchModel.getItems()) {
				branchItemsCache.put(item.getRef(), item);
			}
			for (StashEntry item : branchModel.getStashes()) {
				stashItems.put(item.getStash().getName(), item);
			}

			hidden.addAll(branchModel.getHiddenRefs());
		}

		List<StashEntry> stashEntries = new ArrayList<>();
		List<CommitEntry> taggedEntries = new ArrayList<>();
		RefDatabase refDb = graph.getRefDatabase();
		Set<RefName> allRefs = new HashSet<>(refDb.getRefNames());
		// EXCLUDED is dropped before counting, but HEAD still counts at this point.
		allRefs.remove(RefName.EXCLUDED);

		RemoteTracking remoteSettings = graph.getRemoteSettings();

		// show warning about too many refs?
		List trackingState;
		// Example: 3500 refs against the default 3000 puts a new notice into the slot and the
		// queue, while 2000 refs sets any stored notice to state -1 and empties the slot.
		if (allRefs.size() > manyRefsLimit) {
			StartupTask notification = createManyRefsNotice(repo.getPath());
			manyRefsSlot.set(notification);
			notifications.add(notification);
		} else {
			StartupTask notification = (StartupTask)manyRefsSlot.get();
			if (notification != null) {
				notifications.setTaskState(notification, -1);
				manyRefsSlot.set(null);
			}
		}

		// A minimal overview skips tracking state, the ref loop and stashes, and fills only HEAD,
		// the tagged entries and the remotes.
		if (!minimal) {
			trackingState = BranchTracking.load(remoteSettings, true);
		} else {
			trackingState = new ArrayList<>();
		}

		// Collects the refs that remote branch configurations track; buildItem marks the items
		// whose ref is in this set.
		Set<RefName> mappedRefs = new HashSet<>();
		for (Object ref : ListUtil.concat(remoteSettings.getRemotes(), remoteSettings.getRemoteTrackingRefs())) {
			for (Object base : remoteSettings.getBranchesFor((BranchSource)ref)) {
				RefName trackingRef = ((RefLink)base).getTrackedRef();
				if (trackingRef != null) {
					mappedRefs.add(trackingRef);
				}
			}
		}

		// Tagged commits are listed in id order; an id that is absent from commitInfos gets null
		// info.
		for (CommitId id : ListUtil.sorted(tagged, CommitIdComparator.INSTANCE)) {
			taggedEntries.add(new CommitEntry(id, commitInfos.get(id)));
		}

		List remoteRepos = new ArrayList<>(refSource.load(repo, allRefs, refDb, Collections.unmodifiableSet(hidden)));

		RefName headRef = refDb.getHeadRef();
		CommitId headCommitId = refDb.getHeadCommit();
		// A symbolic HEAD yields the branch it points to, and otherwise HEAD itself is the head
		// target; buildItem marks the item whose ref matches it.
		RefName headTarget = headRef != null ? headRef : RefName.HEAD;
		if (headCommitId != null) {
			// HEAD is special
			BranchItem item = buildItem(remoteSettings.getRefStore(), headTarget, headCommitId, RefName.HEAD, Assertions.notNull(commitInfos.get(headCommitId)), branchItemsCache.get(RefName.HEAD), mappedRefs, graph, gitFlow);
			branchItemsCache.put(RefName.HEAD, item);
			branchItems.add(item);
			// Removed so the loop below does not add HEAD a second time.
			allRefs.remove(RefName.HEAD);
		}

		// add local/remote refs
		if (!minimal) {
			for (RefName refName : ListUtil.sorted(allRefs, (ref1, ref2) -> RefComparator.INSTANCE.compare(ref1, ref2))) {
				// Every remaining ref is expected to resolve to a commit whose info is in
				// commitInfos.
				CommitId id = Assertions.notNull(refDb.getCommit(refName));
				BranchItem item = buildItem(remoteSettings.getRefStore(), headTarget, headCommitId, refName, Assertions.notNull(commitInfos.get(id)), branchItemsCache.get(refName), mappedRefs, graph, gitFlow);
				// A null item skips the ref and drops its cached item.
				if (item == null) {
					branchItemsCache.remove(refName);
					continue;
				}

				branchItemsCache.put(refName, item);
				branchItems.add(item);

				// Only local refs take ahead and behind counts from the graph. This overwrites
				// counts copied in buildItem and also changes a reused item in place.
				if (refName.isLocal()) {
					RefInfo refInfo = graph.getRefInfo(refName);
					item.setCounts(refInfo != null ? refInfo.getAheadCount() : null, refInfo != null ? refInfo.getBehindCount() : null);
				} else {
					item.setCounts(null, null);
				}

				if (refName.hasUpstream()) {
					item.setTracking(refDb.getUpstream(refName));
				}
			}

			for (Graft graft : ListUtil.sorted(stashes, Comparator.comparing(Graft::getName))) {
				StashEntry stashEntry = new StashEntry(graft);

				StashEntry cachedEntry = stashItems.get(stashEntry.getStash().getName());
				// A matching cached entry is kept so the view gets the same object back; otherwise
				// the new entry is used.
				if (cachedEntry != null && isSameStash(stashEntry, cachedEntry)) {
					stashEntry = cachedEntry;
					stashEntries.add(stashEntry);
				} else {
					stashEntries.add(stashEntry);
				}
			}
		}
		return new BranchOverview(repo, branchItems, taggedEntries, trackingState, stashEntries, remoteRepos, remoteSettings, gitFlow);
	}

	@NotNull
	private StartupTask createManyRefsNotice(Path path) {
		return new ManyRefsNotification(this,
			"performance.manyRefs",
			IoUtil.getName(path),
			"Your repository contains many refs which may result in a significant performance loss.",
			MessageSeverity.WARNING,
			null,
			true,
			notifications
		);
	}

	/**
	 * Builds the item for one ref and returns the previous item unchanged when BranchItem.sameAs
	 * finds the two equal; otherwise it copies head, counts, tag and extension from the previous
	 * item into the new one.
	 */
	@Nullable
	private BranchItem buildItem(BranchRefStore refStore, RefName headTarget, @Nullable CommitId headCommitId, @NotNull RefName refName, @NotNull CommitInfo commitInfo, @Nullable BranchItem item, Set<RefName> tracked, @NotNull RefGraph graph, @Nullable GitFlowConfig config) {
		BranchItem newItem;
		CommitId commitId = commitInfo.getId();

		RefLink firstRemoteBranch = graph.getRemoteSettings().findEntry(refName);
		SvnInfo state;
		// Refs that are neither local nor remote get a state only when isUnder(true) holds, while
		// local and remote refs always get branch state.
		if (!refName.isRemoteRef() && !refName.isLocal()) {
			if (refName.isUnder(true)) {
				state = TrackingStates.forOtherRef(refName, refStore);
			} else {
				state = null;
			}
		} else {
			state = TrackingStates.forBranch(refName, refStore);
		}

		RefName upstream = firstRemoteBranch != null ? firstRemoteBranch.getUpstream() : null;
		RefInfo refInfo = refName.isLocal() ? graph.getRefInfo(refName) : null;
		BaseBranch refTracking = graph.getTracking(refName);
		// The three flags are: the ref is the head target, a remote branch tracks the ref, and the
		// ref points at the HEAD commit.
		newItem = new BranchItem(new HeadStateImpl(commitId, refName), commitInfo, upstream, refInfo, state, Objects.equals(headTarget, refName), tracked.contains(refName), Objects.equals(commitId, headCommitId), refTracking);
	
		if (BranchItem.sameAs(newItem, item)) {
			return item;
		}
	
		if (item != null) {
			newItem.setHead(item.getHead());
			newItem.setCounts(item.getAheadCount(), item.getBehindCount());
			newItem.setTag(item.getTag());
			newItem.setExtension(item.getExtension());
		}

		return newItem;
	}

	/**
	 * Two entries count as the same only when RefCompare returns 0 and, if both exist, their
	 * grafts are equal; two nulls pass whenever RefCompare finds them equal.
	 */
	private static boolean isSameStash(@Nullable StashEntry stash1, @Nullable StashEntry stash2) {
		if (RefCompare.compare(stash1, stash2) != 0) {
			return false;
		}
	
		if (stash1 != null && stash2 != null) {
			if (!Objects.equals(stash1.getStash(), stash2.getStash())) {
				return false;
			}
		}
	
		return true;
	}
}
