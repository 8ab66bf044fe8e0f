package norterex;

import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds a sequencer left behind by a multi-commit cherry-pick or revert ({@code .git/sequencer/todo})
 * in the repository of a work tree.
 */
public final class SequencerLookup {
    private SequencerLookup() {
    }

    /**
     * The result gives the todo file, or null when there is none or the git dir cannot be found.
     */
    @NotNull
    public static Supplier<File> find(@NotNull ClientRequest request) {
        File todo;
        try {
            File gitDir = new FileRepositoryBuilder().setWorkTree(request.getRoot().toFile()).setup().getGitDir();
            todo = new File(new File(gitDir, "sequencer"), "todo");
        } catch (IOException | IllegalArgumentException e) {
            todo = null;
        }
        @Nullable File result = todo != null && todo.isFile() ? todo : null;
        return () -> result;
    }
}
