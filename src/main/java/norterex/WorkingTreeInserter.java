/*
 * Builds a synthetic commit for uncommitted working-tree or index changes and places it in a
 * commit list. insertWorkingTree first gathers the commits reachable through children that lie
 * outside the list, and finds the anchor commit by id. It then asks the action for a label and
 * builds a name and change scope from UpdateDetails. Finally it parents the new commit to the
 * anchor and inserts it. The previous insertion is kept and reused when the new one has the same
 * parents, scope and name, and every discarded outside commit has its parents removed.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Insert the state of the working tree as a commit into the log or the graph. */
class WorkingTreeInserter {

  /** this condition determines whether the insertion is triggered */
  private final CommitId anchorId;

  /**
   * Supplies the extra label and graph edits; prepare runs on every attempt that has an anchor or
   * an empty list, while apply runs only when prepare returned a label.
   */
  private final Action action;
  /** cache to avoid duplicate instances */
  private Commit pending;

  protected WorkingTreeInserter(@Nullable CommitId anchorId, Action action) {
    this.anchorId = anchorId;
    this.action = action;
  }

  /** Inserts a working tree commit into the list; returns whether one was inserted. */
  protected boolean insertWorkingTree(List list, UpdateDetails details) {
    // Only commits whose children are not all in the list contribute those children as starting
    // points of the outward walk.
    Set contains = new HashSet(list);
    Commit anchor = null;
    int pos = 0;
    List actions = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      Commit commit = (Commit) list.get(i);
      if (!contains.containsAll(commit.getChildren())) {
        actions.addAll(commit.getChildren());
      }
      if (Objects.equals(commit.getId(), this.anchorId)) {
        anchor = commit;
        pos = i;
      }
    }
    Set added = new HashSet();
    List ref = new ArrayList();
    // Walks children outward from the starting points, collecting into ref every reached commit
    // outside the list; each must carry a ref, and the added set stops shared descendants from
    // being revisited.
    while (actions.size() > 0) {
      Commit commit = (Commit) actions.remove(0);
      if (!added.add(commit)) {
        // already taken
      } else {
        if (!contains.contains(commit)) {
          Assertions.check(commit.getRef() != null);
          Assertions.check(!ref.contains(commit));
          ref.add(commit);
        }
        actions.addAll(commit.getChildren());
      }
    }
    // An empty list may proceed without an anchor, but a non-empty list lacking the anchor gets no
    // insertion, and the outside commits found are detached.
    if (list.size() > 0 && anchor == null) {
      detachAll(ref);
      return false;
    }
    Pair2 result = this.action.prepare(list);
    String actionName = result != null ? (String) result.getFirst() : null;
    // A true second element forces an insertion even when neither the index nor the tree has
    // changes.
    boolean actionDone = result != null ? ((Boolean) result.getSecond()).booleanValue() : false;
    WorkingTreeStatus workingTreeStatus = details.getWorkingTreeStatus();
    LogGraphBuilder.modelLogger.debug(
        () -> {
          return "Prepend working tree for "
              + WorkingTreeStatus.toLogString(workingTreeStatus);
        });
    Commit insertion = null;
    boolean hasIdxChg = details.hasIndexChanges();
    boolean hasWtChg = details.hasWorkTreeChanges();
    if (hasIdxChg || hasWtChg || actionDone) {
      StringBuilder name = new StringBuilder();
      // An index-only change, or no change at all when the action forces an insertion, yields
      // "Index" because hasWtChg is false.
      if (hasIdxChg && hasWtChg) {
        name.append("Working Tree/Index");
      } else {
        name.append(hasWtChg ? "Working Tree" : "Index");
      }
      int changed = workingTreeStatus != null ? workingTreeStatus.getChangedCount() : 0;
      int staged = workingTreeStatus != null ? workingTreeStatus.getStagedCount() : 0;
      int subChg = workingTreeStatus != null ? workingTreeStatus.getSubmoduleCount() : 0;
      GitException gex =
          workingTreeStatus != null ? workingTreeStatus.getError() : null;
      boolean first = false;
      // The summary in parentheses needs a submodule status and no error; 3 changed, 1 staged and
      // 2 submodules give " (3 changed, 1 staged, 2 submodules with modifications)", and all-zero
      // counts give " (clean)".
      if (workingTreeStatus != null
          && workingTreeStatus.getSubmoduleStatus() != null
          && gex == null) {
        name.append(" (");
        if (changed > 0) {
          name.append(changed).append(" changed");
          first = true;
        }
        if (staged > 0) {
          if (first) {
            name.append(", ");
          }
          name.append(staged).append(" staged");
          first = true;
        }
        if (subChg > 0) {
          if (first) {
            name.append(", ");
          }
          appendCount(subChg, name, "submodule", "submodules");
          name.append(" with modifications");
          first = true;
        }
        if (!first) {
          name.append("clean");
        }
        name.append(")");
      }
      if (actionName != null) {
        name.append(", ").append(actionName);
      }
      if (gex != null) {
        name.append(": ").append(gex.getMessage());
      }
      ChangeScope scope;
      // Conflicts take precedence; an error with no counted changes still gives MIXED rather than
      // NONE.
      if (workingTreeStatus != null && workingTreeStatus.hasConflicts()) {
        scope = ChangeScope.CONFLICTS;
      } else {
        if (changed > 0 && staged > 0) {
          scope = ChangeScope.MIXED;
        } else if (changed > 0) {
          scope = ChangeScope.WT;
        } else {
          if (staged > 0) {
            scope = ChangeScope.INDEX;
          } else {
            if (gex != null) {
              scope = ChangeScope.MIXED;
            } else {
              scope = ChangeScope.NONE;
            }
          }
        }
      }
      insertion = Commit.createUnresolved(name.toString(), scope);
    }
    // No changes and no forcing action means nothing is inserted, and the outside commits are
    // detached.
    if (insertion == null) {
      detachAll(ref);
      return false;
    }
    if (anchor != null) {
      insertion.addParent(anchor);
    }
    // After the action has applied, the commit goes to the front of the list; otherwise it lands
    // at the anchor's index, just before the anchor.
    if (actionName != null) {
      Action current = this.action;
      current.apply(insertion);
      pos = 0;
    }
    List newRefs = new ArrayList();
    // When the state matches the cached commit, the fresh commit is discarded and the cached
    // instance reused; otherwise the old cached commit is discarded and replaced.
    if (this.sameState(insertion, this.pending)) {
      addIfAbsent(insertion, ref);
      insertion = this.pending;
    } else {
      addIfAbsent(this.pending, ref);
      this.pending = insertion;
    }
    newRefs.add(insertion);
    // The kept commit is removed from ref so detachAll does not strip its parents, even if the
    // outward walk reached it.
    ref.remove(insertion);
    detachAll(ref);
    for (Iterator commits = newRefs.iterator(); commits.hasNext(); ) {
      Commit commit = (Commit) commits.next();
      list.add(pos, commit);
    }
    return true;
  }

  /**
   * Two nulls count as the same; otherwise both need equal parent lists, then the same ref scope
   * and name, and both must carry a ref.
   */
  private boolean sameState(@Nullable Commit insertion, @Nullable Commit pending) {
    if (insertion == null && pending == null) {
      return true;
    }
    if (!(insertion == null) && !(pending == null)) {
      if (!Objects.equals(insertion.getParents(), pending.getParents())) {
        return false;
      } else {
        ChangeTarget insState = (ChangeTarget) Assertions.requireNonNull(insertion.getRef());
        ChangeTarget penState = (ChangeTarget) Assertions.requireNonNull(pending.getRef());
        return (insState.getScope() == penState.getScope())
            && Objects.equals(insState.getName(), penState.getName());
      }
    }
    return false;
  }

  private static void addIfAbsent(@Nullable Commit commit, @NotNull List list) {
    if (commit != null && !list.contains(commit)) {
      list.add(commit);
    }
  }

  /** Removes all parents of the given commits. */
  private static void detachAll(List list) {
    for (Iterator commits = list.iterator(); commits.hasNext(); ) {
      Commit commit = (Commit) commits.next();
      // Iterates over a snapshot of the parents, so the loop does not depend on how removeParent
      // changes the list returned by getParents.
      for (Iterator parents = new ArrayList(commit.getParents()).iterator();
          parents.hasNext();
          ) {
        Commit parent = (Commit) parents.next();
        commit.removeParent(parent);
      }
    }
  }

  /**
   * The plural is used only above one: 1 gives "1 submodule" and 2 gives "2 submodules"; the only
   * caller passes a positive count.
   */
  private static void appendCount(
      int count, StringBuilder builder, String singular, String plural) {
    builder.append(count).append(" ");
    if (count > 1) {
      builder.append(plural);
    } else {
      builder.append(singular);
    }
  }
}
