/*
 * Reads file contents and file kinds from a repository's commits through JGit tree walks.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JGitFiles {
    public static final Logger2 log = LogFactory.getLogger("deepgit.operation.jgit");

    private final RefCommits repository;

    @NotNull
    public static byte[] getFileContent(@NotNull RepoPath path, @NotNull RevCommit commit, @NotNull RefCommits repository) throws GitException {
        // A null result means the path is absent at that commit; it is turned into a GitException
        // naming the path and the commit hash.
        byte[] content = RefCommits.readFile(path, commit, repository);
        if (content == null)
            throw new GitException("Repository doesn't contain file " + path + " at '" + CommitIdConverter.toCommitId(commit).getHash() + "'");

        return content;
    }

    public JGitFiles(@NotNull RefCommits repository) {
        this.repository = repository;
    }

    @Nullable
    public FileType getFileType(@NotNull RepoPath path, @NotNull TreeRef ref) {
        // Yields null for an unresolvable ref, for a path absent from the commit's tree, or on any
        // GitException; the root path is a directory without a tree walk.
        try {
            CommitId commit = this.repository.resolve(ref);
            if (commit == null)
                return null;

            if (path.isRoot())
                return FileType.DIRECTORY;

            TreeWalk w = RefCommits.openTreeWalk(path, commit, this.repository);
            return w != null && w.getObjectId(0) != null ? fileTypeOf(w.getFileMode(0)) : null;
        } catch (GitException ex) {
            return null;
        }
    }

    @Nullable
    private static FileType fileTypeOf(FileMode mode) {
        // Regular, executable and symlink entries count as files, gitlinks as submodules and trees
        // as directories; any other mode maps to null.
        if (mode == FileMode.REGULAR_FILE || mode == FileMode.EXECUTABLE_FILE || mode == FileMode.SYMLINK) {
            return FileType.FILE;
        } else if (mode == FileMode.GITLINK) {
            return FileType.SUBMODULE;
        } else {
            return mode == FileMode.TREE ? FileType.DIRECTORY : null;
        }
    }
}
