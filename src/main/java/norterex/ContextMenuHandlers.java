package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the log window's context menus run their commands with: git, the submodules, the menu
 * builder and the cached file status.
 */
public final class ContextMenuHandlers {
    private final GitEngine gitEngine;
    private final com.miratra.norterex.SubmoduleHelper submoduleHelper;
    private final ContextMenuBuilder menuBuilder;
    private final FileStatusCache fileStatusCache;
    private final UiContext uiContext;

    public ContextMenuHandlers(@NotNull GitEngine gitEngine, @NotNull com.miratra.norterex.SubmoduleHelper submoduleHelper, @NotNull ContextMenuBuilder menuBuilder, @NotNull FileStatusCache fileStatusCache,
            @NotNull UiContext uiContext) {
        this.gitEngine = gitEngine;
        this.submoduleHelper = submoduleHelper;
        this.menuBuilder = menuBuilder;
        this.fileStatusCache = fileStatusCache;
        this.uiContext = uiContext;
    }

    @NotNull
    public GitEngine getGitEngine() {
        return gitEngine;
    }

    @NotNull
    public ContextMenuBuilder getMenuBuilder() {
        return menuBuilder;
    }
}
