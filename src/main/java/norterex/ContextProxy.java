/*
 * Answers context queries by reading the owner's fields at each call rather than storing them, so
 * callers always see what the owner holds at that moment.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class ContextProxy implements ContextProvider {

    final ModelOwner owner;

    protected ContextProxy(ModelOwner owner) {
        this.owner = owner;
    }

    @Override
    public @NotNull ChangeListModel getViewModel() {
        return owner.changeListFactory;
    }

    @Override
    public @NotNull RepositoryRef getProvider() {
        return owner.repositoryRefs.getRepositoryRef();
    }

    @Override
    public @NotNull PreferenceStore getFileSource() {
        // The preference store is reached through the owner's context and its preferences object.
        return owner.context.getPreferences().getPrefs();
    }

    @Override
    public @NotNull UiContext getSelectionState() {
        return owner.getUiContext();
    }

    @Override
    public @NotNull Display getDisplay() {
        // The display comes from the owner's current shell holder, fetched anew on each call.
        final ViewMediator shellHolder = owner.getShellHolder();
        return shellHolder.getDisplay();
    }

    @Override
    public @NotNull Notifier getConfig() {
        return owner.notifier;
    }
}
