/*
 * Stream callback that stores the consumer's result in a caller-supplied slot. An aborted consumer
 * leaves the slot unset, and consume then throws CommandAbortedException. GitException is rethrown
 * as IOException, the only checked exception consumeStream declares.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import com.miratra.io.StreamCopier;

class ResultCallback implements StreamCopier
{
	final FilteredContentReader reader;

	final Object[] results;
	final StreamConsumer consumer;

	ResultCallback(
			FilteredContentReader reader,
			Object[] results,
			StreamConsumer consumer )
	{
		this.reader = reader;
		this.results = results;
		this.consumer = consumer;
	}

	@Override
	public void consumeStream( InputStream stream ) throws IOException
	{
		try
		{
			results[ 0 ] = consumer.consume( stream );
		}
		catch( CommandAbortedException ignored )
		{
			// empty
		}
		catch( GitException e )
		{
			throw new IOException( e );
		}
	}

	@Override
	public void finish()
	{
		// empty
	}
}
