/*
 * Exposes root settings read from the logRootSettings child node as the RevertContext's context.
 */
package norterex;

public final class MergeSettings implements RevertContext {
    private final RootSettings rootSettings;

    public MergeSettings(ConfigNode s) {
        this.rootSettings = new RootSettings(s.getChild("logRootSettings"));
    }

    @Override
    public RootSettings getContext() {
        RootSettings result = this.rootSettings;
        return result;
    }
}
