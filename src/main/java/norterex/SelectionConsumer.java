package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the files chosen in a dialog, e.g. to stage them.
 */
@FunctionalInterface
interface SelectionConsumer {
  void consume(@NotNull FileSet selection);
}
