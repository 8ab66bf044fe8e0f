package norterex;

import java.net.URISyntaxException;

import org.eclipse.jgit.transport.URIish;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The URL of a git remote or hosting server (any form git accepts: scheme URLs, scp-like
 * "user@host:path", local paths).
 */
public final class RemoteUrl {
    private final URIish uri;

    private RemoteUrl(@NotNull URIish uri) {
        this.uri = uri;
    }

    /** Fails with an IllegalArgumentException when text is no URL git accepts. */
    @NotNull
    public static RemoteUrl parse(@NotNull String text) {
        try {
            return new RemoteUrl(new URIish(text));
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid remote URL: " + text, e);
        }
    }

    /** base with path appended to its path. */
    @NotNull
    public static RemoteUrl resolve(@NotNull RemoteUrl base, @NotNull RepoPath path) {
        final String basePath = base.uri.getPath() == null ? "" : base.uri.getPath();
        final String joined = (basePath.endsWith("/") ? basePath : basePath + "/") + path.getPath();
        return new RemoteUrl(base.uri.setPath(joined));
    }

    /** The URL as git reads it; the password is only included when withPassword is set. */
    @NotNull
    public String format(boolean withPassword) {
        return withPassword ? uri.toPrivateString() : uri.toString();
    }

    /** The owner and name of the repository the URL's path ends in (".../owner/name[.git]"), null for a path of one step. */
    public String @Nullable [] getOwnerAndName() {
        final String[] steps = uri.getPath().replaceAll("^/+|/+$", "").split("/+");
        if (steps.length < 2) {
            return null;
        }
        final String name = steps[steps.length - 1];
        return new String[] {steps[steps.length - 2], name.endsWith(".git") ? name.substring(0, name.length() - 4) : name};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteUrl other && uri.equals(other.uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return format(false);
    }
}
