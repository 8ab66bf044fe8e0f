package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository window as the window manager sees it: its kind (Git or Mercurial), its mode, the
 * repositories it shows and its shell.
 */
public interface AppFrame extends AppView {

    @NotNull
    UiContext getUiContext();

    /** True for a Git window, false for a Mercurial window. */
    boolean isGitWindow();

    /** The window's mode; null once the window is closed. */
    @Nullable
    WindowMode getOptions();

    @NotNull
    Set<Repository2> getRepositories();

    @NotNull
    Shell getShell();

    void addRepositories(@NotNull Set<Repository2> repositories, boolean activate, boolean showInView);

    /** Creates and shows the window's shell. */
    void open();

    /** Brings the open window to front. */
    void show();

    boolean isBusy();

    @NotNull
    WindowKind getKind();

    boolean prefersMercurial();

    @Nullable
    FolderSelection getFolderSelection();
}
