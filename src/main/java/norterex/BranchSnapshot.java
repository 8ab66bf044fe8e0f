package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The branches and other entries of the branch tree of a repository at one time.
 */
public interface BranchSnapshot {
    @NotNull
    GitEnvironment getRepository();

    @NotNull
    List<BranchItem> getBranches();

    @NotNull
    List getEntries();
}
