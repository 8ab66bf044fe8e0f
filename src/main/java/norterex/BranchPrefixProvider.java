package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Found in a {@link ViewContext}: the branch name prefix that labels strip and show as secondary
 * text.
 */
public interface BranchPrefixProvider {

  @Nullable
  String getPrefix();
}
