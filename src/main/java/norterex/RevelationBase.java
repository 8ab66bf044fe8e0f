/*
 * Base for revelation entries: a commit plus an optional link. toString shows the commit and, when
 * a link is present, the link in parentheses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RevelationBase {
    protected final CommitId commit;
    final CommitLink link;

    protected RevelationBase(@NotNull CommitId commit, @Nullable CommitLink link) {
        this.commit = commit;
        this.link = link;
    }

    public String toString() {
        return "" + this.commit + (this.link != null ? " (" + this.link + ")" : "");
    }
}
