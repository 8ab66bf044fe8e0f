/*
 * Builds the comment structures a Bitbucket model shows. Commit-level comments are grouped by
 * commit into sorted lists. File comments are placed by commit and path, with replies nested under
 * their parent nodes. Each pass skips comments of the other kind and expects a thread string in
 * threads for every comment key it keeps, passing it through Assertions.notNull.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class BitbucketCommentModel
    extends HostingConfiguration {
  public BitbucketCommentModel(
      @NotNull ProviderConfig remote, @NotNull RepoKey repository, @NotNull CurrentUser preferences) {
    super(remote, repository, preferences);
  }

  /**
   * Returns a map from commit id to that commit's comment items. Comments that are not commit
   * comments are dropped, so an input with none of them yields an empty map.
   */
  @Override protected Map groupComments(
      @NotNull Collection comments, Map threads, @NotNull CurrentUser context) {
    Map result = new HashMap();
    for (BitbucketComment comment : (Collection<BitbucketComment>) comments) {
      if (!(comment instanceof BitbucketCommitComment)) {
        continue;
      }
      List list =
          (List)
              result.computeIfAbsent(comment.getCommitId(), (Function<CommitId, List>) key -> new ArrayList<>());
      CommentItem node = new CommentItem(
              comment, (String) Assertions.notNull((String) threads.get(comment.getKey())),
              context);
      list.add(node);
      // Sorting after each insert keeps each list in CommentComparator order at every step.
      list.sort(CommentComparator.DEFAULT);
    }
    return result;
  }

  @Override protected CommentMultiMap collectComments(
      @NotNull Collection comments, Map threads,
      @NotNull GitEnvironment environment, @NotNull SessionProvider contentModel,
      @NotNull CurrentUser preferences) {
    CommentMultiMap result = new CommentMultiMap();
    Map<BitbucketComment, FileCommentNode> map = new HashMap<>();
    List<BitbucketFileComment> childComments = new ArrayList<>();
    for (BitbucketComment inlineComment : (Collection<BitbucketComment>) comments) {
      if (!(inlineComment instanceof BitbucketFileComment)) {
        continue;
      }
      BitbucketFileComment comment = (BitbucketFileComment) inlineComment;
      CommitId commitId = comment.getCommitId();
      String inlineString =
          (String) Assertions.notNull((String) threads.get(inlineComment.getKey()));
      FileCommentNode commentNode =
          new FileCommentNode(comment, inlineString, preferences);
      // Every file comment is recorded in the map in this first pass, so the second pass can find
      // a parent whatever order the comments arrived in.
      map.put(inlineComment, commentNode);
      // Only root comments go into the result directly; replies are reached through their parent
      // node.
      if (inlineComment.getParent() == null) {
        result.add(commitId, comment.getLocation().getPath(),
            commentNode);
      } else {
        childComments.add((BitbucketFileComment) inlineComment);
      }
    }
    // Replies are attached in ascending VersionCompare order of their versions, which fixes the
    // order in which each parent receives them.
    for (
        BitbucketFileComment inlineComment : (List<BitbucketFileComment>) ListUtil.sorted(
        childComments, (Comparator<BitbucketFileComment>) (f, s) -> VersionCompare.compare(f.getVersion(), s.getVersion()))) {
      BitbucketComment parentComment =
          (BitbucketComment) Assertions
              .notNull(inlineComment.getParent());
      FileCommentNode commentNode =
          (FileCommentNode) Assertions.notNull(map.get(inlineComment));
      FileCommentNode parentNode =
          (FileCommentNode) Assertions.notNull(map.get(parentComment));
      parentNode.addReply(commentNode);
    }
    return result;
  }
}
