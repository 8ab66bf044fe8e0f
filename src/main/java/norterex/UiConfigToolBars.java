package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The configurable toolbars of the Git and Mercurial windows.
 */
public interface UiConfigToolBars {

    @NotNull
    Toolbar2 getGitProjectBar();

    @NotNull
    Toolbar2 getGitLogBar();

    @NotNull
    Toolbar2 getHgProjectBar();

    @NotNull
    Toolbar2 getHgLogBar();
}
