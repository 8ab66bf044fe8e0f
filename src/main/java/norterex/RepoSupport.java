package norterex;

/**
 * What a repository offers a hosting provider to decide whether it supports it.
 */
public interface RepoSupport {
}
