/*
 * Revelation entry for one commit with an optional link; getCommit returns the commit held by the
 * base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitRevelation extends RevelationBase {
    public CommitRevelation(@NotNull CommitId commit, @Nullable CommitLink link) {
        super(commit, link);
    }

    @NotNull
    public CommitId getCommit() {
        return this.commit;
    }
}
