package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * The local branch names of a repository, as the branch name dialogs check a new name against
 * them, and the names the user chose in these dialogs since.
 */
final class BranchStore {
    private final List<String> branches;
    private final List<String> usedNames = new ArrayList<>();

    BranchStore(@NotNull List<String> branches) {
        this.branches = new ArrayList<>(branches);
    }

    /** The local branches of the repository at root, as they are now. */
    @NotNull
    static BranchStore of(@NotNull GitEnvironment root) {
        return new BranchStore(RepositoryJobHandler.listRefs(root, "refs/heads/"));
    }

    /**
     * Rejects an empty name, a name git does not allow for a branch and the name of an existing
     * branch, with the message to show.
     */
    void validateName(@NotNull String name) throws EditorRejectedException {
        if (name.trim().isEmpty()) {
            throw new EditorRejectedException("Please enter a name for the branch.");
        }
        if (!Repository.isValidRefName("refs/heads/" + name)) {
            throw new EditorRejectedException("'" + name + "' is not a valid branch name.");
        }
        for (String branch : branches) {
            if (branch.equals(name)) {
                throw new EditorRejectedException("A branch named '" + branch + "' already exists.");
            }
        }
    }

    /** Records a name the user confirmed. */
    void useName(@NotNull String name) {
        usedNames.remove(name);
        usedNames.add(0, name);
    }

    @NotNull
    List<String> getBranches() {
        return branches;
    }
}
