/*
 * TreeWalk filter that prunes directories of no interest to the matcher. Non-directories pass, and
 * everything passes when the matcher includes all.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;

class IgnoreAwareTreeFilter extends TreeFilter
{
	final IndexStatusScanner owner;

	final ChangeChecker matcher;
	final PathPool pathFactory;

	IgnoreAwareTreeFilter(
			IndexStatusScanner owner,
			ChangeChecker matcher,
			PathPool pathFactory )
		{
			this.owner = owner;
			this.matcher = matcher;
			this.pathFactory = pathFactory;
		}

	@Override
	public boolean include( TreeWalk walk ) {
			if( walk.getFileMode() != FileMode.TREE || matcher.includesAll() )
				return true;

			final RepoPath path = pathFactory.getPath( walk.getRawPath(), walk.getPathLength() );
			final RepoPath parentPath = path.getParent();
			// A directory is kept if the matcher contains it, finds an entry for it, or contains
			// its parent recursively. A pruned directory instead marks its parent's result
			// modified, which asserts that the parent is non-null.
			final boolean hasInteresting = matcher.contains( path )
					|| matcher.find( path, false ) != null
					|| ( parentPath != null && matcher.containsRecursively( parentPath ) );
			if( hasInteresting )
				owner.walkResults.resolvePath( path );
			else
				owner.walkResults.resolvePath( Assertions.assertNotNull( parentPath ) ).markModified();
			return hasInteresting;
		}

	@Override
	public boolean shouldBeRecursive() {
		return false;
	}

	@Override
	public TreeFilter clone() {
		// Cloning always throws, so this filter works only where TreeWalk does not clone it.
		throw new ConsistencyException();
	}
}
