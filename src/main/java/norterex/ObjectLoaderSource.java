/*
 * Stream source over a JGit object loader. Each call opens a fresh object stream and closes it
 * afterwards, so computeLength reads the whole content just to count it. I/O failures become
 * GitException.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;

import com.miratra.io.Streams;

class ObjectLoaderSource implements StreamSource
{
	final ObjectLoader loader;
	final IndexStatusScanner owner;

	ObjectLoaderSource(
			IndexStatusScanner owner, ObjectLoader loader )
	{
		this.owner = owner;
		this.loader = loader;
	}

	@Override
	public long computeLength()
	{
		try( ObjectStream loadStream = loader.openStream() )
		{
			return Streams.countBytes( loadStream );
		}
		catch( IOException e )
		{
			throw new GitException( e );
		}
	}

	@Override
	public Object consume( StreamConsumer consumer )
	{
		try( ObjectStream loadStream = loader.openStream() )
		{
			return consumer.consume( loadStream );
		}
		catch( IOException e )
		{
			throw new GitException( e );
		}
	}
}
