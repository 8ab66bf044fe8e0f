/*
 * Adds a menu action for a commit's file selection that opens a comment dialog and posts the
 * entered text as a review comment on that file at the entry's commit. The host supplies the UI
 * context and the posting target, and the review context supplies the dialog's shell.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Contributes "Add Review Comment" for the files selected in a commit.
 */
final class CommentDrawer {
    private final @NotNull ReviewHost host;
    private final @NotNull ReviewContext context;
    private final @NotNull ViewFactory viewFactory;

    CommentDrawer(@NotNull ReviewHost host, @NotNull ReviewContext context, @NotNull ViewFactory viewFactory) {
        this.host = host;
        this.context = context;
        this.viewFactory = viewFactory;
    }

    /** One action for a single selected file; nothing for several. */
    void contribute(@NotNull List<ContributionEntry<FilePath>> paths, @NotNull MenuModel model, @NotNull RepoRoot root,
                    @NotNull MenuOptions options) {
        if (paths.size() != 1) {
            return;
        }
        // The entry is captured by the action, so the commit and path are those selected when the
        // menu was built, not when the action runs.
        final ContributionEntry<FilePath> entry = paths.get(0);
        model.add(new LoggingInit(Messages.get("Add Review Comment")) {
            @Override
            protected void execute() {
                final CommentDialog dialog = CommentDialog.addComment(context.getDialogs().getHost().getShell(), host.getUiContext());
                // Nothing is posted when the action runs; posting happens only from the dialog's
                // callback, with the text the dialog passes on.
                dialog.open(text -> ReviewCommentOperation.post(host, root, entry.getCommitId(), entry.getValue().getPath(),
                        null, null, text));
            }
        });
    }
}
