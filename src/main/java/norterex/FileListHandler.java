package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Background work of an action on a file or directory: scans the changed files below it, then
 * hands them to {@link #onResult} on the UI thread.
 */
abstract class FileListHandler implements Runnable {
  private static final Logger2 LOG = LogFactory.getLogger("norterex.action.fileList");

  private final FileFilter filter;
  private final Labelled file;
  private final HandlerFactory factory;

  FileListHandler(@NotNull FileFilter filter, @NotNull Labelled file, @NotNull HandlerFactory factory) {
    this.filter = filter;
    this.file = file;
    this.factory = factory;
  }

  @Override
  public final void run() {
    final ChangeScan changes;
    try {
      changes = factory.scan(file, filter);
    }
    catch (RuntimeException e) {
      LOG.error("Scanning " + file.getPath() + " failed", e);
      factory.showResult(() -> MessageDialogs.showError("sgScanFailed", ProductInfo.name(), "Scanning the working tree failed.", e.getMessage(), true,
                                                          factory.getUiContext()));
      return;
    }
    factory.showResult(() -> onResult(changes, factory.getUiContext()));
  }

  protected abstract void onResult(@NotNull ChangeScan changes, UiContext uiContext);
}
