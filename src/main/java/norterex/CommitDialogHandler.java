package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppEnvironment;

/**
 * Commit with the modifier key: opens the commit dialog ({@link CommitChangesDialog}) for the
 * selected files (staged before the commit), or, with none selected, for the changed files.
 */
final class CommitDialogHandler implements SelectionActionHandler {
    private final NotesStore notes;
    private final ActionContext context;

    CommitDialogHandler(@NotNull AppEnvironment env, @NotNull ActionContext context2, @NotNull NotesStore notes,
                        @NotNull RepositoryRef repositoryRef, @NotNull ActionContext context) {
        this.notes = notes;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.repository(selection) != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final GitEnvironment root = LocalChanges.repository(selection);
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        if (root != null) {
            CommitPresenter.open(root, files, context);
        }
    }
}
