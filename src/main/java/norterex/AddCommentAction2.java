/*
 * Menu action that, when performed, asks the provider to start adding a comment on the stored
 * commit, using the environment taken from the stored repository node's key.
 */
package norterex;

class AddCommentAction2 extends LoggingInit {

    final BitbucketServerRepoProvider provider;
    final ServerTreeNode repoNode;
    final CommitId commitRef;

    AddCommentAction2(BitbucketServerRepoProvider provider, String title, ServerTreeNode repoNode, CommitId commitId) {
        super(title);
        this.provider = provider;
        this.repoNode = repoNode;
        this.commitRef = commitId;
    }
    
    @Override
    protected void perform() {
        provider.startAddComment(repoNode.getRepoKey().getRepository(), commitRef);
    }
}
