package norterex;

import java.io.IOException;
import java.time.Instant;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEditor;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * Stages chosen blocks of a file: the request's content becomes the file's index entry, while the
 * working tree file stays as it is.
 */
final class StageBlockCommand {
    private StageBlockCommand() {
    }

    /**
     * A file not yet in the index is added as a regular file; an existing entry keeps its mode.
     */
    static void execute(@NotNull RepoPath path, @NotNull StageBlockRequest request, @NotNull ClientEnvironment environment, @NotNull ProgressMonitor2 monitor) throws GitException {
        final Repository repository = environment.getRepository().getRepository();
        try (ObjectInserter inserter = repository.newObjectInserter()) {
            final byte[] content = request.getContent();
            final ObjectId blob = inserter.insert(Constants.OBJ_BLOB, content);
            inserter.flush();

            final DirCache index = repository.lockDirCache();
            try {
                final DirCacheEditor editor = index.editor();
                editor.add(new DirCacheEditor.PathEdit(path.getPathString()) {
                    @Override
                    public void apply(DirCacheEntry entry) {
                        if (entry.getRawMode() == 0) {
                            entry.setFileMode(FileMode.REGULAR_FILE);
                        }
                        entry.setObjectId(blob);
                        entry.setLength(content.length);
                        entry.setLastModified(Instant.now());
                    }
                });
                editor.commit();
            } finally {
                index.unlock();
            }
            monitor.log("Staged changes of " + path.getPathString());
        } catch (IOException e) {
            throw new GitException(e);
        }
    }
}
