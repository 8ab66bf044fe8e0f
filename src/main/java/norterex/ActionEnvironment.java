package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * What the action providers of a window work with: the executor of their work, the window's UI
 * context and the repository's stored flags (the "don't show again" choices).
 */
public final class ActionEnvironment {
  private final ActionExecutor executor;
  private final UiContext ui;
  private final RepositoryRef settings;

  /** The stored flags of each repository, while the program runs. */
  private static final Map<Path, RepositoryRef> FLAGS = new ConcurrentHashMap<>();

  /**
   * The environment of a window's actions on the repository: the window's job runner and
   * background executor, its UI context, and the repository's flags.
   */
  @NotNull
  public static ActionEnvironment forWindow(@NotNull ActionContext context, @NotNull GitEnvironment repository) {
    final RepositoryRef settings = FLAGS.computeIfAbsent(repository.getPath(), path -> new RepositoryRef(null, String.valueOf(path.getFileName())));
    return new ActionEnvironment(new ActionExecutor(context.getJobRunner(), context.getServiceLocator().getExecutor()), context.getUiContext(), settings);
  }

  public ActionEnvironment(@NotNull ActionExecutor executor, @NotNull UiContext ui, @NotNull RepositoryRef settings) {
    this.executor = executor;
    this.ui = ui;
    this.settings = settings;
  }

  @NotNull
  public ActionExecutor getExecutor() {
    return executor;
  }

  @NotNull
  public UiContext getUi() {
    return ui;
  }

  @NotNull
  public RepositoryRef getSettings() {
    return settings;
  }
}
