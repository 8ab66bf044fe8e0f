/*
 * Reads the repository's objects/info/alternates file into the list of its lines that carry an
 * entry, or gives null when the file is absent or cannot be read.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extra object stores the repository borrows from ({@code objects/info/alternates}); null when the
 * repository has none.
 */
public final class RepoExtra {
    @NotNull private final List<String> alternates;

    private RepoExtra(@NotNull List<String> alternates) {
        this.alternates = alternates;
    }

    @Nullable
    public static RepoExtra read(@NotNull RepoConfig repo) {
        Path file = repo.getGitDir().resolve("objects").resolve("info").resolve("alternates");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            // Each line is trimmed first, so blank lines and '#' lines with leading spaces are
            // also dropped; the remaining lines keep their file order.
            return new RepoExtra(Files.readAllLines(file).stream().map(String::trim).filter(s -> !s.isEmpty() && !s.startsWith("#")).toList());
        } catch (IOException e) {
            return null;
        }
    }
}
