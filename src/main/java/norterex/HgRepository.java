package norterex;

/**
 * A Mercurial repository. This build opens Git (and git-svn) repositories only, so nothing
 * implements it yet; usage of one counts as Mercurial usage.
 */
public interface HgRepository extends RepositoryLocation {
}
