/*
 * Callback run from the comment dialog. It reads the repository the user selected and the typed
 * text, then submits a comment request for the stored commit through the provider session's
 * executor as a job titled "Add Comment".
 */
package norterex;

class AddCommentJob2 extends Callback {

    final ServerTreeNode repoNode;
    final CommentDialog node;
    final CommitId commitRef;
    final BitbucketServerRepoProvider provider;
    final UiContext progress;
    
    AddCommentJob2(BitbucketServerRepoProvider provider, CommentDialog node, ServerTreeNode repoNode, CommitId commitId, UiContext progress) {
        this.provider = provider;
        this.node = node;
        this.repoNode = repoNode;
        this.commitRef = commitId;
        this.progress = progress;
    }
    
    @Override
    protected void execute() {
        // The cast relies on the dialog listing only repositories from the Bitbucket config, as
        // startAddComment builds it.
        BitbucketRepository data = (BitbucketRepository) node.getSelectedRepository();
        String message = node.getText();
        provider.session.getExecutor().run(
            new CommentRequest(
                repoNode.getRepoKey(),
                data,
                new BitbucketCommentRequest(
                    commitRef,
                    null,
                    message,
                    provider,
                    provider.context4),
                provider.getActionFactoryValue(),
                progress),
            new JobOptions("Add Comment"));
    }
}
