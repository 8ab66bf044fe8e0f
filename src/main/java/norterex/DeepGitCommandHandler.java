package norterex;

import java.util.List;

import com.miratra.norterex.OpenRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "deepGit FILE[:LINE] [REVISION]" (the --investigate request of a second start): opens
 * the DeepGit view of FILE, starting at REVISION when given, on a background thread of options. The window manager reports a file outside any
 * repository itself.
 */
public final class DeepGitCommandHandler implements CommandServerHandle.Handler {
    static final String COMMAND = OpenTarget.deepGit.name();

    private final UrlValidator windowManager;
    private final Options options;

    public DeepGitCommandHandler(@NotNull UrlValidator windowManager, @NotNull Options options) {
        this.windowManager = windowManager;
        this.options = options;
    }

    @Override
    @Nullable
    public String handle(@NotNull String command, @NotNull List<String> args) {
        if (!COMMAND.equals(command)) {
            return null;
        }
        String path = CommandServer.arg(args, 0);
        if (path == null) {
            return CommandServer.ERROR + " expected a file";
        }
        OpenRequest request = new OpenRequest(OpenTarget.deepGit, path, CommandServer.arg(args, 1));
        options.execute(() -> windowManager.openFileView(path, request, ProgressDialog.NONE));
        return CommandServer.OK;
    }
}
