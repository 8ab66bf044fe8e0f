package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a git command of a repository window runs: the UI context its prompts (credentials,
 * confirmations) are shown over, and whether it may ask the user at all.
 */
public final class CommandContext {
    private final boolean interactive;
    private final UiContext uiContext;

    public CommandContext(boolean interactive, @NotNull UiContext uiContext) {
        this.interactive = interactive;
        this.uiContext = uiContext;
    }

    public boolean isInteractive() {
        return interactive;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}
