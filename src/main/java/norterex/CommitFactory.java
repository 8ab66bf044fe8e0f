package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * Creates the commit objects of a file history walk, so the walk's commits are the consumer's
 * node type.
 */
interface CommitFactory {
    LogCommit createCommit(AnyObjectId objectId);
}
