/*
 * Wraps a Commit as a graph node that holds parent links, child links and a depth. linkParents
 * looks up each parent commit's node through its decoration, adds it to this node's parents and
 * registers this node as that parent's child. Parent commits must therefore be decorated with
 * their CommitNode before linkParents runs. Shallow parents are left out of the links. setDepth
 * replaces the children list with an empty one, so any children added before that call are
 * dropped.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit node in a graph.
 */
final class CommitNode {

  @NotNull
  private final Commit commit;

  @NotNull
  private List parents;

  @NotNull
  private List children;

  private int depth;

  public CommitNode(final @NotNull Commit commit) {
    this.commit = commit;
  }

  @Override
  public String toString() {
    return commit.toString();
  }

  public @NotNull Commit getCommit() {
    return commit;
  }

  /**
   * @return List<CommitNode>
   */
  public @NotNull List getParents() {
    // parents is assigned only in linkParents, so that method must run before this is called;
    // callers get a read-only view.
    return Collections.unmodifiableList(parents);
  }

  /**
   * @return List<CommitNode>
   */
  public @NotNull List getChildren() {
    // Unlike getParents, the list is returned without wrapping. It is null until setDepth or a
    // child's linkParents creates it.
    return children;
  }

  public void linkParents() {
    parents = new ArrayList<>();
    addParents(filteredParents(commit));
    // Commits returned by getPendingChildren are linked as parents too, after the filtered real
    // parents; a null list adds nothing.
    final List pendingOrphans = commit.getPendingChildren();
    if (pendingOrphans != null) {
      addParents(pendingOrphans);
    }
  }

  public void setDepth(final int depth) {
    this.depth = depth;
    children = new ArrayList<>();
  }

  public int getDepth() {
    return depth;
  }

  /**
   * Adds a child.
   */
  public void addChild(final @NotNull CommitNode child) {
    Assertions.check(!children.contains(child));
    children.add(child);
  }

  @Nullable
  List peekChildren() {
    return children;
  }

  private void addParents(final List parents1) {
    for (final Commit parent : (List<Commit>) parents1) {
      // The parent's node comes from its decoration, so each parent commit must already carry a
      // CommitNode here or the cast fails.
      final CommitNode parentNode = (CommitNode) Assertions.check(parent.getDecoration());
      parents.add(parentNode);
      // A parent whose setDepth has not run yet gets its children list created on demand, so
      // linking order between nodes does not matter for this.
      if (parentNode.children == null) {
        parentNode.children = new ArrayList<>();
      }
      else {
        Assertions.check(!parentNode.children.contains(this));
      }
      parentNode.children.add(this);
    }
  }

  private static List filteredParents(final Commit commit) {
    final List parents = commit.getParentNodes();
    boolean hasHidden = false;
    for (final Commit parent : (List<Commit>) parents) {
      hasHidden |= parent.isShallow();
    }
    // Without any shallow parent, the commit's own list is returned unchanged. Otherwise a
    // filtered copy is returned, e.g. parents [A, B] with B shallow yield [A].
    if (!hasHidden) {
      return parents;
    }
    final List filteredList = new ArrayList<>(parents);
    for (Iterator iterator = filteredList.iterator(); iterator.hasNext(); ) {
      final Commit child = (Commit) iterator.next();
      if (child.isShallow()) {
        iterator.remove();
      }
    }
    return filteredList;
  }

}
