package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "deepGit FILE[:LINE] [REVISION]" (the --investigate request of a second start): opens
 * the DeepGit view of FILE, starting at REVISION when given, on a background thread of options. The window manager reports a file outside any
 * repository itself.
 */
public final class DeepGitCommandHandler extends FileViewCommandHandler {
    public DeepGitCommandHandler(@NotNull UrlValidator windowManager, @NotNull Options options) {
        super(OpenTarget.deepGit, windowManager, options);
    }
}
