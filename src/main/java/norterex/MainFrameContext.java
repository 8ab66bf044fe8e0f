package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the main menu of a repository window asks of its window.
 */
public interface MainFrameContext {

    /** Whether the Pull Requests menu is shown. */
    boolean isPullRequestIntegrationEnabled();

    /**
     * The commit the window selects (the working tree while none is).
     */
    @NotNull
    CommitSelection getCommitSelection();
}
