package norterex;

import java.util.List;

import com.miratra.norterex.OpenRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "TARGET FILE[:LINE] [REVISION]" of a second start ({@link BlameCommandHandler}, {@link DeepGitCommandHandler}):
 * opens the target's view of FILE, at REVISION when given, on a background thread of options. The window manager
 * reports a file outside any repository itself.
 */
abstract class FileViewCommandHandler implements CommandServerHandle.Handler {
    private final OpenTarget target;
    private final UrlValidator windowManager;
    private final Options options;

    FileViewCommandHandler(@NotNull OpenTarget target, @NotNull UrlValidator windowManager, @NotNull Options options) {
        this.target = target;
        this.windowManager = windowManager;
        this.options = options;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!target.name().equals(command)) {
            return null;
        }
        String path = CommandServer.arg(args, 0);
        if (path == null) {
            return CommandServer.ERROR + " expected a file";
        }
        OpenRequest request = new OpenRequest(target, path, CommandServer.arg(args, 1));
        options.execute(() -> windowManager.openFileView(path, request, ProgressDialog.NONE));
        return CommandServer.OK;
    }
}
