package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The key bindings of the Mercurial log view.
 */
public interface AcceleratorConfig {
    @NotNull
    AcceleratorSet getHgLog();
}
