package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A source of labels the log shows at commits, such as the pull requests of a hosting provider:
 * its name, the URL scheme of its links and whether its labels are shown by default.
 */
public final class PullRequestSource {
    private final @NotNull String name;
    private final @NotNull String scheme;
    private final boolean shownByDefault;

    private PullRequestSource(@NotNull String name, @NotNull String scheme, boolean shownByDefault) {
        this.name = name;
        this.scheme = scheme;
        this.shownByDefault = shownByDefault;
    }

    public static @NotNull PullRequestSource create(@NotNull String name, @NotNull String scheme, boolean shownByDefault) {
        return new PullRequestSource(name, scheme, shownByDefault);
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getScheme() {
        return scheme;
    }

    public boolean isShownByDefault() {
        return shownByDefault;
    }

    @Override
    public String toString() {
        return name;
    }
}
