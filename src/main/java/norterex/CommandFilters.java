/*
 * Prepares clean-filter commands for reading file content. createFilteredContentReader looks up
 * filter.<name>.clean in the config and expands the template into argument tokens: a leading ~
 * becomes the home directory and %f becomes the repository path. It returns a
 * FilteredContentReader that runs the command later using this object's path and executable. An
 * unconfigured filter name is remembered, and files using that name are read raw from disk.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandFilters
{
	static final Logger2 log = LogFactory.getLogger( "norterex.status.filter" );

	final Path path;
	private final Config config;
	final FileOps gitExecutable;

	public CommandFilters(
			Path path,
			Config config,
			FileOps gitExecutable )
	{
		this.path = path;
		this.config = config;
		this.gitExecutable = gitExecutable;
	}

	/**
	 * Create a stream reader that applies a cleaning filter while reading.
	 *
	 * @param target the path to filter
	 * @param filePath the file system basis
	 * @param filterName the configured name
	 * @return a reader that can later be consumed
	 */
	public StreamSource createFilteredContentReader(
			@NotNull RepoPath target,
			@NotNull Path filePath,
			@NotNull String filterName,
			@Nullable Logger2 debugLog )
	{
		// Names in failedFilterNames skip the config lookup and the error log. The set belongs to
		// this instance and is never emptied.
		if( failedFilterNames.contains( filterName ) )
		{
			if( debugLog != null )
				debugLog.debug( target + ": createFilteredContentReader: failed" );
			return new FileStreamSource( filePath );
		}

		final String commandTemplate = config.getString( "filter", filterName, "clean" );
		if( commandTemplate == null )
		{
			if( debugLog != null )
				debugLog.debug( target +": createFilteredContentReader: commandTemplate == null" );
			log.error( "Clean filter '" + filterName + "' is not configured." );
			failedFilterNames.add( filterName );
			return new FileStreamSource( filePath );
		}

		final List<String> tokens = expandCommandTokens( commandTemplate, target );

		if( debugLog != null )
		{
			debugLog.debug( target + ": createFilteredContentReader: commandTemplate=" + commandTemplate );
			debugLog.debug( target + ": createFilteredContentReader: tokens=" + tokens );
		}

		return new FilteredContentReader( this, debugLog, target, filePath, tokens );
	}

	private final Set<String> failedFilterNames = new HashSet<>();

	@NotNull
	public static List<String> expandCommandTokens( String commandTemplate, RepoPath path )
	{
		String pre = commandTemplate;

		// expand a leading ~ to the user's home directory
		if( !Platform.isWindows() && ( pre.startsWith( "~" ) || pre.startsWith( "\"~" ) ) )
			pre = pre.replaceFirst( "~", System.getProperty( "user.home" ) );

		List<String> expanded = new ArrayList<>();
		// Example: template "conv --in %f" with path a/b.txt gives [conv, --in, a/b.txt]. %f is
		// replaced inside every token, even within longer ones.
		for( String token : splitCommandLine( pre ) )
			expanded.add( token.replace( "%f", path.getPathString() ) );

		return expanded;
	}

	@NotNull
	public static List<String> splitCommandLine( String command )
	{
		final List<String> tokens = new ArrayList<>();

		boolean inQuote = false;
		boolean lastWasQuote = false;
		StringBuilder token = new StringBuilder();
		for( int i = 0 ; i < command.length() ; i++ )
		{
			final char ch = command.charAt( i );

			// A quote is not handled when seen; the next character decides. A second quote appends
			// a literal quote, and any other character toggles inQuote. A space right after a
			// quote always ends the token. Trace of "a b" c: 'a' after the opening quote turns
			// quoting on, the inner space is kept, and the space after the closing quote turns
			// quoting off and flushes, giving [a b, c]. A trailing lone quote is dropped.
			if( !lastWasQuote )
			{
				if( ch == '"' )
				{
					lastWasQuote = true;
					continue;
				}

				if( ch == ' ' && !inQuote )
				{
					flushToken( token, tokens );
					continue;
				}

				token.append( ch );
				continue;
			}

			lastWasQuote = false;

			// a doubled quote yields a literal quote, a single one toggles the quoting
			if( ch != '"' )
				inQuote = !inQuote;

			if( ch != ' ' )
				token.append( ch );
			else
				flushToken( token, tokens );
		}

		flushToken( token, tokens );
		return tokens;
	}

	private static void flushToken( StringBuilder token, List<String> tokens )
	{
		// Empty builders are skipped, so runs of spaces produce no empty arguments.
		if( token.length() == 0 )
			return;
		tokens.add( token.toString() );
		token.setLength( 0 );
	}
}
