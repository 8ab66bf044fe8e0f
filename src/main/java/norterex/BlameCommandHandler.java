package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * "blame FILE[:LINE] [REVISION]" (the --blame request of a second start): opens
 * a blame of FILE, at REVISION when given, on a background thread of options. The window manager reports a file outside any
 * repository itself.
 */
public final class BlameCommandHandler extends FileViewCommandHandler {
    public BlameCommandHandler(@NotNull UrlValidator windowManager, @NotNull Options options) {
        super(OpenTarget.blame, windowManager, options);
    }
}
