package norterex;

/**
 * What to do when the user picked one of the two choices of a {@link ChoiceDialog}; a subclass
 * overrides the hooks of the choices it acts on.
 */
public abstract class ChoiceCallback {
    protected void onFirstChoice() {
    }

    protected void onSecondChoice() {
    }
}
