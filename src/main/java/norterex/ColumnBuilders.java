/*
 * Builds checkable actions that each flip one view flag of a LogFilesPanel through its getter and
 * setter. Each action is enabled only while a predicate holds for the panel's current anchor. Its
 * check mark starts from the panel's flag, and its enabled state is set when it is built and
 * updated through the anchor notifier.
 */
package norterex;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The check actions of the log's Files view that pick which kinds of files it lists besides the
 * changed ones. States of the working tree (assume-unchanged, untracked, ignored, skip-worktree)
 * exist only in the working-tree listing (anchor EMPTY); unchanged files and rename sources
 * apply to any listing. Each action is re-checked when the panel's anchor changes.
 */
final class ColumnBuilders
{
    private ColumnBuilders()
    {
    }

    @NotNull
    static LoggingInit createConfigAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier anchorChanges)
    {
        // Enabled for any non-null anchor; with no anchor, this action and Show Rename Sources are
        // disabled as well.
        return create("Show Unchanged Files", panel::getViewUnchanged, panel::setViewUnchanged, anchor -> anchor != null, panel, anchorChanges);
    }

    @NotNull
    static LoggingInit createViewAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier anchorChanges)
    {
        // True only for EMPTY, so a null anchor or any other anchor disables the action.
        return create("Show Assume-Unchanged Files", panel::getViewUnchangedAssumed, panel::setViewUnchangedAssumed, anchor -> anchor == Anchor.EMPTY, panel, anchorChanges);
    }

    @NotNull
    static LoggingInit createTagAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier anchorChanges)
    {
        return create("Show Untracked Files", panel::getViewUnversioned, panel::setViewUnversioned, anchor -> anchor == Anchor.EMPTY, panel, anchorChanges);
    }

    @NotNull
    static LoggingInit createStateAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier anchorChanges)
    {
        return create("Show Ignored Files", panel::getViewIgnored, panel::setViewIgnored, anchor -> anchor == Anchor.EMPTY, panel, anchorChanges);
    }

    @NotNull
    static LoggingInit createShowAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier anchorChanges)
    {
        return create("Show Rename Sources", panel::getViewRenameSources, panel::setViewRenameSources, anchor -> anchor != null, panel, anchorChanges);
    }

    @NotNull
    static LoggingInit createToggleAction(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier anchorChanges)
    {
        return create("Show Skip-Worktree Files", panel::getViewSkipped, panel::setViewSkipped, anchor -> anchor == Anchor.EMPTY, panel, anchorChanges);
    }

    @NotNull
    private static LoggingInit create(@NotNull String title, @NotNull BooleanSupplier value, @NotNull Consumer<Boolean> setter,
                                      @NotNull Predicate<Anchor> appliesTo, @NotNull LogFilesPanel panel, @NotNull ChangeNotifier anchorChanges)
    {
        final LoggingInit action = new LoggingInit(title)
        {
            @Override
            protected void perform()
            {
                // The new value comes from the panel's flag, not the check mark, so the item
                // follows a flag changed elsewhere. The check mark is then set to match.
                final boolean newValue = !value.getAsBoolean();
                setter.accept(newValue);
                setChecked(newValue);
            }
        };
        action.setCheckable(true);
        action.setChecked(value.getAsBoolean());
        // Sets the enabled state for the anchor at build time; the listener added next updates it
        // on later changes.
        update(action, appliesTo, panel.getAnchor());
        // The listener ignores its source and reads the anchor from the panel again.
        anchorChanges.add(source -> update(action, appliesTo, panel.getAnchor()));
        return action;
    }

    private static void update(@NotNull LoggingInit action, @NotNull Predicate<Anchor> appliesTo, @Nullable Anchor anchor)
    {
        // Only whether the action can be clicked changes; its check mark and the panel's flag stay
        // as they are.
        action.setEnabled(appliesTo.test(anchor));
    }
}
