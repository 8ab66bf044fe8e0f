package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the user asked the commit dialog to commit: the files left checked, of one repository.
 */
record CommitRequest(@NotNull FileSelection changes) {
}
