/*
 * Hosting configuration that arranges Bitbucket comments for display. groupComments buckets
 * commit-level comments by commit id, and collectComments builds a per-commit, per-file tree of
 * file comments with replies nested under their parents. Both methods look up each comment's text
 * by its key in the lookup map and fail through Assertions.notNull when a key has no text.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ServerTreeNode extends HostingConfiguration {

    public ServerTreeNode(@NotNull ProviderConfig data, @NotNull RepoKey config, @NotNull CurrentUser options) {
        super(data, config, options);
    }

    @Override
    protected Map groupComments(@NotNull Collection nodes, Map lookup, @NotNull CurrentUser options) {
        Map entries = new HashMap();
        for (BitbucketComment node : (Collection<BitbucketComment>) nodes) {
            if (node instanceof BitbucketCommitComment) {
                // Each commit gets its own list on first use; for example, two comments on commit
                // A and one on commit B give two entries of sizes 2 and 1.
                List lineComments = (List) entries.computeIfAbsent(node.getCommitId(), k -> new ArrayList());
                lineComments.add(new CommentItem(
                    node,
                    (String) Assertions.notNull((Object) (String) lookup.get(node.getKey())),
                    options));
                // Sorting after every add keeps each list in CommentComparator.DEFAULT order, at
                // the cost of one re-sort per comment.
                lineComments.sort(CommentComparator.DEFAULT);
            }
        }
        return entries;
    }

    @Override
    protected CommentMultiMap collectComments(@NotNull Collection nodes, Map lookup, @NotNull GitEnvironment env, @NotNull SessionProvider listener, @NotNull CurrentUser options) {
        CommentMultiMap tree = new CommentMultiMap();
        Map remaining = new HashMap();
        List replies = new ArrayList();
        for (BitbucketComment node : (Collection<BitbucketComment>) nodes) {
            if (node instanceof BitbucketFileComment) {
                BitbucketFileComment reply = (BitbucketFileComment) node;
                CommitId target = reply.getCommitId();
                String content = (String) Assertions.notNull((Object) (String) lookup.get(node.getKey()));
                FileCommentNode data = new FileCommentNode(reply, content, options);
                // Every file comment, root or reply, is recorded so that the second pass can find
                // both a reply's node and its parent's node.
                remaining.put(node, data);
                // Only top-level comments go into the tree by commit and file path; replies are
                // attached in the second pass.
                if (node.getParent() == null) {
                    tree.add(target, reply.getLocation().getPath(), data);
                }
                else {
                    replies.add((BitbucketFileComment) node);
                }
            }
        }
        // attach replies to their parent comments in version order
        for (BitbucketFileComment reply : (List<BitbucketFileComment>) ListUtil.sorted(replies, (Comparator<BitbucketFileComment>) (first, second) -> VersionCompare.compare(first.getVersion(), second.getVersion()))) {
            // Sorted replies are added to their parent in ascending VersionCompare order, so
            // siblings end up in that order too.
            BitbucketComment parent = (BitbucketComment) Assertions.notNull(reply.getParent());
            FileCommentNode data = (FileCommentNode) Assertions.notNull((FileCommentNode) remaining.get(reply));
            // notNull fails if the parent was not among the file comments passed in, because it
            // then has no recorded node.
            FileCommentNode parentData = (FileCommentNode) Assertions.notNull((FileCommentNode) remaining.get(parent));
            parentData.addReply(data);
        }
        return tree;
    }
}
