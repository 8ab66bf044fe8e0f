/*
 * Opens a JGit repository from the input's Git directory with the request's root as work tree, and
 * wraps its commits in a SessionContext. BlameReporter polls isClosed to cancel generation once
 * the session is closed.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * The repository opened for one blame; closing the session closes it.
 */
public final class BlameSession implements AutoCloseable {
    private final ClientRequest clientRequest;
    private final Repository repository;
    private final SessionContext context;
    private boolean closed;

    public BlameSession(@NotNull ClientRequest clientRequest, @NotNull BlameInput input) throws GitException {
        this.clientRequest = clientRequest;
        try {
            // With setMustExist(true), a missing repository makes build throw an IOException,
            // which is rethrown as GitException.
            this.repository = new FileRepositoryBuilder().setGitDir(input.gitDir().toFile())
                    .setWorkTree(clientRequest.getRoot().toFile()).setMustExist(true).build();
        } catch (IOException e) {
            throw new GitException(e);
        }
        this.context = new SessionContext(new RefCommits(repository));
    }

    @NotNull
    public SessionContext context() {
        return context;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // The flag makes repeated close calls no-ops; the walk is closed before its repository.
        if (!closed) {
            closed = true;
            context.refCommits().revWalk().close();
            repository.close();
        }
    }

    @Override
    public String toString() {
        return "BlameSession " + clientRequest.getRoot();
    }
}
