/*
 * Adapts CommitMessageBase to the panel: the root and text it reads are the panel's selectedRoot
 * and savedText, and any text it sets goes through the panel's commitText, so it is saved, marked
 * dirty and written to the notes store.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

class CommitMessageSource extends CommitMessageBase {
    final CommitMessagePanel panel;
    CommitMessageSource(
        CommitMessagePanel panel,
        RepositoryRef repositoryRef,
        Options treeModel,
        ProgressTracker clientFactory,
        Shell shell,
        UiContext context) {

        super(repositoryRef, treeModel, clientFactory, shell, context);
        this.panel = panel;
    }

    @Override
    @Nullable
    protected RepoRoot getRoot() {
        return panel.selectedRoot;
    }

    @Override
    @Nullable
    protected String getText() {
        return panel.savedText;
    }

    @Override
    protected void setText(String text) {
        panel.commitText(text);
    }
}
