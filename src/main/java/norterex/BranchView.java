package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The branches view of a repository window.
 */
public interface BranchView {

    /** The branches the view shows. */
    @NotNull
    List<BranchItem> getBranches();
}
