/*
 * Attribute node whose .gitattributes files come from the index snapshot rather than the working
 * tree. resolveParent looks up the directory's staged .gitattributes entry, opens its blob through
 * the repository and parses it on top of the parent's attributes, giving a child node filtered to
 * that directory.
 */
package norterex;

import static norterex.Assertions.notNull;

import java.io.InputStream;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexAttributesNode extends GitAttributesNode {
  private final RepoConfig repo;
  private final IndexSnapshot2 index;

  IndexAttributesNode(@Nullable RepoPath pathFilter, @Nullable AttributeSet attributeSet, @Nullable IndexSnapshot2 index, @Nullable RepoConfig repo, @Nullable AttributeRules info, @Nullable GitAttributesNode parent) {
    super(pathFilter, attributeSet, info, parent);

    this.index = index;
    this.repo = repo;
  }

  @SneakyThrows
  @Override
  protected GitAttributesNode resolveParent(@NotNull RepoPath path, @NotNull GitAttributesNode parent) {
    DirCacheEntry entry = ((IndexSnapshot2) notNull(index)).getEntry(RepoPath.child(path, ".gitattributes"), null);
    // When no .gitattributes is staged in this directory, no child node is created.
    if (entry == null) return null;
    try (InputStream stream = RepoConfig.openObjectStream(((RepoConfig) notNull(repo)).getRepository(), entry.getObjectId()))
    {
      final AttributeSet attributeSet = parseAttributes(path, stream, parent.attributes);
      // The child reuses this node's index, repo and info rules, so the info attributes stay
      // applied further down.
      return attributeSet != null ? new IndexAttributesNode(path, attributeSet, index, repo, rules, parent) : null;
    }
  }
}
