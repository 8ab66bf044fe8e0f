/*
 * Each node resolves a child node for a subpath by loading attributes for that path, resolved
 * against the disk root and starting from the parent node's attributes.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Attributes read from the .gitattributes files of a working tree on disk.
 */
class DirectoryAttributesNode extends GitAttributesNode {
    private final Path root;

    DirectoryAttributesNode(@Nullable RepoPath pathFilter, @Nullable AttributeSet attributes, @NotNull Path root,
                            @Nullable AttributeRules info, @Nullable GitAttributesNode parent) {
        super(pathFilter, attributes, info, parent);
        this.root = root;
    }

    @Override
    protected @Nullable GitAttributesNode resolveParent(@NotNull RepoPath path, @NotNull GitAttributesNode parent) {
        // No node is made when loading gives null; a made node passes the same root and rules on,
        // so deeper paths resolve the same way.
        final AttributeSet attributeSet = loadGitattributes(parent.attributes, RepoPath.resolve(root, path), path);
        return attributeSet != null ? new DirectoryAttributesNode(path, attributeSet, root, rules, parent) : null;
    }
}
