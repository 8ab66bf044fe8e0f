package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Subversion submodule of a repository: the URL it is cloned from and its path in the
 * repository.
 */
final class Submodule {
    @NotNull
    private final SvnUrl url;
    @NotNull
    private final String path;

    private Submodule(@NotNull SvnUrl url, @NotNull String path) {
        this.url = url;
        this.path = path;
    }

    @NotNull
    static Submodule create(@NotNull SvnUrl url, @NotNull String path) {
        return new Submodule(url, path);
    }

    @NotNull
    SvnUrl getUrl() {
        return url;
    }

    @NotNull
    String getPath() {
        return path;
    }
}
