/*
 * View over a JGit DirCache for looking up index entries by repository path, with lookups
 * synchronized on the snapshot.
 */
package norterex;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IndexSnapshot2 {
	private final DirCache dirCache;

	@lombok.SneakyThrows( GitException.class )
	private static int findPathIndex( @NotNull DirCache dirCache, RepoPath path )
	{
		// Every encoded byte variant of the path is tried. Exactly one hit gives its index and
		// none gives -1. Two hits throw GitException, which is thrown unchecked through
		// SneakyThrows.
		final byte[][] names = PathEncoding.getEncodedVariants( path.getPathString(), true );

		int nameIndex = -1;
		for( byte[] b : names )
		{
			int index = dirCache.findEntry( b, b.length );
			if( index >= 0 )
			{
				if( nameIndex >= 0 )
					throw new GitException( "Ambiguous path '" + path + "' found in .git/index." );
				nameIndex = index;
			}
		}

		return nameIndex;
	}

	@NotNull
	public static IndexSnapshot2 of( @NotNull DirCache dirCache )
	{
		return new IndexSnapshot2( dirCache );
	}

	IndexSnapshot2( DirCache dirCache )
	{
		this.dirCache = dirCache;
	}

	public synchronized DirCacheEntry[] getEntries( @NotNull RepoPath path )
	{
		return dirCache.getEntriesWithin( path.getPathString() );
	}

	@Nullable
	public synchronized DirCacheEntry getEntry( @NotNull RepoPath path, @Nullable DirCacheSelector selector )
	{
		final int index = findPathIndex( dirCache, path );
		if( index < 0 )
			return null;

		// nextEntry gives the index after the path's last entry, so the loop visits that path's
		// stage entries, e.g. stages 1, 2 and 3 of a conflicted file. A selector that matches no
		// stage yields null.
		final int end = dirCache.nextEntry( index );
		for( int ii = index; ii < end; ++ii )
		{
			final DirCacheEntry ent = dirCache.getEntry( ii );
			// A null or ANY selector accepts the first entry found for the path.
			if( selector == null || selector == DirCacheSelector.ANY || ent.getStage() == selector.getStage() )
				return ent;
		}

		return null;
	}

	public synchronized boolean hasConflicts()
	{
		// Any entry with a stage above 0 counts as a conflict.
		for( int i = 0 ; i < dirCache.getEntryCount() ; i++ )
			if( dirCache.getEntry( i ).getStage() > 0 )
				return true;
		return false;
	}

	public DirCache getDirCache() {
		return dirCache;
	}
}
