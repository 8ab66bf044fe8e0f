package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the handlers of an action that scans first need: the scan of the working tree below a
 * file or directory, and the window's UI thread and context for the result.
 */
public final class HandlerFactory {
  @Nullable
  private final FileOps gitExecutor;
  @NotNull
  private final Display display;
  @NotNull
  private final UiContext uiContext;

  /** The handlers' needs in a window: the program's git executable and the window's display and UI context. */
  @NotNull
  public static HandlerFactory forWindow(@NotNull ActionContext context) {
    return new HandlerFactory(context.getServiceLocator().getCommandLauncher(), Display.getCurrent(), context.getUiContext());
  }

  public HandlerFactory(@Nullable FileOps gitExecutor, @NotNull Display display, @NotNull UiContext uiContext) {
    this.gitExecutor = gitExecutor;
    this.display = display;
    this.uiContext = uiContext;
  }

  /**
   * Scans the working tree below the item and returns the changed files the filter accepts.
   */
  @NotNull
  public ChangeScan scan(@NotNull Labelled item, @NotNull FileFilter filter) {
    final GitEnvironment environment = item.getEnvironment();
    final Path root = environment.getPath();
    final RepoRoot repo = environment instanceof RepoRoot ? (RepoRoot) environment : RepoRoot.ofPath(root, FS.DETECTED);
    final RepositoryHandleFactory handles = new RepositoryHandleFactory(root);
    final RepoConfig config = handles.createHandle(root);
    try {
      final List<SelectedEntry> entries = new ArrayList<>();
      final boolean untracked = !(filter instanceof StatusFilter) || ((StatusFilter) filter).isUntracked();
      // The whole working tree is scanned; the files below the item are kept.
      final StatusScanner scanner = StatusScanner.create(StatusSource.of(new ChangeRecord(RepoPath.ROOT, ChangeKind.RECURSIVE)),
                                                         new StatusOptions(config, gitExecutor, new MatchConfig(true, false)), ProgressMonitor3.NONE);
      scanner.scan(scanner.getPathMatcher(), new FilteredStatusListener(ProgressMonitor3.NONE) {
        @Override
        public void onStatus(@NotNull StatusEntry status) {
          final SelectedEntry entry = SelectedEntry.of(repo, status);
          if (entry == null || !item.getPath().isPrefixOf(entry.getPath()) || !filter.accepts(entry.getPath(), null, false)) {
            return;
          }
          if (entry.getKind() == ChangeKind.UNTRACKED && !untracked) {
            return;
          }
          if (!(filter instanceof StatusFilter) || ((StatusFilter) filter).accepts(entry)) {
            entries.add(entry);
          }
        }
      });
      return new ChangeScan(entries);
    }
    finally {
      handles.releaseHandle(config);
    }
  }

  /** Runs the work on the UI thread, later. */
  public void showResult(@NotNull Runnable work) {
    if (!display.isDisposed()) {
      display.asyncExec(work);
    }
  }

  @NotNull
  public UiContext getUiContext() {
    return uiContext;
  }
}
