/*
 * Lazily reads the Git index file at a fixed path into an IndexSnapshot2. The snapshot is kept
 * until invalidate or clear drops it, and the next getCache reads the file again. Access to the
 * cached snapshot is synchronized on this instance.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public class GitIndexFile
{
	private static final Logger2 log = LogFactory.getLogger( "norterex.index" );

	private final Path indexPath;
	private final FS fs;
	private IndexSnapshot2 cache;

	@NotNull
	public static GitIndexFile open( @NotNull Path indexPath, @NotNull FS fs )
	{
		return new GitIndexFile( indexPath, fs );
	}

	private GitIndexFile( Path indexPath, FS fs )
	{
		this.indexPath = indexPath;
		this.fs = fs;
	}

	public Path getPath()
	{
		return indexPath;
	}

	@NotNull
	public synchronized IndexSnapshot2 getCache()
	{
		if( this.cache == null )
			readIndex();
		IndexSnapshot2 res = cache;
		return res;
	}

	public synchronized void invalidate()
	{
		cache = null;
	}

	public synchronized void clear()
	{
		cache = null;
	}

	private void readIndex()
	{
		DirCache tmp = new DirCache( indexPath.toFile(), fs );
		try
		{
			// A read failure becomes a GitException with a hint about a corrupted index. The cache
			// stays null, so the next getCache tries again.
			tmp.read();
		}
		catch( IOException e )
		{
			throw new GitException( "Reading the Index failed",
					"Is your .git/index file possibly corrupted?"
							+ "\n\nDetails: " + e.getMessage(), e );
		}
		cache = new IndexSnapshot2( tmp );
	}
}
