package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit a commit job is to make in a repository: its message and author, which the commit
 * dialog fills in, the branch and the commit it goes on, and where its message goes into the
 * repository's message history. It has no name (id) before it is made.
 */
final class PendingCommit implements CommitData {
    @NotNull
    final GitEnvironment root;
    @Nullable
    final NotesStore notes;
    @Nullable
    private final String branchName;
    @NotNull
    private final List<CommitId> parents;
    @Nullable
    private String message;
    @Nullable
    private Identity author;

    PendingCommit(@NotNull GitEnvironment root, @Nullable NotesStore notes, @Nullable String branchName, @NotNull List<CommitId> parents,
                  @Nullable String message) {
        this.root = root;
        this.notes = notes;
        this.branchName = branchName;
        this.parents = parents;
        this.message = message;
    }

    @NotNull
    @Override
    public String getName() {
        return "";
    }

    @Nullable
    @Override
    public CommitSignature getSignature() {
        return null;
    }

    @Nullable
    @Override
    public String getBranchName() {
        return branchName;
    }

    /** The author the commit is made with; null for the configured one. */
    @Nullable
    @Override
    public Identity getAuthor() {
        return author;
    }

    @Nullable
    @Override
    public Identity getCommitter() {
        return null;
    }

    @Nullable
    @Override
    public String getMessage() {
        return message;
    }

    @NotNull
    @Override
    public List<CommitId> getParents() {
        return parents;
    }

    void setMessage(@Nullable String message) {
        this.message = message;
    }

    void setAuthor(@Nullable Identity author) {
        this.author = author;
    }
}
