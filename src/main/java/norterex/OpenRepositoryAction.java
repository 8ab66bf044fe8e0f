package norterex;

import java.nio.file.Path;
import java.util.Set;

import com.miratra.norterex.NorteRexApp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenRepositoryAction implements RepositoryOpener
{
  private final NorteRexApp app;
  private final RecentRepositories recentRepos;
  private final ShellDispatcher openHandler;
  private final MenuItemRegistry menuItems;
  private final RepositoryCache repositoryCache;

  public OpenRepositoryAction(
    @NotNull NorteRexApp app, @NotNull RecentRepositories recentRepos, @NotNull ShellDispatcher openHandler, @NotNull
  MenuItemRegistry menuItems, @NotNull RepositoryCache repositoryCache )
  {
    this.app = app;
    this.recentRepos = recentRepos;
    this.openHandler = openHandler;
    this.menuItems = menuItems;
    this.repositoryCache = repositoryCache;
  }

  @Override
  public void open( @NotNull AppFrame selection )
  {
    openWith( selection, selection.getUiContext() );
  }

  public void openPath( @NotNull UiContext context )
  {
    openWith( null, context );
  }

  private void openWith( @Nullable final AppFrame selection, @NotNull final UiContext context )
  {
    final GitConfiguration settings = app.getGitSettingsProvider().getSettings( false, context );
    HgSettings config = app.getHgSettingsProvider().getSettings( context );

    final FileOps gitExecutable = settings.getGitExecutable();
    final ConfigFileReader mercurialExecutable = config.getExecutable();
    // The dialog opens only when at least one of Git or Mercurial is available.
    if ( !gitExecutable.isAvailable() && !mercurialExecutable.isAvailable() )
    {
      app.showNoExecutableConfigured( OpenRepositoryTexts.getTitle(), context );
      return;
    }

    // Git is preferred only when a frame is given and it doesn't prefer Mercurial. Without a frame
    // this is false.
    final OpenRepositoryDialog dialog =
      new OpenRepositoryDialog(
        selection != null && !selection.prefersMercurial(),
        gitExecutable,
        mercurialExecutable,
        app.getRepositoryLister(),
        recentRepos,
        menuItems,
        repositoryCache,
        context );

    dialog.open( new Callback() {
      @Override
      protected void onConfirm()
      {
        finishOpen( selection, settings, dialog, context );
      }
    } );
  }

  final void finishOpen(
    @Nullable AppFrame selection, GitConfiguration settings, final OpenRepositoryDialog dialog,
    final UiContext context )
  {
    final Path repositoryPath = dialog.getRepositoryPath();
    final boolean git = dialog.isGit();
    final boolean mercurial = dialog.isMercurial();
    final FolderSelection origin = selection != null ? selection.getFolderSelection() : null;

    final RepoLister repoLister = app.getModel().getRepositoryLister();
    // Finding the folder, adding the repository and its submodules, and any replacement all run
    // inside one computeLocked call.
    Repository2 repo = (Repository2)repoLister.computeLocked( () -> {
      final RepositoryFolder parent = repoLister.getOrCreateFolder( repositoryPath, origin );

      Repository2 repo0 = repoLister.addRepository( repositoryPath, git, parent );

      // define submodules as separate repositories
      if ( git )
      {
        try
        {
          // Submodules are read from the .git directory. A null config means no submodules are
          // added.
          final SubmoduleConfig config = SubmoduleConfig.load( repositoryPath.resolve( ".git" ) );

          if ( config != null )
          {
            for ( final Path subrepo : (Set<Path>)config.getSubmodulePaths() )
            {
              // Submodules go into the same folder as the main repository and are always added as
              // Git.
              repoLister.addRepository( subrepo, true, parent );
            }
          }
        }
        catch ( GitException e )
        {
          // submodules which can't be read are skipped
        }
      }

      // If the returned entry's kind differs from the requested one, an opened entry is only
      // shown. Otherwise it is removed and added again with the requested kind.
      if ( repo0.isGit() != git )
      {
        if ( repo0.isOpened() )
        {
          openHandler.openRepository( repo0, null, false, false );
          // A null result makes the code after computeLocked return without doing anything else.
          return null;
        }

        repoLister.removeRepository( repo0 );

        repo0 = repoLister.addRepository( repositoryPath, git, parent );
      }

      return repo0;
    } );

    if ( repo == null )
    {
      return;
    }

    // Without the Mercurial flag the repository is opened directly. Otherwise a task is queued on
    // the target frame.
    if ( !mercurial )
    {
      openHandler.openRepository( repo, selection, origin != null && origin.shouldActivate(), false );
      return;
    }

    final AppFrame ref =
      FrameResolver.getTargetFrame( selection, git, openHandler );
    // The target frame must be a RepositoryFrame or a LogView. Anything else throws
    // ConsistencyException.
    if ( ref instanceof RepositoryFrame )
    {
      final RepositoryFrame view = (RepositoryFrame)ref;

      final FrameContent object= view.getContent();
      if ( object instanceof RepositoryContent )
      {
        final RepositoryContent fileView = (RepositoryContent)object;
        final String name = app.getModel().getConfiguration().getGeneral().getDefaultName();
        final RepositoriesView mercurialView = fileView.getRepositoriesView();
        mercurialView.getTaskQueue().submit( new AddRepositoryTask( repo, name, mercurialView ) );
      }
      else
      {
        // Any content other than RepositoryContent is cast to LogContent. Another type would throw
        // ClassCastException.
        final LogContent fileLogView = (LogContent)object;

        fileLogView.getController().getTaskQueue().submit( new OpenInLogTask( repo,
                                                                                    fileLogView,
                                                                                    app.getHgSettingsProvider().getSettings( context )
          ) );
      }
    }
    else if ( ref instanceof LogView )
    {
      final LogView repoLogView = (LogView)ref;

      final String name = app.getModel().getConfiguration().getGeneral().getDefaultName();
      final RepositoriesView mercurialView = repoLogView.getRepositoriesView();
      mercurialView.getTaskQueue().submit( new AddRepositoryTask( repo, name, mercurialView ) );
    }
    else
    {
      throw new ConsistencyException();
    }
  }
}
