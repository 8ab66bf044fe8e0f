package norterex;

/**
 * What a repository is doing when its changes are committed: nothing special, or finishing a
 * merge (the next commit becomes the merge commit).
 */
enum ChangesetState {
    NORMAL, MERGING
}
