/*
 * Supplies a file's content as transformed by a clean-filter command. Each call to computeLength
 * or consume reruns the command through the owner's Git executable, in the owner's path. The file
 * at filePath is fed to standard input, and standard output goes to a callback.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.io.StreamCopier;

class FilteredContentReader implements StreamSource
{
	final Logger2 log;
	final RepoPath target;
	final Path filePath;
	final List<String> tokens;

	final CommandFilters owner;

	FilteredContentReader(
			CommandFilters owner,
			Logger2 debugLog,
			RepoPath target,
			Path filePath,
			List<String> tokens )
	{
		this.owner = owner;
		this.log = debugLog;
		this.target = target;
		this.filePath = filePath;
		this.tokens = tokens;
	}

	@Override
	public long computeLength()
	{
		// The one-element arrays let the callback store its result where this method can read it
		// after execute returns.
		final long[] length = new long[] { 0 };
		runFilter( new LengthCallback( this, length ) );

		if( log != null )
			log.debug( target + ": createFilteredContentReader:computeLength: length=" + length[ 0 ] );
		return length[ 0 ];
	}

	@Override
	public Object consume( StreamConsumer result )
	{
		final Object[] res = new Object[ 1 ];
		runFilter( new ResultCallback( this, res, result ) );
		// A null slot means the consumer was aborted, returned null, or was never called. All
		// three are reported as CommandAbortedException.
		if( res[ 0 ] == null )
		{
			if( log != null )
				log.debug( target + ": createFilteredContentReader:read: res == null" );
			throw new CommandAbortedException();
		}

		return res[ 0 ];
	}

	private void runFilter( StreamCopier copier )
	{
		final ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
		try( InputStream in = Files.newInputStream( filePath ) )
		{
			owner.gitExecutable.execute( tokens, owner.path, copier, errorStream, in, CommitFilter.DEFAULT, CommandObserver.DEFAULT );
		}
		catch( IOException e )
		{
			throw new GitException( e );
		}

		if( errorStream.size() > 0 )
			CommandFilters.log.debug( new String( errorStream.toByteArray(), StandardCharsets.UTF_8 ) );
	}
}
