/*
 * Three factories each return a LogAction bound to the window's ItemSelectionModel, differing only
 * in what they pass to LogPopupPanelFactory.openLog: the repository path, an optional file ref and
 * an optional branch full name. LogAction listens to the selection and fires "Enabled" on every
 * change, so menus and toolbar items read isEnabled again. When the user triggers the action,
 * execute passes the single selected repository to the subclass's open; getSelectedBranch reads
 * the branch list for the Branch Log.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log commands of a repository window: open the log window of the selected repository, of
 * the selected file in it, or of the selected branch (the current branch when none is selected).
 */
final class LogWindowActions {
    private LogWindowActions() {
    }

    @NotNull
    static LoggingInit openRepositoryLog(@NotNull LogPopupPanelFactory logs, @NotNull ItemSelectionModel selection, @NotNull KnownRepositories repositories) {
        return new LogAction("Repository Log", selection) {
            @Override
            protected void open(@NotNull ScannedRepo repository) {
                logs.openLog(repository.getPath(), null, null);
            }
        };
    }

    @NotNull
    static LoggingInit openFileLog(@NotNull LogPopupPanelFactory logs, @NotNull ItemSelectionModel selection, @NotNull KnownRepositories repositories) {
        return new LogAction("File Log", selection) {
            @Override
            protected boolean applies(@NotNull ItemSelectionModel selection) {
                // Enabled only when exactly one file is selected; open relies on this when it
                // reads files.get(0).
                return ExternalToolHandlers.selectedFiles(selection).size() == 1;
            }

            @Override
            protected void open(@NotNull ScannedRepo repository) {
                final List<Path> files = ExternalToolHandlers.selectedFiles(selection);
                logs.openLog(repository.getPath(), repository.toRef(files.get(0)), null);
            }
        };
    }

    @NotNull
    static LoggingInit openBranchLog(@NotNull LogPopupPanelFactory logs, @NotNull ItemSelectionModel selection, @NotNull KnownRepositories repositories) {
        return new LogAction("Branch Log", selection) {
            @Override
            protected void open(@NotNull ScannedRepo repository) {
                final String branch = getSelectedBranch(selection);
                // With no branch selected in the branch list, the log starts from the repository's
                // head ref, by its full name.
                logs.openLog(repository.getPath(), null, branch != null ? branch : repository.getHeadRef().getFullName());
            }
        };
    }

    /**
     * The full name of the branch selected in the branch list, null when no branch is selected.
     */
    @Nullable
    static String getSelectedBranch(@NotNull ItemSelectionModel selection) {
        // Nodes are checked in list order and the first one carrying a RefName or a BranchEntry
        // decides the result; nodes that are not RepositoryNode, or whose value is null, are
        // skipped, so a list holding only such nodes gives null.
        for (Object node : selection.getBranchList().getNodes()) {
            final RepoNodeValue value = node instanceof RepositoryNode repositoryNode ? repositoryNode.getValue() : null;
            if (value != null && value.getItem() instanceof RefName ref) {
                return ref.getFullName();
            }
            if (value != null && value.getItem() instanceof BranchEntry entry) {
                return entry.getBranch().getFullName();
            }
        }
        return null;
    }

    /**
     * A log command on the single selected repository.
     */
    private abstract static class LogAction extends LoggingInit {
        protected final ItemSelectionModel selection;

        LogAction(@NotNull String text, @NotNull ItemSelectionModel selection) {
            super(text);
            this.selection = selection;
            // Every selection change fires "Enabled", so listeners read isEnabled again against
            // the new selection.
            selection.addListener(this::updateEnabled);
        }

        protected boolean applies(@NotNull ItemSelectionModel selection) {
            return true;
        }

        protected abstract void open(@NotNull ScannedRepo repository);

        @Override
        protected boolean isEnabled() {
            // All three must hold: the base enabled state, exactly one selected item, and the
            // subclass's applies check (File Log's single-file rule).
            return super.isEnabled() && selection.getSingleItem() != null && applies(selection);
        }

        @Override
        protected void execute() {
            // trigger runs execute only after isEnabled succeeded, which required getSingleItem to
            // be non-null.
            open(selection.requireSingleItem());
        }
    }
}
