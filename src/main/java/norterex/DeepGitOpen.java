package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the deep history ("investigate") of a file. This build has no such view; the file's blame
 * view is the nearest and opens in its place through the window manager.
 */
public final class DeepGitOpen {
    private DeepGitOpen() {
    }

    /** Runs on the UI thread; returns the view to show, or null. */
    @Nullable
    public static AppView open(@NotNull Labelled file, @Nullable Integer line, @Nullable CommitId commitId, @NotNull ServiceLocator services) {
        return Annotator.annotate(file, commitId, services, services.getGitSettings(), ProgressDialog.NONE, CommitFilter.DEFAULT,
                ApplicationThread.getCurrent().getUiContext());
    }
}
