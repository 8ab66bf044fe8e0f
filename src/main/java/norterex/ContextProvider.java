package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Hands out the parts of a repository window's model that its selection handlers work with.
 */
public interface ContextProvider {
    @NotNull ChangeListModel getViewModel();

    @NotNull RepositoryRef getProvider();

    @NotNull PreferenceStore getFileSource();

    @NotNull UiContext getSelectionState();

    @NotNull Display getDisplay();

    @NotNull Notifier getConfig();
}
