package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracking summary of one ref, as {@link CommitNet} computes it: the ref and its commit, the ref
 * it is compared with (the update link, or else the remote link) and that ref's commit, the push
 * ref, and how many commits the ref is ahead (pushable) and behind (updatable).
 */
public final class RefInfo {

  private final CommitId commit;
  private final RefName ref;
  private final @Nullable RefName updateRef;
  private final @Nullable RefName remoteRef;
  private final int ahead;
  private final int behind;
  private final @Nullable RefName pushRef;
  private final @Nullable CommitId trackedCommit;

  public RefInfo(@NotNull CommitId commit, @NotNull RefName ref, @Nullable RefName updateRef, @Nullable RefName remoteRef,
                 int ahead, int behind, @Nullable RefName pushRef, @Nullable CommitId trackedCommit) {
    this.commit = commit;
    this.ref = ref;
    this.updateRef = updateRef;
    this.remoteRef = remoteRef;
    this.ahead = ahead;
    this.behind = behind;
    this.pushRef = pushRef;
    this.trackedCommit = trackedCommit;
  }

  /** The ref the counts compare with: the tracked (update) ref, or else the remote ref; null for neither. */
  public @Nullable RefName getTrackedRef() {
    return updateRef != null ? updateRef : remoteRef;
  }

  /** Same as {@link #getTrackedRef()}. */
  public @Nullable RefName getTarget() {
    return getTrackedRef();
  }

  public @Nullable RefName getPushRef() {
    return pushRef;
  }

  /** The commit of the tracked ref; null when there is none. */
  public @Nullable CommitId getCommitId() {
    return trackedCommit;
  }

  /** Commits on the ref and not on the tracked ref. */
  public int getAhead() {
    return ahead;
  }

  /** Commits on the tracked ref and not on the ref. */
  public int getBehind() {
    return behind;
  }

  public @NotNull RefName getRef() {
    return ref;
  }

  /** The commit of the ref itself. */
  public @NotNull CommitId getCommit() {
    return commit;
  }

  /** Same as {@link #getAhead()}. */
  public int getPushableCount() {
    return ahead;
  }

  /** Same as {@link #getBehind()}. */
  public int getUpdatableCount() {
    return behind;
  }

  public @NotNull Integer getAheadCount() {
    return ahead;
  }

  public @NotNull Integer getBehindCount() {
    return behind;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RefInfo))
      return false;
    final RefInfo other = (RefInfo)obj;
    return ahead == other.ahead && behind == other.behind && commit.equals(other.commit) && ref.equals(other.ref)
           && Objects.equals(updateRef, other.updateRef) && Objects.equals(remoteRef, other.remoteRef)
           && Objects.equals(pushRef, other.pushRef) && Objects.equals(trackedCommit, other.trackedCommit);
  }

  @Override
  public int hashCode() {
    return Objects.hash(commit, ref, updateRef, remoteRef, ahead, behind, pushRef, trackedCommit);
  }
}
