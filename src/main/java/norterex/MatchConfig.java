package norterex;

/**
 * How strictly a status scan compares files: checkAssumeUnchanged gives the git-compatible mode
 * (files forced modified by index flags stay modified), forceContentComparison turns on EOL
 * inspection (content changes and EOL-only changes told apart).
 */
public final class MatchConfig {
    private final boolean gitCompatible;
    private final boolean inspectEol;

    public MatchConfig(boolean gitCompatible, boolean inspectEol) {
        this.gitCompatible = gitCompatible;
        this.inspectEol = inspectEol;
    }

    public boolean checkAssumeUnchanged() {
        return gitCompatible;
    }

    public boolean forceContentComparison() {
        return inspectEol;
    }
}
