/*
 * Groups root settings and file filter settings, each built once from its own child of the given
 * settings node and handed out by its getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LogConfig {
    private final RootSettings rootSettings;
    private final FileFilterConfig fileFilterSettings;

    public LogConfig(ConfigNode s) {
        this.rootSettings = new RootSettings(s.getChild("rootSettings"));
        this.fileFilterSettings = new FileFilterConfig(s.getChild("fileFilterConfiguration"));
    }

    @NotNull
    public RootSettings getRootSettings() {
        return this.rootSettings;
    }

    public FileFilterConfig getFileFilterSettings() {
        return this.fileFilterSettings;
    }
}
