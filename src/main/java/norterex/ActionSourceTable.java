package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file table that offers an action for its toolbar, re-evaluated whenever the notifier fires.
 */
interface ActionSourceTable extends FileTableBackend
{
    @NotNull
    LoggingInit createAction(@NotNull ChangeNotifier changes);
}
