package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View > First, Previous, Next and Last Change: step through the changes of the view that has the
 * focus, when it offers change navigation ({@link ChangeNavigator} as the data of its control or
 * of a parent); otherwise they beep.
 */
final class ChangeNavigationActions {
    private ChangeNavigationActions() {
    }

    @NotNull
    static LoggingInit nextChange(@NotNull ItemSelectionModel selectionModel, @NotNull ActionContext context) {
        return ChangeNavigationAction.createNext(new FocusedNavigator(false));
    }

    @NotNull
    static LoggingInit previousChange(@NotNull ItemSelectionModel selectionModel, @NotNull ActionContext context) {
        return ChangeNavigationAction.createPrevious(new FocusedNavigator(false));
    }

    /** The previous step repeated until there is no further change, after a step down from above the first. */
    @NotNull
    static LoggingInit firstChange(@NotNull ItemSelectionModel selectionModel, @NotNull ActionContext context) {
        return ChangeNavigationAction.createPrevious(new FocusedNavigator(true));
    }

    /** The next step repeated until there is no further change. */
    @NotNull
    static LoggingInit lastChange(@NotNull ItemSelectionModel selectionModel, @NotNull ActionContext context) {
        return ChangeNavigationAction.createNext(new FocusedNavigator(true));
    }

    /** The navigator of the focused view; all the way with toEnd. */
    private static final class FocusedNavigator implements ChangeNavigator {
        private final boolean toEnd;

        FocusedNavigator(boolean toEnd) {
            this.toEnd = toEnd;
        }

        @Override
        public boolean goToChange(boolean next) {
            final ChangeNavigator target = findFocused();
            // the first change is reached from anywhere: a step down first, since above it there is no previous one
            final boolean down = toEnd && !next && target != null && target.goToChange(true);
            if (target == null || !target.goToChange(next) && !down) {
                return false;
            }
            while (toEnd && target.goToChange(next)) {
                // steps on to the first or last change
            }
            return true;
        }

        @Override
        public void showMessage(boolean next, @NotNull String message) {
            final ChangeNavigator target = findFocused();
            if (target != null) {
                target.showMessage(next, message);
            }
        }

        @Nullable
        private static ChangeNavigator findFocused() {
            final Display display = Display.getCurrent();
            for (Control control = display != null ? display.getFocusControl() : null; control != null; control = control.getParent()) {
                if (control.getData() instanceof ChangeNavigator navigator) {
                    return navigator;
                }
            }
            return null;
        }
    }
}
