package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git preferences (section "git" of preferences.yml): the git executable and the extra
 * {@code name=value} config options passed to every git call.
 */
public final class GitSettings {
    private final Map<String, Object> section;

    public GitSettings(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    /**
     * The configured executable, else "git" found on the PATH; null when there is none.
     */
    @Nullable
    public Path getGitExecutable() {
        final Object value = section.get("executable");
        if (value instanceof String text && !text.isBlank()) {
            return Paths.get(text);
        }
        return findOnPath("git");
    }

    @NotNull
    public List<String> getGitOptions() {
        final List<String> options = new ArrayList<>();
        if (section.get("options") instanceof List<?> list) {
            for (Object item : list) {
                options.add(String.valueOf(item));
            }
        }
        return options;
    }

    /**
     * The first executable file of that name (with ".exe" on Windows) in a PATH directory.
     */
    @Nullable
    static Path findOnPath(@NotNull String name) {
        final String pathVariable = System.getenv("PATH");
        if (pathVariable == null) {
            return null;
        }
        final String fileName = Platform.isWindows() ? name + ".exe" : name;
        for (String dir : pathVariable.split(File.pathSeparator)) {
            if (dir.isEmpty()) {
                continue;
            }
            final Path candidate = Paths.get(dir, fileName);
            if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
