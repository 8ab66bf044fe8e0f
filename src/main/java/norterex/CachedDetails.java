/*
 * Holds one repository's status: the ahead/behind counts, branch, bare and modification flags,
 * timestamps, a background operation count and a cloning flag. Each setter returns whether a value
 * actually changed, which lets RepositoryDetailsCache decide whether to mark itself dirty and
 * notify listeners.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CachedDetails implements RepositoryDetails
{
  int ahead;
  int behind;
  @Nullable
  String branch;
  boolean bare;
  /**
   * Holds the value passed as localOid to setAheadBehind. The ahead/behind getters compare it with
   * branch to decide whether the stored counts still apply.
   */
  @Nullable
  String aheadBehindBranch;
  boolean localModifications;
  boolean incomingRemoteCommits;
  long localRefreshedTime;
  long remotePolledTime;
  long remoteFetchedTime;
  int backgroundOperations;
  boolean cloning;

  /**
   * Copies only the ahead/behind counts, branch, bare flag, aheadBehindBranch and the two change
   * flags. The timestamps, the background operation count and the cloning flag stay at their
   * defaults in the copy.
   */
  public static CachedDetails copyOf(final CachedDetails other)
  {
    final CachedDetails result = new CachedDetails();
    result.ahead = other.ahead;
    result.behind = other.behind;
    result.branch = other.branch;
    result.bare = other.bare;
    result.aheadBehindBranch = other.aheadBehindBranch;
    result.localModifications = other.localModifications;
    result.incomingRemoteCommits = other.incomingRemoteCommits;
    return result;
  }

  @Override
  public int getAhead()
  {
    // Counts are hidden once the branch differs from the value they were stored for. With branch
    // "dev" and aheadBehindBranch "main", a stored ahead of 3 reads as 0. With a null branch the
    // stored count is returned.
    if ((branch != null) && !Objects.equals(branch, aheadBehindBranch))
      return 0;

    return ahead;
  }

  @Override
  public int getBehind()
  {
    if ((branch != null) && !Objects.equals(branch, aheadBehindBranch))
      return 0;

    return behind;
  }

  @Override
  public boolean isLocalModifications()
  {
    return localModifications;
  }

  @Override
  public boolean isIncomingRemoteCommits()
  {
    return incomingRemoteCommits;
  }

  @Override
  @Nullable
  public String getBranch()
  {
    return branch;
  }

  @Override
  public boolean isBare()
  {
    return bare;
  }

  @Override
  public long getLocalRefreshedTime()
  {
    return localRefreshedTime;
  }

  @Override
  public long getRemotePolledTime()
  {
    return remotePolledTime;
  }

  @Override
  public long getRemoteFetchedTime()
  {
    return remoteFetchedTime;
  }

  @Override
  public boolean isCloning()
  {
    return cloning;
  }

  final boolean setAheadBehind(final int ahead, final int behind, @Nullable final String localOid)
  {
    // Returns false without writing when all three values are already stored, so repeating the
    // same result is not reported as a change.
    if ((this.ahead == ahead) && (this.behind == behind) && Objects.equals(this.aheadBehindBranch, localOid))
      return false;

    this.ahead = ahead;
    this.behind = behind;
    this.aheadBehindBranch = localOid;

    return true;
  }

  boolean setBranch(@NotNull final String branch)
  {
    if (Objects.equals(this.branch, branch))
      return false;

    this.branch = branch;

    return true;
  }

  boolean setBare(final boolean bare)
  {
    if (this.bare == bare)
      return false;

    this.bare = bare;

    return true;
  }

  final boolean setLocalModifications(final boolean locallyModified)
  {
    if (this.localModifications == locallyModified)
      return false;

    this.localModifications = locallyModified;

    return true;
  }

  final boolean setIncomingRemoteCommits(final boolean incomingCommits)
  {
    if (this.incomingRemoteCommits == incomingCommits)
      return false;

    this.incomingRemoteCommits = incomingCommits;

    return true;
  }
}
