/*
 * Resolves input strings to commit info and a repository path via CommitInfoFactory. SVN support
 * is passed only when the SVN metadata directory exists beside the repository directory.
 */
package norterex;

import org.eclipse.jgit.lib.Repository;

class GitReferenceResolver implements ReferenceResolver {

	private final SvnSupport helper;
	private final GitSvnRepository engine;

	public GitReferenceResolver(final Repository jGitRepository, final RepositoryValidator settings)
	{
		helper = SvnRoot.forDirectory( jGitRepository.getDirectory().getParentFile() ).getMetadataDirectory().isDirectory() ?
				new SvnSupport() : null;
		try
		{
			// A bare repository gets no engine, so close does nothing. Any failure while opening
			// is wrapped in GitException.
			engine = !jGitRepository.isBare() ?
					SvnErrorTranslator.open( jGitRepository, AuthProvider.DEFAULT, new GitFileSystem( settings ) ) : null;
		}
		catch( Exception e )
		{
			throw new GitException( e );
		}
	}

	@Override
	public Pair2<CommitInfo, RepoPath> resolve( String input )
	{
		return CommitInfoFactory.parse( input, helper );
	}

	@Override
	public void close()
	{
		if( engine != null )
			engine.close();
	}
}
