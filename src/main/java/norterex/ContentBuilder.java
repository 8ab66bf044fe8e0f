package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lays out the content of a view's toolbar: called with the view's items each time the view
 * lays its toolbar out again.
 */
@FunctionalInterface
public interface ContentBuilder {
    void build(@NotNull Items builder);

    /**
     * The toolbar content being built: actions and separators in order, the action run on a
     * double-click, and who fills the view's context menu when it is requested.
     */
    interface Items {
        void add(@NotNull LoggingInit action);

        /**
         * A separator; wide separators keep more space.
         */
        void add(boolean wide);

        void setDefault(@Nullable LoggingInit action);

        void setMenuRequestListener(@NotNull MenuRequestListener listener);
    }
}
