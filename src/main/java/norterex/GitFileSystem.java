/*
 * Repository settings backed by a RepositoryValidator. Boolean lookups and the JGit FS come from
 * it, and GitException is converted to SvnException. The two probes test the working directory's
 * file system by creating temporary files there: one sets and reads back the executable bit, the
 * other makes a symlink and reads its target back. Any failure means unsupported, and the temp
 * files are deleted in finally blocks.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Objects;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public class GitFileSystem implements RepositorySettings
{
	private static final Logger2 log = LogFactory.getLogger( "norterex.svn" );

	private final RepositoryValidator settings;

	public GitFileSystem( @NotNull RepositoryValidator settings )
	{
		this.settings = settings;
	}

	@Override
	public boolean isSupported()
	{
		return true;
	}

	@Override
	public boolean lookupBoolean( GitSvnRepository repo, String section, String key, boolean def )
	{
		try
		{
			return settings.isAllowed( repo.getRepository(), section, key, def );
		}
		catch( GitException e )
		{
			throw SvnException.wrap(e);
		}
	}

	@Override
	public FS getFS()
	{
		return settings.getFs();
	}

	@Override
	public boolean supportsExecutableFiles( File workingDirectory )
	{
		Assertions.assertTrue( workingDirectory.isDirectory() );
		try
		{
			// The probe file is created inside the working directory, because the result depends
			// on that file system rather than the system temp directory.
			final Path tempFile = Files.createTempFile( workingDirectory.toPath(), "norterex", null );
			try
			{
				return PathUtils3.setExecutable( tempFile, true )
						&& PathUtils3.isExecutable( tempFile );
			}
			finally
			{
				Files.deleteIfExists( tempFile );
			}
		}
		catch( IOException | GitException e )
		{
			log.warn( e.getMessage(), e );
		}
		return false;
	}

	@Override
	public boolean supportsSymlinks( File workingDirectory )
	{
		Assertions.assertTrue( workingDirectory.isDirectory() );
		try
		{
			final Path pointsTo = Files.createTempFile( workingDirectory.toPath(), "norterex", null );
			try
			{
				// A temp file is created and then deleted to get a fresh unused name, since
				// createSymbolicLink fails if the path already exists.
				final Path link = Files.createTempFile( workingDirectory.toPath(), "norterex", null );
				Files.deleteIfExists( link );
				Path result = Files.createSymbolicLink( link, pointsTo );
				try
				{
					// Both must hold: the returned path is the link, and reading the link yields
					// exactly the target path.
					return Objects.equals( link, result ) && Objects.equals( Files.readSymbolicLink( link ), pointsTo );
				}
				finally
				{
					Files.deleteIfExists( link );
				}
			}
			finally
			{
				Files.deleteIfExists( pointsTo );
			}
		}
		catch( IOException | InvalidPathException | UnsupportedOperationException e )
		{
			log.debug( "Symlinks not supported for " + workingDirectory );
			log.trace( e.getMessage(), e );
		}
		return false;
	}
}
