package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ConfigConstants;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ignore patterns of a work tree: the global {@code core.excludesFile} first, then the root
 * {@code .gitignore}. Blank lines and comments are dropped.
 */
public final class IgnoreFilters {
    @NotNull private final List<String> patterns;

    private IgnoreFilters(@NotNull List<String> patterns) {
        this.patterns = patterns;
    }

    @NotNull
    public static IgnoreFilters empty() {
        return new IgnoreFilters(List.of());
    }

    /**
     * Reads from {@code dir} instead of the work tree root when given. Throws GitException when a
     * file exists but cannot be read.
     */
    @NotNull
    public static IgnoreFilters load(@NotNull ConfigContext context, @Nullable Path dir) {
        List<String> patterns = new ArrayList<>();
        String excludesFile = context.config().getString(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_EXCLUDESFILE);
        if (excludesFile != null) {
            File file = context.fs().resolve(null, excludesFile.startsWith("~/") ? context.fs().userHome() + excludesFile.substring(1) : excludesFile);
            read(file.toPath(), patterns);
        }
        read((dir != null ? dir : context.workTree()).resolve(".gitignore"), patterns);
        return new IgnoreFilters(patterns);
    }

    private static void read(@NotNull Path file, @NotNull List<String> patterns) {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    patterns.add(line);
                }
            }
        } catch (IOException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    @NotNull
    public List<String> getPatterns() {
        return patterns;
    }
}
