/*
 * Opens or creates repositories along two paths, each served by one constructor. The registry path
 * runs execute. It asks for a directory in a plain directory chooser, treats a chosen .git
 * directory as its parent, and offers to initialize a directory that has no Git admin area. It
 * then hands the root to KnownRepositories. The window path enters through open or openPath: it
 * checks that Git or Mercurial is usable and shows OpenRepositoryDialog. On OK, finishOpen
 * registers the repository, plus any Git submodules, in the RepoLister under its lock. It then
 * opens an existing repository, or queues a task on the target frame that sets up a new one.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import com.miratra.io.IoUtil;
import com.miratra.norterex.NorteRexApp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Add or Create Repository: asks for a directory (the dialog of {@link OpenRepositoryDialog} for a
 * window; a directory chooser for the registry's Open Repository) and adds the repository there to
 * the window, initializing a new one when the directory is none yet.
 */
public final class OpenRepositoryAction extends LoggingInit implements RepositoryOpener
{
  /**
   * These five fields are set only by the first constructor and are used by the window path: open,
   * openPath and finishOpen.
   */
  private final NorteRexApp app;
  private final RecentRepositories recentRepos;
  private final ShellDispatcher openHandler;
  private final MenuItemRegistry menuItems;
  private final RepositoryCache repositoryCache;
  /**
   * Set only by the second constructor and read only by execute, so execute belongs to the
   * registry path.
   */
  private final ItemSelectionModel selection;
  private final KnownRepositories knownRepositories;

  public OpenRepositoryAction(
    @NotNull NorteRexApp app, @NotNull RecentRepositories recentRepos, @NotNull ShellDispatcher openHandler, @NotNull
  MenuItemRegistry menuItems, @NotNull RepositoryCache repositoryCache )
  {
    this.app = app;
    this.recentRepos = recentRepos;
    this.openHandler = openHandler;
    this.menuItems = menuItems;
    this.repositoryCache = repositoryCache;
    this.selection = null;
    this.knownRepositories = null;
  }

  /**
   * The registry's Open Repository: the repository chosen is added to the known repositories.
   */
  public OpenRepositoryAction( @NotNull ItemSelectionModel selection, @NotNull KnownRepositories knownRepositories )
  {
    super( OpenRepositoryTexts.getTitle() );
    this.app = null;
    this.recentRepos = null;
    this.openHandler = null;
    this.menuItems = null;
    this.repositoryCache = null;
    this.selection = selection;
    this.knownRepositories = knownRepositories;
  }

  /**
   * Asks for a directory; a Git repository is added, another directory is made one first when
   * the user agrees.
   */
  @Override
  protected void execute()
  {
    final UiContext context = ExternalToolHandlers.getActiveWindow();
    final org.eclipse.swt.widgets.Shell window = ExternalToolHandlers.getShell( context );
    // Without an active window, a temporary Shell parents the chooser and is disposed right after
    // it closes; a window's own shell is left alone.
    final org.eclipse.swt.widgets.Shell owner = window != null ? window : new org.eclipse.swt.widgets.Shell();
    final org.eclipse.swt.widgets.DirectoryDialog dialog = new org.eclipse.swt.widgets.DirectoryDialog( owner );
    dialog.setText( OpenRepositoryTexts.getTitle() );
    final String chosen = dialog.open();
    if ( window == null )
    {
      owner.dispose();
    }
    // A cancelled chooser yields null and nothing happens.
    if ( chosen == null )
    {
      return;
    }
    final Path directory = Path.of( chosen );
    // the .git directory chosen stands for the repository it belongs to
    final Path root = !IoUtil.getFileName( directory ).equals( RepoConfig.DOT_GIT.getName() ) ? directory : directory.getParent();
    // For example, choosing /work/app/.git or /work/app both give root /work/app. Declining the
    // confirmation below leaves nothing initialized or opened.
    if ( !RepoConfig.hasAdminArea( root, org.eclipse.jgit.util.FS.DETECTED ) )
    {
      if ( !MessageDialogs.confirm( "sgOpenRepositoryInitializeGit", OpenRepositoryTexts.getTitle(), "Should '" + IoUtil.getFileName( root ) + "' be initialized as a new Git repository?",
                                   "The specified directory does not appear to be a valid Git repository.", "Initialize", false, context ) )
      {
        return;
      }
      InitAction.init( root );
    }
    knownRepositories.open( root );
  }

  @Override
  public void open( @NotNull AppFrame selection )
  {
    // A frame supplies its own context, and may prefer Git in the dialog. openPath passes no
    // frame, so Git is not preferred and there is no origin folder.
    openWith( selection, selection.getUiContext() );
  }

  public void openPath( @NotNull UiContext context )
  {
    openWith( null, context );
  }

