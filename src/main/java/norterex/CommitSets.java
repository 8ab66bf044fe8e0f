/*
 * Gathers the distinct commit ids of the given refs into a new set; refs whose commit id is null
 * are skipped.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CommitSets {
  @NotNull
  public static Set toCommitSet(final @NotNull Collection refs) {
    final Set result = new HashSet();
    for (final CommitRef ref : (Collection<CommitRef>) refs) {
      final CommitId commitId = (CommitId)ref.getCommitId();
      if (commitId != null) {
        result.add(commitId);
      }
    }
    return result;
  }
}
