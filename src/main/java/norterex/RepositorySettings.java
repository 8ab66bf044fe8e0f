package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

/**
 * What a git-svn repository asks of its environment: whether SVN support is on, boolean config
 * lookups, and the file system's abilities.
 */
public interface RepositorySettings {
    boolean isSupported();

    boolean lookupBoolean(GitSvnRepository repo, String section, String key, boolean def);

    FS getFS();

    boolean supportsExecutableFiles(File workingDirectory);

    boolean supportsSymlinks(File workingDirectory);

    /**
     * Whether SVN path names are UTF-8 whatever the platform's file name encoding says: true on
     * macOS, whose file systems always store UTF-8 names.
     */
    default boolean isUtf8Encoding() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
