/*
 * Keeps one remote branch name, read from the lastNonDefaultRemoteBranch key at construction; each
 * set updates the field and writes the value back under the same key.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class PushSettings {
    private final ConfigNode settings;

    private String remoteBranch;

    public PushSettings(ConfigNode s) {
        this.settings = s;

        this.remoteBranch = s.getString("lastNonDefaultRemoteBranch", null);
    }

    @Nullable
    public String getRemoteBranch() {
        return this.remoteBranch;
    }

    public void setRemoteBranch(@Nullable String remoteBranch) {
        this.remoteBranch = remoteBranch;
        SettingsUtil.putString("lastNonDefaultRemoteBranch", remoteBranch, this.settings);
    }
}
