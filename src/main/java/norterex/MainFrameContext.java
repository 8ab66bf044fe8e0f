package norterex;

/**
 * What the main menu of a repository window asks of its window.
 */
public interface MainFrameContext {

    /** Whether the Pull Requests menu is shown. */
    boolean isPullRequestIntegrationEnabled();
}
