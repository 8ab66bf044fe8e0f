package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * What the actions of a view work with: its command handler, git service, preferences and display.
 */
public interface ActionTarget {

    @NotNull
    CommandHandler getCommandHandler();

    @NotNull
    GitService getGitService();

    @NotNull
    Workbench getWorkbench();

    @NotNull
    PreferenceStore getPreferenceStore();

    @NotNull
    Display getDisplay();
}
