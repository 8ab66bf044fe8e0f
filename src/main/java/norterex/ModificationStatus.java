package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modification status of a commit.
 */
public class ModificationStatus {

  /** No restriction. */
  public static final ModificationStatus OK = new ModificationStatus("ok", true, null);

  /** Merge commits (or commits below) can't be modified. */
  public static final ModificationStatus MERGE_COMMIT_OR_BELOW = new ModificationStatus("mergeCommitOrBelow", false,
      "Merge commits (or commits below) can't be modified.");

  /** Not part of your head's primary-parent history */
  public static final ModificationStatus NOT_MAIN_LINE = new ModificationStatus("notMainLine", false,
      "Not part of your head's primary-parent history");

  /** At least one of the affected commits does not belong to your current git-flow branch. */
  public static final ModificationStatus NOT_GIT_FLOW_BRANCH = new ModificationStatus("notGitFlowBranch", false,
      "At least one of the affected commits does not belong" + " to your current Git-Flow branch.");

  @NotNull
  private final String name;

  /**
   * False for every status except OK.
   */
  private final boolean allowed;

  @Nullable
  private final String message;

  /**
   * Private, so the four constants above are the only instances and can be compared by identity.
   */
  private ModificationStatus(final @NotNull String name, final boolean allowed, final @Nullable String message) {
    this.name = name;
    this.allowed = allowed;
    this.message = message;
  }

  /**
   * Null for OK; each restricted status returns its explanation.
   */
  @Nullable
  public String getMessage() {
    return message;
  }
}
