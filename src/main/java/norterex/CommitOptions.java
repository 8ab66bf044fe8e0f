package norterex;

/**
 * The options the commit dialog offers for a repository: push, where the current branch has an
 * upstream to push the commit to.
 */
record CommitOptions(boolean push) {
}
