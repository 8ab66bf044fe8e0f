package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * File-system path helpers: repository paths below a root, and the executable bit.
 */
public final class PathUtils3 {

    private PathUtils3() {
    }

    /** Returns the file of a repository path below root. */
    @NotNull
    public static Path resolve(@NotNull Path root, @NotNull RepoPath path) {
        return RepoPath.resolve(root, path);
    }

    /** Same as {@link #resolve}. */
    @NotNull
    public static Path toPath(@NotNull Path root, @NotNull RepoPath path) {
        return resolve(root, path);
    }

    /** Tells whether the file exists and may be executed. */
    public static boolean isExecutable(@NotNull Path file) {
        return Files.isRegularFile(file) && Files.isExecutable(file);
    }

    /**
     * Sets or clears the executable bits (as far as the read bits allow, like git does) and
     * tells whether that worked; false on a file system without POSIX permissions.
     */
    public static boolean setExecutable(@NotNull Path file, boolean executable) {
        if (Files.getFileAttributeView(file, PosixFileAttributeView.class) == null)
            return false;
        try {
            final Set<PosixFilePermission> perms = EnumSet.copyOf(Files.getPosixFilePermissions(file));
            if (executable) {
                if (perms.contains(PosixFilePermission.OWNER_READ)) perms.add(PosixFilePermission.OWNER_EXECUTE);
                if (perms.contains(PosixFilePermission.GROUP_READ)) perms.add(PosixFilePermission.GROUP_EXECUTE);
                if (perms.contains(PosixFilePermission.OTHERS_READ)) perms.add(PosixFilePermission.OTHERS_EXECUTE);
            } else {
                perms.removeAll(EnumSet.of(PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_EXECUTE));
            }
            Files.setPosixFilePermissions(file, perms);
            return true;
        } catch (IOException | UnsupportedOperationException e) {
            return false;
        }
    }
}
