package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "project [PATH|URL]": opens the repository or clone URL the way a start does (a second start's
 * request goes to WindowCommandHandler instead), on a background thread of options.
 */
public final class ProjectCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = OpenTarget.project.name();

    private final UrlValidator windowManager;
    private final Options options;

    public ProjectCommandHandler(@NotNull UrlValidator windowManager, @NotNull Options options) {
        this.windowManager = windowManager;
        this.options = options;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!COMMAND.equals(command)) {
            return null;
        }
        String target = CommandServer.arg(args, 0);
        options.execute(() -> windowManager.restoreWindows(target, false));
        return CommandServer.OK;
    }
}
