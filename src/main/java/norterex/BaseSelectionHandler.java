package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Hands files of one repository (the session's) to {@link #handle} as one file selection.
 */
abstract class BaseSelectionHandler {
    @NotNull
    protected final ActionContext actionContext;
    @NotNull
    protected final Labelled sessionContext;

    protected BaseSelectionHandler(@NotNull ActionContext actionContext, @NotNull Labelled sessionContext) {
        this.actionContext = actionContext;
        this.sessionContext = sessionContext;
    }

    protected abstract void handle(@NotNull FileSelection fileSelection);

    /** Handles the files, which belong to the session's repository. */
    final void perform(@NotNull List<? extends Labelled> files) {
        final List<FileEntry> entries = new ArrayList<>();
        for (Labelled file : files) {
            entries.add(new Entry(file.getPath(), file.getEnvironment()));
        }
        handle(new FileSelection(sessionContext.getEnvironment(), entries, Collections.emptyMap()));
    }

    /** A file of the selection. */
    private record Entry(@NotNull RepoPath path, @NotNull GitEnvironment environment) implements FileEntry {
        @NotNull
        @Override
        public RepoPath getPath() {
            return path;
        }

        @NotNull
        @Override
        public GitEnvironment getEnvironment() {
            return environment;
        }
    }
}
