package norterex;

/**
 * Icon name of the Conflict Solver action.
 */
public final class ConflictIcons {
    private ConflictIcons() {
    }

    public static String conflictSolver() {
        return "conflictSolver";
    }
}
