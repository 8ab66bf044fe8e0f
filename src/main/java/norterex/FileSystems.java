package norterex;

import org.eclipse.jgit.util.FS;

/**
 * The file system JGit detects for this machine, for code that has no git executable at hand.
 */
public final class FileSystems {
    public static final FS DEFAULT = FS.DETECTED;
    public static final FS INSTANCE = DEFAULT;

    private FileSystems() {
    }
}
