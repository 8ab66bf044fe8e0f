package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The commit message SVN commits get when none is given (setting "svn.defaultCommitMessage").
 */
public final class SvnCommitDefaults {
    private static volatile String defaultMessage;

    private SvnCommitDefaults() {
    }

    public static void setDefaultMessage(@Nullable String message) {
        defaultMessage = message;
    }

    @Nullable
    public static String getDefaultMessage() {
        return defaultMessage;
    }
}
