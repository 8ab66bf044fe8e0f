package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ServerTreeNode extends HostingTreeNode {

    public ServerTreeNode(@NotNull BitbucketServerConfig data, @NotNull ConnectionConfig config, @NotNull DisplayOptions options) {
        super(data, config, options);
    }

    @Override
    protected Map groupComments(@NotNull Collection nodes, Map lookup, @NotNull DisplayOptions options) {
        Map entries = new HashMap();
        for (BitbucketComment node : (Collection<BitbucketComment>) nodes) {
            if (node instanceof BitbucketLineComment) {
                List lineComments = (List) entries.computeIfAbsent(node.getCommitId(), k -> new ArrayList());
                lineComments.add(new BitbucketReviewItem(
                    node,
                    (String) Assertions.notNull((Object) (String) lookup.get(node.getId())),
                    options));
                // Sorting after each insert keeps every list ordered at all times, at the cost of
                // repeated sorts.
                lineComments.sort(ReviewItemComparator.DEFAULT);
            }
        }
        return entries;
    }

    @Override
    protected CommentTree buildTree(@NotNull Collection nodes, Map lookup, @NotNull GitEnvironment env, @NotNull ReviewListener listener, @NotNull DisplayOptions options) {
        CommentTree tree = new CommentTree();
        Map remaining = new HashMap();
        List replies = new ArrayList();
        for (BitbucketComment node : (Collection<BitbucketComment>) nodes) {
            if (node instanceof BitbucketCommitComment) {
                BitbucketCommitComment reply = (BitbucketCommitComment) node;
                CommitId target = reply.getCommitId();
                String content = (String) Assertions.notNull((Object) (String) lookup.get(node.getId()));
                CommitCommentNode data = new CommitCommentNode(reply, content, options);
                // Keyed by the comment object itself, so the replies below must look up the same
                // instances.
                remaining.put(node, data);
                if (node.getParent() == null) {
                    tree.add(target, reply.getAnchor().getPath(), data);
                }
                else {
                    replies.add((BitbucketCommitComment) node);
                }
            }
        }
        // attach replies to their parent comments in version order
        for (BitbucketCommitComment reply : (List<BitbucketCommitComment>) ListUtil.sorted(replies, (Comparator<BitbucketCommitComment>) (first, second) -> VersionCompare.compare(first.getVersion(), second.getVersion()))) {
            BitbucketComment parent = (BitbucketComment) Assertions.notNull(reply.getParent());
            CommitCommentNode data = (CommitCommentNode) Assertions.notNull((CommitCommentNode) remaining.get(reply));
            // The parent must be a commit comment in the same input, otherwise the assertion
            // fails.
            CommitCommentNode parentData = (CommitCommentNode) Assertions.notNull((CommitCommentNode) remaining.get(parent));
            parentData.addReply(data);
        }
        return tree;
    }
}
