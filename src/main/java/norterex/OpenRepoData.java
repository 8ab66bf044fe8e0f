package norterex;

/**
 * The data of an open repository: its graph and info, the match mode tabs use and the stash
 * settings.
 */
public interface OpenRepoData extends RepoGraph, RepoInfo {
    /** Whether tabs match refs with end-of-line inspection. */
    boolean getMatchMode();

    StashSettings getStashSettings();
}
