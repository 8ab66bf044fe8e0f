package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repositories opened lately, most recent first, kept in the settings section they are read
 * from ("paths", and "remoteUrls" by path for those with a hosting remote).
 */
public final class RecentRepositories {
    /** The longest the list gets; older entries drop off. */
    static final int MAX_SIZE = 20;

    @NotNull
    private final ConfigNode section;

    public RecentRepositories(@NotNull ConfigNode section) {
        this.section = section;
    }

    @NotNull
    public synchronized List<Path> getRecentPaths() {
        final List<Path> paths = new ArrayList<>();
        final List<String> stored = section.getStringList("paths");
        if (stored != null) {
            for (String path : stored) {
                paths.add(Paths.get(path));
            }
        }
        return paths;
    }

    public void add(@NotNull Path path) {
        add(path, null);
    }

    /**
     * Moves path to the front; a null remote URL keeps the one stored before.
     */
    public synchronized void add(@NotNull Path path, @Nullable String remoteUrl) {
        final List<String> paths = new ArrayList<>();
        paths.add(path.toString());
        for (Path other : getRecentPaths()) {
            if (paths.size() < MAX_SIZE && !other.equals(path)) {
                paths.add(other.toString());
            }
        }
        section.put("paths", paths);
        if (remoteUrl != null) {
            section.section("remoteUrls").putString(path.toString(), remoteUrl);
        }
    }
}
