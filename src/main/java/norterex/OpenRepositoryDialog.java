/*
 * Collects one repository directory and decides how it is to be opened. While the user types,
 * checkEditor rejects a missing or relative path and a path that is a regular file. okPressed then
 * finds the root, stepping up from a chosen .git or .hg directory when that directory is not a
 * repository itself. It detects Git and Mercurial, warns about SVN working copies, and offers to
 * initialize a plain directory with an available VCS. Each accepting branch ends in
 * openRepository, which records the path and the fresh and Git flags, adds the path to the recent
 * list, and closes the dialog. The getters are meaningful only after that.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.IoUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Asks for a repository directory and records the path and the VCS flags read later through
 * getRepositoryPath, isGit and isFresh. It also validates its own path editor.
 */
final class OpenRepositoryDialog extends EditorAwareDialog implements EditorChecker
{
  /**
   * Matters only when Git and Mercurial are both detected at the same path.
   */
  private final boolean preferGit;
  private final FileOps gitExecutable;
  private final ConfigFileReader mercurialExecutable;
  private final RepoLister repositoryService;
  private final RecentRepositories recentRepositories;
  private final MenuItemRegistry menuItems;
  private final RepositoryCache repositoryCache;

  /**
   * Created by createControl; checkEditor and okPressed both rely on it.
   */
  private PathChooser pathChooser;
  /**
   * These three are written only by openRepository.
   */
  private Path repositoryPath;
  private boolean gitDetected;
  private boolean freshRepository;

  public OpenRepositoryDialog(
    boolean preferGit, @NotNull FileOps gitExecutable, @NotNull ConfigFileReader mercurialExecutable, @NotNull
    RepoLister repositoryService, @NotNull RecentRepositories recentRepositories, @NotNull MenuItemRegistry menuItems, @NotNull RepositoryCache repositoryCache,
    @NotNull UiContext context )
  {
    super(
      268437616,
      "sgOpenRepository",
      "Add existing or create new repository",
      "Specify the local Git or Mercurial repository to open. To create a new repository, specify an empty directory.",
      Images.getOpenRepositoryImage(),
      context );

    this.preferGit = preferGit;
    this.gitExecutable = gitExecutable;
    this.mercurialExecutable = mercurialExecutable;
    this.repositoryService = repositoryService;
    this.recentRepositories = recentRepositories;
    this.menuItems = menuItems;
    this.repositoryCache = repositoryCache;

    setTitle( OpenRepositoryTexts.getTitle() );
  }

  @Override
  public void checkEditor( @NotNull ValidatableEditor editor ) throws EditorRejectedException
  {
    if ( editor == pathChooser.getEditor() )
    {
      final Path path = pathChooser.getPath();
      // For example, a null path, a relative "repo" or an existing file is rejected. An absolute
      // directory that does not exist yet passes, because Files.isRegularFile is false for it.
      if ( path == null || !path.isAbsolute() || Files.isRegularFile( path ) )
      {
        throw new EditorRejectedException( "Please specify the root directory of a Git or Mercurial repository." );
      }
    }
  }

  @Override
  @NotNull
  protected Control createControl( @NotNull Composite parent )
  {
    final Composite content = Panels.createComposite( parent );

    pathChooser =
      PathChoosers.createRepositoryChooser( OpenRepositoryTexts.getPathLabel(), recentRepositories.getRecentPaths(), repositoryService, OpenRepositoryTexts.getBrowseTitle(), repositoryCache,
        getDialogShell(), content );
    GridBuilder.applyDefault( pathChooser );
    // Registering this dialog as the checker makes checkEditor run for the path editor.
    getEditorRegistrar().registerCheckingEditor( pathChooser.getEditor(), this );
    pathChooser.addListener( inputListener );

    return content;
  }

