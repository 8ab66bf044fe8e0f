/*
 * Attribute node that reads .gitattributes files from a committed tree. resolveParent resolves the
 * commit to a tree, opens the directory's .gitattributes blob there and parses it over the
 * parent's attributes into a child node for that directory.
 */
package norterex;

import static norterex.Assertions.notNull;

import java.io.InputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeAttributesNode extends GitAttributesNode {
  private final RepoConfig repo;
  private final CommitId commit;

  TreeAttributesNode(@Nullable RepoPath pathFilter, @Nullable AttributeSet attributes, @Nullable CommitId commit, @Nullable RepoConfig repo, @Nullable AttributeRules info, @Nullable GitAttributesNode parent) {
    super(pathFilter, attributes, info, parent);

    this.commit = commit;
    this.repo = repo;
  }

  @SneakyThrows
  @Override
  protected @Nullable GitAttributesNode resolveParent(@NotNull RepoPath path, @NotNull GitAttributesNode parent) {
    // The tree is resolved again on every call, and an unresolvable commit yields no child.
    CommitId resolved = ((RepoConfig) notNull(repo)).resolveTreeRef(TreeRef.of((CommitId) notNull(commit)));
    if (resolved == null) return null;
    InputStream inputStream = RepoConfig.openBlob(RepoPath.child(path, ".gitattributes"), resolved, ((RepoConfig) notNull(repo)).getRepository());
    // A null stream means this directory has no .gitattributes in that tree.
    if (inputStream == null) return null;
    try {
      final AttributeSet attributeSet = parseAttributes(path, inputStream, parent.attributes);
      return attributeSet != null ? new TreeAttributesNode(path, attributeSet, commit, repo, rules, parent) : null;
    } finally {
      // The stream is closed even when parsing throws.
      inputStream.close();
    }
  }
}
