/*
 * Holds a snapshot of log commits with its filter and settings, and turns it into a laid-out graph
 * on demand. layout copies the commit list, resets and relinks the nodes, and lifts valid stash
 * groups out. When isUnfiltered is false it reorders the rest while keeping ref nodes near their
 * parents. It then puts stash groups back before their base commits and checks that every parent
 * has a lower sequence and that no child is missing, before TreeLayouter places the nodes. The
 * Commit objects are shared with this.commits, so layout changes their state but not the stored
 * list's order. Helpers pass data through Commit decorations, levels and a PathCache of stash
 * groups.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitGraphLayout extends GraphLayoutBase {
  private static final Logger2 LOG;
  private static final Logger2 STATS_LOG;
  /**
   * Read by prependNodes on every layout to choose where ref nodes go.
   */
  private static final PropDescBase showWtNodesTopmost;
  private final List commits;
  /**
   * Smallest getSequence() over the commits; Long.MAX_VALUE when the list is empty.
   */
  private final long minCommitIndex;
  @Nullable
  private final FilterKey head;
  private final Set filteredSet;
  private final LayoutSettings layoutSettings;
  private final WorkingTreePrepender workingTreePrepender;
  private final LogUpdater workingTree;
  private final LayoutConfig layoutConfig;
  /**
   * Exposed only as an unmodifiable view through getExtraSetView.
   */
  private final Set extraSet;
  private final WalkFilter filter;
  
  protected CommitGraphLayout(@NotNull final GitEnvironment gitEnvironment, final List list, final Set set, final boolean b, @Nullable final FilterKey filterKey, final boolean b2, final Set set2, @NotNull final LayoutSettings layoutSettings, @NotNull final WorkingTreePrepender workingTreePrepender, @NotNull final LogUpdater logUpdater, @NotNull final LayoutConfig layoutConfig, @NotNull final Set set3, @Nullable final WalkFilter walkFilter) {
    // The base gets true for its filter flag exactly when a filter key is given, and the commit
    // count as its size.
    super(gitEnvironment, (Set)set, b, (filterKey != null), b2, list.size());
    this.commits = list;
    this.head = filterKey;
    this.filteredSet = set2;
    this.layoutSettings = layoutSettings;
    this.workingTreePrepender = workingTreePrepender;
    this.workingTree = logUpdater;
    this.layoutConfig = layoutConfig;
    this.extraSet = set3;
    this.filter = walkFilter;
    // With no commits min stays Long.MAX_VALUE, which still passes the check below; forRepository
    // builds such an empty layout.
    long min = Long.MAX_VALUE;
    for (final Commit commit : (List<Commit>) list) {
      min = Math.min(min, commit.getSequence());
    }
    Assertions.check(min >= 0L);
    this.minCommitIndex = min;
  }
  
  public static CommitGraphLayout forRepository(@NotNull final GitEnvironment gitEnvironment) {
    // Empty layout with default settings, no working tree nodes and no filter; it is laid out at
    // once, with false so the UI-thread check is skipped.
    final CommitGraphLayout log = new CommitGraphLayout(gitEnvironment, Collections.emptyList(), Collections.emptySet(), true, null, true, Collections.emptySet(), LayoutSettings.defaults(), WorkingTreePrepender.NONE, LogUpdater.DEFAULT, LayoutConfig.defaults(), Collections.emptySet(), null);
    log.layout(GraphOptions.defaults(), NodeOrdering.defaults(), false, StatsCollector.DEFAULT);
    return log;
  }
  
  /**
   * A short description of the graph for log lines: its commit count and its filter, if any.
   */
  @NotNull
  public String getGraphLog() {
    return commits.size() + " commits" + (head != null ? ", filter " + head : "");
  }

  public long getMinCommitIndex() {
    return this.minCommitIndex;
  }
  
  public LayoutSettings getLayoutSettings() {
    return this.layoutSettings;
  }
  
  @Nullable
  public FilterKey getHead() {
    return this.head;
  }
  
  /**
   * Rebuilds the graph from scratch on every call, and the steps must run in this order because
   * each relink and reordering works on the list the step before produced. When b is true the call
   * must not run on the UI thread. The debug timing is always logged; statsCollector only hears of
   * layouts over 100 ms.
   */
  public void layout(final GraphOptions graphOptions, @NotNull final NodeOrdering nodeOrdering, final boolean b, @NotNull final StatsCollector statsCollector) {
    if (b) {
      ApplicationThread.assertNotUiThread();
    }
    final Stopwatch stopwatch = new Stopwatch();
    // Works on a copy so this.commits keeps its order; reset is still called on the shared Commit
    // objects themselves.
    final ArrayList<Commit> list = new ArrayList<Commit>(this.commits);
    for (final Commit commit : list) {
      commit.reset();
    }
    if (this.workingTreePrepender != null) {
      // The prepender receives the copy and may change it, so links are rebuilt right after.
      this.workingTreePrepender.prependWorkingTree(list, this.workingTree);
    }
    relinkNodes(list, true);
    // Valid stash groups leave the list here so the ordering below cannot move them apart;
    // placeStashChildren puts them back.
    final PathCache stashes = groupStashes(list);
    // Nodes with a ref, whose children all lack a commit id, are lifted out before orderNodes,
    // which asserts a commit id on every node; they are reinserted after levels are assigned.
    if (!this.isUnfiltered()) {
      final List specialNodes = extractSpecialNodes(list);
      orderNodes(list, nodeOrdering);
      prependNodes(specialNodes, list);
    }
    placeStashChildren(list, stashes);
    // Reinserted stash and ref nodes change neighbours, so links are rebuilt once more before the
    // order is fixed and validated.
    relinkNodes(list, true);
    fixOrder(list);
    validateCommitOrder(list);
    final Set<Commit> set = new HashSet<Commit>(list);
    for (final Commit commit2 : list) {
      // A parent outside the list is allowed only if it is external; a child outside the list is
      // fatal: every node is logged and a ConsistencyException is thrown.
      if (!set.containsAll(commit2.getParentNodes())) {
        for (final Commit commit3 : (List<Commit>) commit2.getParentNodes()) {
          Assertions.check(set.contains(commit3) || commit3.isExternal());
        }
      }
      final List children = commit2.getChildren();
      if (!set.containsAll(children)) {
        CommitGraphLayout.LOG.error("Nodeset does not contain all descendants for " + commit2 + ": " + children);
        CommitGraphLayout.LOG.error("Nodeset: " + set.size() + " (list: " + list.size() + ")");
        for (final Commit o : list) {
          CommitGraphLayout.LOG.error("  " + o);
        }
        throw new ConsistencyException(String.valueOf(children));
      }
    }
    // After layout, filterNodes keeps only nodes that have an id or a ref.
    filterNodes(TreeLayouter.layoutNodes(list, this.layoutConfig, graphOptions, new HashSet<Commit>()), (Predicate<Commit>)(commit -> commit.getId() != null || commit.getRef() != null));
    final long millis = stopwatch.elapsedMillis();
    final String string = "Graph layout took " + millis + "ms";
    CommitGraphLayout.STATS_LOG.debug(string);
    // Example: a 150 ms layout is reported to statsCollector as well, an 80 ms one only to the
    // debug log.
    if (millis > 100L) {
      statsCollector.logStat(string);
    }
  }
  
  List<Commit> getCommitList() {
    return this.commits;
  }
  
  @NotNull
  public Set getExtraSetView() {
    final Set unmodifiableSet = Collections.unmodifiableSet((Set<?>)this.extraSet);
    return unmodifiableSet;
  }
  
  @Nullable
  public WalkFilter getFilter() {
    return this.filter;
  }
  
  @Nullable
  private static String orderNodes(@NotNull final List<Commit> list, @NotNull final NodeOrdering nodeOrdering) {
    final ParentOrder parentOrder = nodeOrdering.getParentOrder();
    final ArrayList<CommitNode> list2 = new ArrayList<CommitNode>();
    for (final Commit e : list) {
      Assertions.check(e.getDecoration() == null);
      Assertions.check(e.getCommitId() != null);
      final CommitNode decoration = new CommitNode(e);
      e.setDecoration(decoration);
      list2.add(decoration);
    }
    // Parents are linked in a second pass, once every commit has its wrapper.
    for (final CommitNode commitNode : list2) {
      commitNode.linkParents();
    }
    // Every linked parent and every known child must be one of these wrappers.
    final HashSet<CommitNode> set = new HashSet<CommitNode>(list2);
    for (final CommitNode commitNode2 : list2) {
      Assertions.check(set.containsAll(commitNode2.getParents()));
      final List peekChildren = commitNode2.peekChildren();
      if (peekChildren != null) {
        Assertions.check(set.containsAll(peekChildren));
      }
    }
    List sort;
    if (parentOrder == ParentOrder.AS_IS) {
      sort = AsIsOrdering.order(list2);
    }
    else {
      sort = NodeOrdering.sort(list2, nodeOrdering);
    }
    final ArrayList<Commit> list3 = new ArrayList<Commit>();
    for (final CommitNode commitNode3 : (List<CommitNode>) sort) {
      final Commit commit = commitNode3.getCommit();
      list3.add(commit);
      commit.setDecoration(null);
    }
    Assertions.check(list.size() == sort.size());
    // The size is always checked; set equality only in debug builds.
    Assertions.check(!BuildFlags.isDebug() || new HashSet<Commit>(list).equals(new HashSet<Object>(list3)));
    list.clear();
    list.addAll(list3);
    for (int i = 0; i < list.size(); ++i) {
      final Commit commit2 = list.get(i);
      // prependNodes later uses these levels as insertion indexes into this same list.
      commit2.setLevel(i);
      commit2.setDecoration(null);
    }
    relinkNodes(list, true);
    return null;
  }
  
  @NotNull
  public static ParentMode parentMode(final boolean b) {
    final ParentMode parentMode = b ? ParentMode.ALL_PARENTS : ParentMode.UNCHANGED_AND_PRIMARY_PARENT;
    return parentMode;
  }
  
  // Every parent must have a lower sequence than its child.
  public static void validateCommitOrder(final List list) {
    for (final Commit commit : (List<Commit>) list) {
      final long sequence = commit.getSequence();
      for (final Commit parent : (List<Commit>) commit.getParentNodes()) {
        Assertions.check(parent.getSequence() < sequence);
      }
    }
  }
  
  /**
   * Groups commits by graft target and keeps a group only if findStashOrder accepts it against the
   * commit whose id is the group's replacement. Kept groups are removed from list and returned in
   * a PathCache keyed by that replacement id; rejected groups are warned about and stay in the
   * list.
   */
  private static PathCache groupStashes(final List<Commit> list) {
    final HashMap<CommitId, List> map = new HashMap<CommitId, List>();
    final HashMap<CommitId, CommitId> map2 = new HashMap<CommitId, CommitId>();
    final HashMap<CommitId, Commit> map3 = new HashMap<CommitId, Commit>();
    for (final Commit commit : list) {
      map3.put(commit.getCommitId(), commit);
      final CommitId graftTarget = commit.getGraftTarget();
      if (graftTarget != null) {
        final CommitId commitId = map2.get(graftTarget);
        // The first commit for a target fixes the group's replacement; a later one joins only if
        // its replacement is equal. Example: replacements R, R, S for one target give a two-member
        // group, and the S commit stays in place.
        if (commitId == null || Objects.equals(commitId, commit.getReplacement())) {
          map.computeIfAbsent(graftTarget, k -> new ArrayList()).add(commit);
          map2.put(graftTarget, commit.getReplacement());
        }
      }
    }
    final PathCache create = PathCache.create();
    final HashSet<Object> set = new HashSet<Object>();
    for (final CommitId key : map.keySet()) {
      final List<Commit> list2 = map.get(key);
      if (findStashOrder(list2, (Commit)map3.get(map2.get(key))) == null) {
        CommitGraphLayout.LOG.warn("Invalid stash nodes combination: " + list2);
      }
      else {
        // All members share the replacement recorded for the target, so the first one's serves as
        // the key.
        create.put(Assertions.checkNotNull(list2.get(0).getReplacement()), list2);
        set.addAll(list2);
      }
    }
    final ArrayList<Commit> list3 = new ArrayList<Commit>(list);
    list.clear();
    for (final Commit item : list3) {
      if (!set.contains(item)) {
        list.add(item);
      }
    }
    return create;
  }
  
  /**
   * Removes every node with a ref from list, keeping the rest in order, and returns the removed
   * nodes in their old order. Nodes without a ref must have a commit id, and each child of a ref
   * node must itself have a ref and no commit id, so the removed set includes all children of its
   * members.
   */
  private static List extractSpecialNodes(final List<Commit> list) {
    final ArrayList<Commit> list2 = new ArrayList<Commit>();
    for (final Commit commit : list) {
      if (commit.getRef() != null) {
        for (final Commit commit2 : (List<Commit>) commit.getChildren()) {
          Assertions.check(commit2.getRef() != null);
          Assertions.check(commit2.getCommitId() == null);
        }
        list2.add(commit);
      }
      else {
        Assertions.check(commit.getCommitId() != null);
      }
    }
    // With no ref nodes the list is left untouched.
    if (list2.isEmpty()) {
      return Collections.emptyList();
    }
    final ArrayList<Commit> list3 = new ArrayList<Commit>(list);
    list.clear();
    for (final Commit item : list3) {
      if (!list2.contains(item)) {
        list.add(item);
      }
    }
    return list2;
  }
  
  /**
   * Inserts the ref nodes into the ordered list: at the front when showWtNodesTopmost is set,
   * otherwise at the smallest level among their parents that are not ref nodes themselves, which
   * places them just before that parent. Example: outside parents at levels 7 and 3 give index 3;
   * with no outside parent the index is 0.
   */
  private static void prependNodes(@NotNull final List list, @NotNull final List l) {
    if (list.isEmpty()) {
      return;
    }
    if (CommitGraphLayout.showWtNodesTopmost.get()) {
      l.addAll(0, (Collection)list);
      return;
    }
    int minValue = Integer.MAX_VALUE;
    for (final Commit commit : (List<Commit>) list) {
      for (final Commit commit2 : (List<Commit>) commit.getParentNodes()) {
        if (!list.contains(commit2)) {
          minValue = Math.min(minValue, commit2.getLevel());
        }
      }
    }
    if (minValue == Integer.MAX_VALUE) {
      minValue = 0;
    }
    l.addAll(minValue, (Collection)list);
  }
  
  /**
   * Rebuilds list so that each commit with an id is preceded by the stash groups keyed by its id,
   * newest group first by its first member's committer date, each ordered by reorderSubtree. Nodes
   * without a commit id keep their place.
   */
  private static void placeStashChildren(final List<Commit> list, final PathCache pathCache) {
    final ArrayList<Commit> list2 = new ArrayList<Commit>(list);
    list.clear();
    for (final Commit commit : list2) {
      final CommitId commitId = commit.getCommitId();
      if (commitId == null) {
        list.add(commit);
      }
      else {
        final Set<List> nodes = pathCache.get(commitId);
        if (nodes.size() > 0) {
          // The negated comparison sorts the dates in descending order.
          final List sorted = ListUtil.sorted(nodes, (Comparator<List>)((a, b) -> -VersionCompare.compare(((Commit)a.get(0)).getCommitterDate(), ((Commit)b.get(0)).getCommitterDate())));
          final Iterator iterator = sorted.iterator();
          while (iterator.hasNext()) {
            final List<Commit> list3 = (List<Commit>)iterator.next();
            list.addAll(reorderSubtree(list3));
          }
        }
        list.add(commit);
      }
    }
  }
  
  /**
   * Returns a stash group as merge node, single-parent node, then optional root node when the
   * group has exactly one node with two or more parents, exactly one with one parent, at most one
   * with none, and the merge has the others among its parents. Any other shape, such as two merges
   * or no single-parent node, returns the group unchanged.
   */
  private static Collection reorderSubtree(final List<Commit> list) {
    Commit commit = null;
    Commit commit2 = null;
    Commit commit3 = null;
    for (final Commit commit4 : list) {
      if (commit4.getParentNodes().size() >= 2) {
        if (commit != null) {
          return list;
        }
        commit = commit4;
      }
      else if (commit4.getParentNodes().size() == 1) {
        if (commit2 != null) {
          return list;
        }
        commit2 = commit4;
      }
      else {
        if (commit3 != null) {
          return list;
        }
        commit3 = commit4;
      }
    }
    if (commit == null || commit2 == null || !commit.getParentNodes().contains(commit2) || (commit3 != null && !commit.getParentNodes().contains(commit3))) {
      return list;
    }
    final ArrayList<Commit> list2 = new ArrayList<Commit>();
    list2.add(commit);
    list2.add(commit2);
    if (commit3 != null) {
      list2.add(commit3);
    }
    return list2;
  }
  
  @Nullable
  private static List findStashOrder(final List list, final Commit commit) {
    if (list.size() == 1) {
      return isLinear((Commit)list.get(0), commit) ? list : null;
    }
    if (list.size() == 2) {
      for (final Commit[] array : new Commit[][] { { (Commit)list.get(0), (Commit)list.get(1) }, { (Commit)list.get(1), (Commit)list.get(0) } }) {
        if (isTwoParentChain(array[0], array[1], commit)) {
          return Arrays.asList(array);
        }
        isTwoParentChain(array[0], array[1], commit);
      }
    }
    if (list.size() == 3) {
      for (final Commit[] array2 : new Commit[][] { { (Commit)list.get(0), (Commit)list.get(1), (Commit)list.get(2) }, { (Commit)list.get(0), (Commit)list.get(2), (Commit)list.get(1) }, { (Commit)list.get(1), (Commit)list.get(0), (Commit)list.get(2) }, { (Commit)list.get(1), (Commit)list.get(2), (Commit)list.get(0) }, { (Commit)list.get(2), (Commit)list.get(0), (Commit)list.get(1) }, { (Commit)list.get(2), (Commit)list.get(1), (Commit)list.get(0) } }) {
        if (isThreeNodeChain(array2[0], array2[1], array2[2], commit)) {
          return Arrays.asList(array2);
        }
      }
    }
    return null;
  }
  
  /**
   * A childless node whose parent list is exactly [base].
   */
  private static boolean isLinear(final Commit commit, final Commit commit2) {
    return commit.getChildren().isEmpty() && commit.getParentNodes().equals(Collections.singletonList(commit2));
  }
  
  /**
   * A childless node with parents [base, second], where second's only child is that node and its
   * only parent is base.
   */
  private static boolean isTwoParentChain(final Commit commit, final Commit commit2, final Commit commit3) {
    return commit.getChildren().isEmpty() && commit.getParentNodes().equals(Arrays.asList(commit3, commit2)) && commit2.getChildren().equals(Collections.singletonList(commit)) && commit2.getParentNodes().equals(Collections.singletonList(commit3));
  }
  
  /**
   * Like isTwoParentChain with a third parent that has the first node as its only child and no
   * parents of its own; the parent order must be base, second, third.
   */
  private static boolean isThreeNodeChain(final Commit commit, final Commit commit2, final Commit commit3, final Commit commit4) {
    return commit.getChildren().isEmpty() && commit.getParentNodes().equals(Arrays.asList(commit4, commit2, commit3)) && commit2.getChildren().equals(Collections.singletonList(commit)) && commit2.getParentNodes().equals(Collections.singletonList(commit4)) && commit3.getChildren().equals(Collections.singletonList(commit)) && commit3.getParentNodes().isEmpty();
  }
  
  static {
    // The loggers and the property read by prependNodes are created once when the class loads.
    LOG = LogFactory.getLogger("norterex.log.graph");
    STATS_LOG = LogFactory.getLogger("norterex.statistics.log.graph.layout");
    showWtNodesTopmost = (PropDescBase)new @QPropDescB(key = "log.graph.showWtNodesTopmost", def = false, needsRestart = false, desc = "By default, NorteRex will display the Working Tree/Index node next to the HEAD node. " +
        "Set this property to `true` to force displaying these nodes topmost.") ShowWtNodesTopmostProperty();
  }

  /** Whether the walk followed every parent of the merges: no commit is flagged for parents it left out. */
  public boolean isAllowMerge() {
    // An empty commit list yields true; the first flagged commit ends the scan.
    for (final Commit commit : (List<Commit>) commits) {
      if (commit.isFlagged()) {
        return false;
      }
    }
    return true;
  }

  /** Whether the log starts from more than one root, so the default selection may keep several rows. */
  public boolean isMultiSelection() {
    return getRoots().size() > 1;
  }
}
