package norterex;

/**
 * How a command shows its operation while it runs: with a busy cursor over the window or not.
 */
record CommandFlags(boolean busyCursor) {
    /** The flags of most commands: a busy cursor while the operation runs. */
    static CommandFlags standard() {
        return new CommandFlags(true);
    }
}
