package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the content of a repository's commits, such as the diff a commit makes.
 */
final class BlobReader {
    private final @NotNull RepoConfig repository;

    BlobReader(@NotNull RepoConfig repository) {
        this.repository = repository;
    }

    /**
     * The unified diff (git format, "a/" and "b/" prefixes) from parent to commit; with no parent,
     * the diff against the empty tree.
     */
    public byte @NotNull [] readDiff(@NotNull CommitId commitId, @Nullable CommitId parentId) throws GitException {
        final Repository repo = repository.getRepository();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DiffFormatter formatter = new DiffFormatter(out)) {
            formatter.setRepository(repo);
            formatter.format(parentId != null ? CommitIdConverter.toObjectId(parentId) : null,
                    CommitIdConverter.toObjectId(commitId));
            formatter.flush();
        }
        catch (IOException x) {
            throw new GitException(x);
        }
        return out.toByteArray();
    }
}
