package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The blocks of one file's diff that the user chose in a diff preview; a stage or unstage task
 * applies them to the file.
 */
interface Session {
    /** The file's text once the chosen blocks are applied: what the stage or unstage writes. */
    @NotNull
    String getText();
}
