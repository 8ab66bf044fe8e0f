/*
 * Collects commits that reflogs reached but that neither HEAD nor any ref points at now. refresh
 * first adds HEAD and each ref target to excludedIds, then reads the reflog commits, keeps those
 * the repository can still parse and removes the excluded ids. getHeads hands out a copy of the
 * result. excludedIds only grows across refreshes, so an id excluded once stays excluded.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

public class ReflogHeads {
  private static final Logger2 LOG = LogFactory.getLog("norterex.log.graph.cache"); // NOI18N

  private final Set excludedIds = new HashSet();

  private Set heads = new HashSet();

  @NotNull
  public Set getHeads() {
    // Each call returns a new copy, so callers cannot change the stored set; refresh replaces
    // heads rather than changing it.
    return new HashSet(heads);
  }

  void refresh(final @NotNull RepoConfig repo) {
    final CommitId headCommitId = repo.getHeadCommitId();
    if (headCommitId != null) {
      excludedIds.add(headCommitId);
    }
    final RefDatabase snapshot = RefDatabase.read(repo.getRepository(), false);
    final List<RefName> gitRefs = RefUtil.listRefs(snapshot);
    for (final RefName ref : gitRefs) {
      excludedIds.add(Assertions.check(snapshot.resolve(ref)));
    }
    final Set reflogHeads = findReflogCommits(repo);
    heads = new HashSet();
    for (final Iterator iterator = reflogHeads.iterator(); iterator.hasNext(); ) {
      final CommitId id = (CommitId) iterator.next();
      // A head is kept only if RevWalk.parseCommit succeeds; an IOException, such as for a missing
      // object, is logged and the id is skipped.
      try (final RevWalk walk = new RevWalk(repo.getRepository())) {
        try {
          walk.parseCommit(CommitIdConverter.toObjectId(id));
        } catch (final IOException e) {
          LOG.debug("Reflog head '" + id + "' not found.");
          continue;
        }
      }
      heads.add(id);
    }
    // Example: reflog heads {A, B, C}, with B not parsable and C the current HEAD, leave {A}.
    heads.removeAll(excludedIds);
  }

  @SneakyThrows
  private static Set findReflogCommits(final RepoConfig repo) {
    final Repository repository = repo.getRepository();
    final Set heads = new HashSet();
    try {
      final List<String> refNames = RefCommits.listRefNames(repository);
      for (final String refName : refNames) {
        // Ignored refs and refs/stash are skipped, so their reflogs add no heads.
        if (RefName.isIgnored(RefName.of(refName))) {
          continue;
        }
        if (refName.equals("refs/stash")) {
          continue;
        }
        final List reflog = RefCommits.getReflog(refName, new RefCommits(repository));
        for (final Iterator iterator = reflog.iterator(); iterator.hasNext(); ) {
          final ReflogEntry entry = (ReflogEntry) iterator.next();
          final ObjectId objectId = entry.getNewId();
          if (objectId.equals(ObjectId.zeroId())) {
            continue;
          }
          heads.add(CommitIdConverter.fromObjectId(objectId));
        }
      }
    } catch (final IllegalArgumentException e) {
      throw new GitException(e);
    }
    // The loop walks a copy, so heads can shrink inside it. Each reflog commit's excluded ids are
    // removed; a commit whose info fails to load leaves the set unchanged.
    for (final Iterator iterator1 = new HashSet(heads).iterator(); iterator1.hasNext(); ) {
      final CommitId reflogId = (CommitId) iterator1.next();
      try {
        final CommitInfo reflogCommit = repo.requireCommitInfo(reflogId);
        final Set excludedIds = reflogCommit.getExcludedIds();
        heads.removeAll(excludedIds);
      } catch (final GitException ignored) {
      }
    }
    return heads;
  }
}
