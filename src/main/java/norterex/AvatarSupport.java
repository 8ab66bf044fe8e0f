package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Avatars of commit authors for the log window, loaded with the window's git engine.
 */
public final class AvatarSupport implements NodeSource {
    private final Object submoduleSupport;
    private final Object displaySettings;
    private final Object textSettings;
    private final UiContext uiContext;
    private final GitEngine gitEngine;
    private final GitService gitService;
    private final CommandFilter commandFilter;

    public AvatarSupport(@NotNull Object submoduleSupport, @NotNull Object displaySettings, @NotNull Object textSettings, @NotNull UiContext uiContext, @NotNull GitEngine gitEngine, @NotNull GitService gitService,
            @NotNull CommandFilter commandFilter) {
        this.submoduleSupport = submoduleSupport;
        this.displaySettings = displaySettings;
        this.textSettings = textSettings;
        this.uiContext = uiContext;
        this.gitEngine = gitEngine;
        this.gitService = gitService;
        this.commandFilter = commandFilter;
    }
}
