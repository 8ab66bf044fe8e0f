package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the dialog to add a hosting comment to a line of a file in a commit, and posts it.
 */
final class AddHostedCommentAction extends LoggingInit {
    private final @NotNull AbstractHostingReviewProvider provider;
    private final @NotNull HostingConfiguration configuration;
    private final @NotNull UiContext ui;
    private final @NotNull CommitId commitId;
    private final @NotNull RepoPath path;
    private final int line;

    /**
     * @param enableAlways enabled even on a row that is no line of the file
     */
    AddHostedCommentAction(@NotNull AbstractHostingReviewProvider provider, @NotNull String title,
                           @NotNull HostingConfiguration configuration, @NotNull UiContext ui, @NotNull CommitId commitId,
                           @NotNull RepoPath path, int line, boolean enableAlways) {
        super(title);
        this.provider = provider;
        this.configuration = configuration;
        this.ui = ui;
        this.commitId = commitId;
        this.path = path;
        this.line = line;
        setEnabled(enableAlways || line > 0);
    }

    @Override
    protected void execute() {
        final CommentDialog dialog = CommentDialog.addComment(provider.preferences.getCommentSettings().getEditorOptions().get(), ui);
        dialog.open(text -> {
            final Integer commentLine = line > 0 ? Integer.valueOf(line) : null;
            final CommentOperation operation = provider.createActionFactory().createAddOperation(commitId, path, commentLine, text);
            // The comment goes to the first repository on the server the remotes point to.
            final java.util.List<HostingRepository> roots = configuration.getProviderConfig().getRepositories();
            if (!roots.isEmpty()) {
                provider.context.getExecutor().run(new CommentDeleteRequest(configuration.getRepoKey(),
                        Collections.singleton(roots.get(0)), provider.getActionFactoryValue(), ui, operation),
                        new JobOptions("Add Comment"));
            }
        });
    }
}
