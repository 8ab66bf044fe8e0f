/*
 * Turns a textual reference into commit info plus a repository path; close ends use of the
 * resolver.
 */
package norterex;

public interface ReferenceResolver
{
	Pair2<CommitInfo, RepoPath> resolve(String input);
	void close();
}
