package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Walks an attributes node tree down to the directory of a path, reading each directory's
 * .gitattributes once (through the nodes' resolveParent), and answers attribute questions for it.
 */
public class AttributeMatcher {
    private final Path root;
    private final GitAttributesNode rootNode;
    private final Map<RepoPath, GitAttributesNode> nodes = new HashMap<>();

    public AttributeMatcher(@NotNull Path root, @NotNull GitAttributesNode rootNode) {
        this.root = root;
        this.rootNode = rootNode;
    }

    /** The deepest node with attributes for the path's directory, or the root node. */
    @NotNull
    public GitAttributesNode findNode(@NotNull RepoPath path) {
        final List<RepoPath> dirs = new ArrayList<>();
        for (RepoPath dir = path.getParent(); dir != null; dir = dir.getParent())
            dirs.add(0, dir);
        GitAttributesNode node = rootNode;
        for (RepoPath dir : dirs) {
            GitAttributesNode child = nodes.get(dir);
            if (child == null && !nodes.containsKey(dir)) {
                child = node.resolveParent(dir, node);
                nodes.put(dir, child);
            }
            if (child != null)
                node = child;
        }
        return node;
    }

    /** Whether the lockable attribute (Git LFS) is set for the path. */
    public boolean isLockable(@NotNull RepoPath path) {
        return findNode(path).isAttributeSet(path);
    }

    /** The effective attributes of the path, by name. */
    @NotNull
    public Map<String, AttributeValue> getAttributes(@NotNull RepoPath path) {
        final Map<String, AttributeValue> result = new HashMap<>();
        findNode(path).collect(path, attribute -> {
            result.putIfAbsent(attribute.getName(), attribute.getValue());
            return true;
        });
        return result;
    }

    @NotNull
    Path getRoot() {
        return root;
    }
}
