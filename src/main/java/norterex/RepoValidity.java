/*
 * Enumerates repository validity states as fixed instances; the constructor is private, so these
 * six are the only values, equality is by identity, and toString returns each one's readable
 * label.
 */
package norterex;

public final class RepoValidity {
    public static final RepoValidity VALID = new RepoValidity("valid");
    public static final RepoValidity BARE = new RepoValidity("bare");
    public static final RepoValidity DEFECTIVE = new RepoValidity("present but defect");
    public static final RepoValidity MISSING = new RepoValidity("missing");
    public static final RepoValidity INCOMPLETE = new RepoValidity("incomplete");
    public static final RepoValidity DETACHED_CHECKOUT = new RepoValidity("detached svn checkout");

    private final String label;

    private RepoValidity(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
