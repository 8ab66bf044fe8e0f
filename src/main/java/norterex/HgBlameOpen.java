package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the blame of a Mercurial file; this build has no Mercurial blame view, so the user is told
 * and nothing opens.
 */
public final class HgBlameOpen {
    private HgBlameOpen() {
    }

    @Nullable
    public static HgBlameView open(@NotNull Labelled file, @Nullable CommitId revision, @NotNull UrlValidator logOpener, @Nullable Object blameSettings,
                                   @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext uiContext, @NotNull UrlValidator blameOpener) {
        ApplicationThread.runOnUi(() -> MessageDialogs.showMessage("sgMainFrameHgBlameUnavailable", "Blame",
                "The blame of Mercurial files cannot be shown.", String.valueOf(file), false, uiContext));
        return null;
    }
}
