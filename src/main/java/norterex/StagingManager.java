package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The staging area view of a repository window.
 */
public interface StagingManager {

    /**
     * The checkable action that shows or hides the staging area.
     */
    @NotNull
    LoggingInit createToggleAction();
}
