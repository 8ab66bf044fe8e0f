package norterex;

/**
 * Menu texts of the ConflictSolver actions.
 */
public final class ConflictSolverTexts {
    private ConflictSolverTexts() {
    }

    public static String title() {
        return "Conflict Solver...";
    }
}
