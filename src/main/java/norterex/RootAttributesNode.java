/*
 * Attribute node with no parent and no info rules; resolveParent returns null, so no
 * .gitattributes child is ever added below it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RootAttributesNode extends GitAttributesNode {
  RootAttributesNode(@Nullable RepoPath pathFilter, @Nullable AttributeSet args) {
    super(pathFilter, args, null, null);
  }

  @Override
  protected GitAttributesNode resolveParent(@NotNull RepoPath path, @NotNull GitAttributesNode parent) {
    return null;
  }
}
