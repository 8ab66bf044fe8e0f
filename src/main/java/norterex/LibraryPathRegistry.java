package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The directories native libraries are looked for in; each existing directory is also appended to
 * "jna.library.path" so JNA finds the libraries shipped with the program.
 */
public final class LibraryPathRegistry {
    private static final LibraryPathRegistry INSTANCE = new LibraryPathRegistry();
    private final Set<Path> paths = new LinkedHashSet<>();

    private LibraryPathRegistry() {
    }

    @NotNull
    public static LibraryPathRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void add(@NotNull Path dir) {
        if (!Files.isDirectory(dir) || !paths.add(dir)) {
            return;
        }
        final String current = System.getProperty("jna.library.path");
        System.setProperty("jna.library.path", current == null || current.isEmpty() ? dir.toString() : current + java.io.File.pathSeparator + dir);
    }
}
