package norterex;

import java.io.IOException;
import java.nio.file.Path;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An undo point of a job that makes several commits: {@link #open} remembers HEAD, each
 * {@link #close} stores it as ORIG_HEAD, so "reset ORIG_HEAD" takes back the commits made so far.
 * A transaction that is never closed leaves ORIG_HEAD alone.
 */
public final class Transaction {
    @NotNull
    private final Path root;
    @Nullable
    private final ObjectId head;

    private Transaction(@NotNull Path root, @Nullable ObjectId head) {
        this.root = root;
        this.head = head;
    }

    @NotNull
    @SneakyThrows(IOException.class)
    public static Transaction open(@NotNull Path root) {
        try (Repository repository = openRepository(root)) {
            return new Transaction(root, repository.resolve(Constants.HEAD));
        }
    }

    @SneakyThrows(IOException.class)
    public void close() {
        if (head == null) {
            return;
        }
        try (Repository repository = openRepository(root)) {
            final RefUpdate update = repository.updateRef(Constants.ORIG_HEAD, true);
            update.setNewObjectId(head);
            update.forceUpdate();
        }
    }

    private static Repository openRepository(@NotNull Path root) throws IOException {
        return new FileRepositoryBuilder().findGitDir(root.toFile()).build();
    }
}
