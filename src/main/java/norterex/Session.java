package norterex;

/**
 * The blocks of one file's diff that the user chose in a diff preview; a stage or unstage task
 * applies them to the file.
 */
interface Session {
}
