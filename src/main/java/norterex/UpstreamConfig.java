package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

/**
 * Sets and unsets the upstream of a local branch in the Git config ("branch.NAME.remote" and
 * "branch.NAME.merge"), as {@code git branch --set-upstream-to} and {@code --unset-upstream} do.
 */
public final class UpstreamConfig {

    private final StoredConfig config;

    public UpstreamConfig(@NotNull StoredConfig config) {
        this.config = config;
    }

    public void unsetUpstream(@NotNull RefName branch) {
        final String name = branch.getBranchName();
        config.unset("branch", name, "remote");
        config.unset("branch", name, "merge");
        save();
    }

    /**
     * A remote branch is written as its remote and the branch of the same name on that remote, a
     * local branch as remote "." and itself.
     */
    public void setUpstream(@NotNull RefName branch, @NotNull RefName upstream, @NotNull ProgressMonitor2 progressMonitor) {
        final String name = branch.getBranchName();
        final RemoteName remote = upstream.getRemoteName();
        config.setString("branch", name, "remote", remote != null ? remote.getName() : ".");
        config.setString("branch", name, "merge", Constants.R_HEADS + upstream.getBranchName());
        save();
    }

    private void save() {
        try {
            config.save();
        }
        catch (IOException e) {
            throw new GitException(e);
        }
    }
}
