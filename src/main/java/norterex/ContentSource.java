/*
 * Gives a loader its repository, its path and the two streams to diff.
 */
package norterex;

public interface ContentSource {

  GitEnvironment getRepository();

  RepoPath getRevision();

  ContentStreams createStreams(RepositoryFiles environment) throws GitException;
}