  @Override
  protected void okPressed()
  {
    final Path chosenPath = pathChooser.getPath();
    // With no path, OK does nothing and the dialog stays open.
    if ( chosenPath == null )
    {
      return;
    }
    // if the .git or .hg directory itself was chosen, its parent may be the repository root
    Path parent =
      !IoUtil.getFileName( chosenPath ).equals( RepoConfig.DOT_GIT.getName() )
          && !IoUtil.getFileName( chosenPath ).equals( HgRepositories.DOT_HG.getName() )
          ? null
          : chosenPath.getParent();
    boolean git;
    try
    {
      // A GitException shows the error and keeps the dialog open, without trying Mercurial or the
      // parent.
      git = RepoConfig.isUsableRepository( chosenPath, gitExecutable.getFileSystem() );
    }
    catch ( GitException e )
    {
      MessageDialogs.showError(
        "sgOpenRepositoryInvalid",
        OpenRepositoryTexts.getTitle(),
        "Can't open Git repository '" + chosenPath + "'",
        "The repository seems to be invalid. Details:\n\n" + e.getMessage(),
        false,
        new ShellContext( getDialogShell() ) );

      return;
    }
    boolean mercurial = HgRepositories.isRepository( chosenPath );
    Path resultPath = chosenPath;
    // The parent is tried only when the chosen directory itself is neither repository, and only
    // for a chosen .git or .hg directory. For example, /work/app/.hg falls back to /work/app when
    // that has a Git admin area or is a Mercurial repository.
    if ( !git && !mercurial && parent != null )
    {
      git = RepoConfig.hasAdminArea( parent, gitExecutable.getFileSystem() );
      mercurial = HgRepositories.isRepository( parent );

      if ( git || mercurial )
      {
        resultPath = parent;
      }
    }
    if ( !git && !mercurial )
    {
      // An SVN working copy gets a warning, and the dialog stays open.
      if ( ProgressAdapterFactory.isSvnWorkingCopy( resultPath ) )
      {
        MessageDialogs.showWarning(
          "sgOpenRepositorySvnWorkingCopy",
          OpenRepositoryTexts.getTitle(),
          "Can't open SVN working copy, please re-clone with " + ProductInfo.getProductName() + ".",
          "You are trying to open an existing SVN working copy which is not possible with " + ProductInfo.getProductName()
              + ". Instead, please use " + menuItems.getMenuItemName( ConfigKeys.SVN_CLONE ) + " to create a Git clone of your SVN repository (i.e. a working copy based on Git instead of SVN).",
          false,
          new ShellContext( getDialogShell() ) );

        return;
      }

      // A final copy for the callbacks below, since resultPath is reassigned above.
      final Path targetPath = resultPath;
      String message =
        "The specified directory does not appear to be a valid Git or Mercurial repository.";
      // The VCS offered depends on the executables: Mercurial when Git is not available, Git when
      // only Mercurial is not available, and otherwise a choice with Git first.
      if ( !gitExecutable.isAvailable() )
      {
        new ConfirmDialog(
          "sgOpenRepositoryInitializeMercurial",
          OpenRepositoryTexts.getTitle(),
          "Should '" + IoUtil.getFileName( resultPath ) + "' be initialized as a new Mercurial repository?",
          message,
          "Initialize",
          false,
          new ShellContext( getDialogShell() ) ).show( new Callback() {
            @Override
            protected void onConfirm()
            {
              openRepository( targetPath, true, false );
            }
          } );
      }
      else if ( !mercurialExecutable.isAvailable() )
      {
        new ConfirmDialog(
          "sgOpenRepositoryInitializeGit",
          OpenRepositoryTexts.getTitle(),
          "Should '" + IoUtil.getFileName( resultPath ) + "' be initialized as a new Git repository?",
          message,
          "Initialize",
          false,
          new ShellContext( getDialogShell() ) ).show( new Callback() {
            @Override
            protected void onConfirm()
            {
              openRepository( targetPath, true, true );
            }
          } );
      }
      else
      {
        new ChoiceDialog(
          "sgOpenRepositoryInitializeChooseVcs",
          OpenRepositoryTexts.getTitle(),
          "What VCS should be used to initialize '" + IoUtil.getFileName( resultPath ) + "'?",
          message,
          "Git",
          "Mercurial",
          true,
          false,
          new ShellContext( getDialogShell() ) ).show( new ChoiceCallback() {
            @Override
            protected void onFirstChoice()
            {
              openRepository( targetPath, true, true );
            }

            @Override
            protected void onSecondChoice()
            {
              openRepository( targetPath, true, false );
            }
          } );
      }

      // The dialog closes only if the user confirms initialization; otherwise it stays open.
      return;
    }

    // Existing repositories are never fresh. Git only gives true and Mercurial only gives false.
    // When both are detected, preferGit decides.
    openRepository(
      resultPath,
      false,
      !mercurial || (preferGit && git) );
  }

  /**
   * Shows the dialog; the callback runs when it was closed with OK.
   */
  public void open( @NotNull Callback callback )
  {
    // The callback runs only when open() returns OK.
    if ( open() == OK )
    {
      callback.call();
    }
  }

  public Path getRepositoryPath()
  {
    return repositoryPath;
  }

  public boolean isGit()
  {
    return gitDetected;
  }

  public boolean isFresh()
  {
    return freshRepository;
  }

  private void openRepository( Path path, boolean fresh, boolean isGit )
  {
    repositoryPath = path;
    freshRepository = fresh;
    gitDetected = isGit;

    // The recent list gains the path on every accepted choice, new repositories included.
    recentRepositories.add( repositoryPath );

    // Only this call closes the dialog through okPressed; every other branch there returns and
    // keeps it open.
    super.okPressed();
  }
}
