package norterex;

import org.eclipse.jgit.util.FS;

/**
 * The file system rules a repository validator checks against.
 */
public final class ValidationMode {
    /** The rules of the file system JGit detected for this machine. */
    public static final FS DEFAULT = FS.DETECTED;

    private ValidationMode() {
    }
}
