/*
 * Stream callback that counts the stream's bytes into the first slot of a caller-supplied array,
 * which FilteredContentReader.computeLength reads after the filter runs.
 */
package norterex;

import java.io.InputStream;

import com.miratra.io.Streams;
import com.miratra.io.StreamCopier;

class LengthCallback implements StreamCopier
{
	final FilteredContentReader reader;

	final long[] lengthHolder;

	LengthCallback(
			FilteredContentReader reader,
			long[] lengthHolder )
	{
		this.reader = reader;
		this.lengthHolder = lengthHolder;
	}

	@Override
	public void consumeStream( InputStream stream )
	{
		lengthHolder[ 0 ] = Streams.countBytes( stream );
	}

	@Override
	public void finish()
	{
		// empty
	}
}
