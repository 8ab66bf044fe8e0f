package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The fields of the commit dialog that a repository fills in: the author ("Name &lt;mail&gt;" of
 * its user.name and user.email config), null where none is configured.
 */
record CommitFieldSet(@Nullable String author) {
}
