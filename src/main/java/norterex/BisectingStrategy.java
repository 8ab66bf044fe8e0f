/*
 * An Action used while bisecting: prepare stamps each commit that has a commit id with the marker
 * BisectRefs gives for that id, and returns the pair ("bisecting", false); remap and apply do
 * nothing.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BisectingStrategy implements Action {
  private final BisectRefs refs;
  
  protected BisectingStrategy(@NotNull final BisectRefs refs) {
    this.refs = refs;
  }
  
  @Override
  public void remap(final Map map) {
  }
  
  @Override
  public Pair2 prepare(final List list) {
    for (final Commit commit : (List<Commit>) list) {
      final CommitId commitId = commit.getCommitId();
      // Commits without an id keep whatever marker they already had.
      if (commitId == null) {
        continue;
      }
      commit.setMarker(this.refs.lookup(commitId));
    }
    return new Pair2("bisecting", false);
  }
  
  @Override
  public void apply(final Commit commit) {
  }
}