  private void openWith( @Nullable final AppFrame selection, @NotNull final UiContext context )
  {
    final GitConfiguration settings = () -> app.getRepositoryProvider().getCommandLauncher();
    HgSettings config = app.getSession().getContext().getHgSettings();

    final FileOps gitExecutable = settings.getGitExecutable();
    // With no Mercurial executable configured, the bare name hg is used instead.
    final ConfigFileReader mercurialExecutable = new ConfigFileReader( config.getExecutable() != null ? config.getExecutable() : java.nio.file.Path.of( "hg" ), app.getOptions() );
    // The error appears only when both are unavailable; one usable executable is enough to show
    // the dialog.
    if ( !gitExecutable.isAvailable() && !mercurialExecutable.isAvailable() )
    {
      MessageDialogs.showError( "sgNoExecutableConfigured", OpenRepositoryTexts.getTitle(), "Neither Git nor Mercurial is configured.", null, false, context );
      return;
    }

    final OpenRepositoryDialog dialog =
      new OpenRepositoryDialog(
        selection != null && !selection.prefersMercurial(),
        gitExecutable,
        mercurialExecutable,
        app.getSession().getRepoLister(),
        recentRepos,
        menuItems,
        repositoryCache,
        context );

    // finishOpen runs only when the dialog closes with OK.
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
    final boolean fresh = dialog.isFresh();
    final FolderSelection origin = selection != null ? selection.getFolderSelection() : null;

    final RepoLister repoLister = app.getSession().getRepoLister();
    // The folder lookup, the additions and any replacement all run inside computeLocked, as one
    // step under the lister's lock. The lambda's result, possibly null, becomes repo.
    Repository2 repo = (Repository2)repoLister.computeLocked( () -> {
      final RepositoryFolder parent = repoLister.getOrCreateFolder( repositoryPath, origin );

      Repository2 repo0 = repoLister.addRepository( repositoryPath, git, parent );

      // define submodules as separate repositories
      if ( git )
      {
        try
        {
          // Submodules are read from the .git directory under the chosen path. Each one is added
          // as a Git repository in the same folder as its parent repository.
          final SubmoduleConfig config = SubmoduleConfig.load( repositoryPath.resolve( ".git" ) );

          if ( config != null )
          {
            for ( final Path subrepo : (Set<Path>)config.getSubmodulePaths() )
            {
              repoLister.addRepository( subrepo, true, parent );
            }
          }
        }
        catch ( GitException e )
        {
          // submodules which can't be read are skipped
        }
      }

      // The entry returned can differ in VCS type from the one requested. An already opened entry
      // is just opened again, and null skips everything below. An unopened one is removed and
      // added again with the chosen type.
      if ( repo0.isGit() != git )
      {
        if ( repo0.isOpened() )
        {
          openHandler.openRepository( repo0, null, false, false );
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

    // An existing repository is opened directly. Otherwise a task is queued on
    // the target frame to create it.
    if ( !fresh )
    {
      // The repository is activated only when an origin folder exists and asks for it.
      openHandler.openRepository( repo, selection, origin != null && origin.shouldActivate(), false );
      return;
    }

    // A RepositoryFrame queues work on its own content: RepositoryContent gets an
    // AddRepositoryTask, and any other content is taken to be LogContent and gets an
    // OpenInLogTask. A LogView gets an AddRepositoryTask. Any other frame type throws.
    final AppFrame ref =
      FrameResolver.getTargetFrame( selection, git, openHandler );
    if ( ref instanceof RepositoryFrame )
    {
      final RepositoryFrame view = (RepositoryFrame)ref;

      final FrameContent object= view.getContent();
      if ( object instanceof RepositoryContent )
      {
        final RepositoryContent fileView = (RepositoryContent)object;
        // The branch name for AddRepositoryTask comes from init.defaultBranch, or main when that
        // is not set.
        final String name = Defaults.getString( "init.defaultBranch", "main" );
        final RepositoriesView mercurialView = fileView.getRepositoriesView();
        mercurialView.getTaskQueue().submit( new AddRepositoryTask( repo, name, mercurialView ) );
      }
      else
      {
        final LogContent fileLogView = (LogContent)object;

        fileLogView.getController().getTaskQueue().submit( new OpenInLogTask( repo,
                                                                                    fileLogView,
                                                                                    app.getSession().getContext().getHgSettings()
          ) );
      }
    }
    else if ( ref instanceof LogView )
    {
      final LogView repoLogView = (LogView)ref;

      final String name = Defaults.getString( "init.defaultBranch", "main" );
      final RepositoriesView mercurialView = repoLogView.getRepositoriesView();
      mercurialView.getTaskQueue().submit( new AddRepositoryTask( repo, name, mercurialView ) );
    }
    else
    {
      throw new ConsistencyException();
    }
  }
}
