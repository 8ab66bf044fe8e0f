/*
 * Handles each commit a walk visits: turns its key into a Commit node with push state, marker,
 * selection and commit info, links it to known parents and stashes, hands it to the layout
 * listener, and answers whether the walk should go on. Commit info comes either from a shared
 * RevWalk, swapped out after many parses, or from the CommitLookup. Nearly all collaborators are
 * passed in and shared with the caller; seen and parsedInWalk are owned here. A stop is reported
 * both by returning false and by clearing completeFlag[0].
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

class CommitWalkProcessor implements WalkVisitor {
  /**
   * Ids already processed; visiting one twice fails the assertion in process.
   */
  private final Set seen;
  final RefFilter commitFilter;
  final ParentLookup parentLookup;
  final boolean hasPushInfo;
  final RefMarker refMarker;
  final Set markedCommits;
  final CommitId selected;
  final boolean useRevWalk;
  final boolean skipRevWalk;
  /** Commits parsed by the current walk of revWalkRef. */
  private int parsedInWalk;
  final AtomicReference revWalkRef;
  final SvnSupport commitMapper;
  final RepoConfig context;
  final CommitLookup commitInfo;
  final CommitFilter cancelToken;
  final PathCache stashes;
  final Map nodeMap;
  final Map parentMap;
  final RefName refName;
  final Walker layoutListener;
  /**
   * Shared count of nodes the layout listener took; passed to layoutPolicy.
   */
  final MutableInt counter;
  final LayoutPolicy layoutPolicy;
  final GitEnvironment repository;
  final CommitCollector commitSelector;
  final RootSet refSource;
  final FilterKey headRef;
  final LayoutSettings layoutSettings;
  final DeferredAction layoutState;
  final LayoutConfig layoutConfig;
  final WalkFilter filter;
  final CommitLimit limit;
  final int maxCommits;
  /**
   * A one-element array shared with the caller; process clears its only slot when it stops the
   * walk.
   */
  final boolean[] completeFlag;
  
  CommitWalkProcessor(final RefFilter commitFilter, final ParentLookup parentLookup, final boolean hasPushInfo, final RefMarker refMarker, final Set markedCommits, final CommitId selected, final boolean useRevWalk, final boolean skipRevWalk, final AtomicReference revWalkRef, final SvnSupport commitMapper, final RepoConfig context, final CommitLookup commitInfo, final CommitFilter cancelToken, final PathCache stashes, final Map nodeMap, final Map parentMap, final RefName refName, final Walker layoutListener, final MutableInt counter, final LayoutPolicy layoutPolicy, final GitEnvironment repository, final CommitCollector commitSelector, final RootSet refSource, final FilterKey headRef, final LayoutSettings layoutSettings, final DeferredAction layoutState, final LayoutConfig layoutConfig, final WalkFilter filter, final CommitLimit limit, final int maxCommits, final boolean[] completeFlag) {
    this.commitFilter = commitFilter;
    this.parentLookup = parentLookup;
    this.hasPushInfo = hasPushInfo;
    this.refMarker = refMarker;
    this.markedCommits = markedCommits;
    this.selected = selected;
    this.useRevWalk = useRevWalk;
    this.skipRevWalk = skipRevWalk;
    this.revWalkRef = revWalkRef;
    this.commitMapper = commitMapper;
    this.context = context;
    this.commitInfo = commitInfo;
    this.cancelToken = cancelToken;
    this.stashes = stashes;
    this.nodeMap = nodeMap;
    this.parentMap = parentMap;
    this.refName = refName;
    this.layoutListener = layoutListener;
    this.counter = counter;
    this.layoutPolicy = layoutPolicy;
    this.repository = repository;
    this.commitSelector = commitSelector;
    this.refSource = refSource;
    this.headRef = headRef;
    this.layoutSettings = layoutSettings;
    this.layoutState = layoutState;
    this.layoutConfig = layoutConfig;
    this.filter = filter;
    this.limit = limit;
    this.maxCommits = maxCommits;
    this.completeFlag = completeFlag;
    this.seen = new HashSet();
  }
  
  @Override
  public boolean process(@NotNull final CommitKey commitKey, @NotNull final CommitMapper commitMapper) {
    try {
      final CommitId id = commitKey.getId();
      Assertions.check(this.seen.add(id));
      if (!this.commitFilter.accepts(id)) {
        return true;
      }
      final CommitId firstParent = this.parentLookup.firstParent(id);
      // The second parent and the graft are looked up only for commits with a first parent; for
      // others both are null.
      final CommitId secondParent = (firstParent != null) ? this.parentLookup.secondParent(id) : null;
      final Graft graft = (firstParent != null) ? this.parentLookup.graft(firstParent) : null;
      PushState pushState;
      if (this.hasPushInfo) {
        pushState = (commitMapper.isPushed(commitKey) ? PushState.pushed : PushState.pushable);
      }
      else {
        pushState = PushState.unknown;
      }
      final int countParents = commitMapper.countParents(commitKey);
      // The count is stored as a byte below, so 127 is the largest that fits; 128 or more is
      // rejected instead of wrapping to a negative value.
      if (countParents > 127) {
        throw new GitException("Commit '" + id + "' has too many parents.");
      }
      final Commit create = Commit.create(id, true, pushState, this.refMarker.markOf(id), this.markedCommits.contains(id), Objects.equals(this.selected, id));
      CommitInfoHolder commitInfoRef;
      // Commit info comes from the shared RevWalk only when useRevWalk is set and skipRevWalk is
      // not; otherwise from commitInfo.
      if (this.useRevWalk && !this.skipRevWalk) {
        // Read on each call, since the walk held in revWalkRef can be replaced below.
        final RevWalk revWalk = (RevWalk)this.revWalkRef.get();
        RevCommit parseCommit;
        try {
          parseCommit = revWalk.parseCommit(CommitIdConverter.toObjectId(id));
        }
        catch (IOException cause) {
          throw new GitException(cause);
        }
        commitInfoRef = new CommitInfoHolder(CommitInfoFactory.create(parseCommit, this.commitMapper));
        // The RevWalk is replaced once it has parsed more than 10,000 commits, to bound memory. Later
        // calls pick up the new walk through revWalkRef.
        if (++parsedInWalk > 10_000) {
          parsedInWalk = 0;
          revWalk.dispose();
          this.revWalkRef.set(new RevWalk(this.context.getRepository()));
        }
      }
      else {
        commitInfoRef = new CommitInfoHolder(this.commitInfo.get(id));
      }
      final int sequence = commitKey.getIndex();
      create.init(commitInfoRef, (byte)countParents, Pair3.EMPTY_ARRAY, sequence, graft, secondParent);
      create.finishInit();
      // Cancellation is checked after init and before the node is linked into the shared maps.
      if (this.cancelToken.isCancelled()) {
        throw new CommandAbortedException();
      }
      LogGraphBuilder.linkParents(create, this.stashes, this.stashes, this.nodeMap, this.parentMap, this.refName, commitMapper);
      final CommitId[] array = new CommitId[commitMapper.countParents(commitKey)];
      // A local counter, separate from this.counter, fills array in the order forEachParent gives;
      // the callback returns true for every parent.
      final MutableInt counter = new MutableInt(0);
      commitMapper.forEachParent(commitKey, p -> {
        array[counter.get()] = p;
        counter.increment();
        return true;
      });
      final CommitId[] filterRefs = this.commitFilter.filterRefs(create, array);
      // this.counter grows only when the listener reports that it took the node.
      if (this.layoutListener.addNode(create, filterRefs, this.cancelToken)) {
        this.counter.increment();
      }
      final LayoutPolicy layoutPolicy = this.layoutPolicy;
      final int value = this.counter.get();
      final GitEnvironment repository = this.repository;
      final CommitCollector commitSelector = this.commitSelector;
      final RootSet refSource = this.refSource;
      final FilterKey headRef = this.headRef;
      final Walker layoutListener = this.layoutListener;
      final LayoutSettings layoutSettings = this.layoutSettings;
      final Set markedCommits = this.markedCommits;
      final DeferredAction layoutState = this.layoutState;
      final LayoutConfig layoutConfig = this.layoutConfig;
      final WalkFilter filter = this.filter;
      final CommitFilter cancelToken = this.cancelToken;
      // The result is passed as a supplier, so assembleResult runs only if layoutPolicy calls it.
      final boolean accept = layoutPolicy.accept(value, () -> LogGraphBuilder.assembleResult(repository, commitSelector.getCommits(), refSource.getRootRefs(), false, headRef, layoutListener.isDone(), Collections.emptySet(), layoutSettings, markedCommits, true, layoutState, layoutConfig, filter, cancelToken));
      // The non-short-circuit & evaluates both sides. The walk goes on when no limit is set, the
      // limit is not reached or the policy accepted, and, with RevWalk in use, at most maxCommits
      // commits are collected. Example: maxCommits 10,000 with 10,001 collected stops the walk
      // whatever the limit says.
      final boolean b = (this.limit == null || !this.limit.isLimitReached(id, sequence) || accept) & ((!this.useRevWalk) || this.commitSelector.getCommits().size() <= this.maxCommits);
      if (!b) {
        this.completeFlag[0] = false;
      }
      return b;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  
  // Rethrows any throwable, checked or not, without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site and the cast is erased, so the original
    // throwable is thrown as is; the return type lets callers write throw.
    throw (T) thrown;
  }
}
