package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the deep history ("investigate") of a file: its {@link InvestigateView}.
 */
public final class DeepGitOpen {
    private DeepGitOpen() {
    }

    /** Runs on the UI thread; returns the view to show, or null. */
    @Nullable
    public static AppView open(@NotNull Labelled file, @Nullable Integer line, @Nullable CommitId commitId, @NotNull ServiceLocator services) {
        return new InvestigateView(file, line, commitId, services);
    }
}
