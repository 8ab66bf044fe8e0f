/*
 * Builds the first-start setup task that asks for a license, with a title made from the app
 * environment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.UpdateState;
import com.miratra.sc.application.AppDirectories;

/**
 * The setup wizard of a first start of a version without a licence.
 */
public final class RepositoryTask extends SetupTask {
    /**
     * The title is "Welcome to " plus the product id, a space and the version name. For example,
     * id "X" and version "2" give "Welcome to X 2".
     */
    public RepositoryTask(@NotNull LicenseGate gate, @NotNull AppDirectories appDirs, @NotNull AppContext appContext, @NotNull UpdateState updateState, @NotNull AppEnv env, @NotNull LicenseManager manager, @NotNull UiContext uiContext) {
        super(manager, "Welcome to " + env.getProductId() + " " + env.getVersionName(), "To use this version, please enter your license, or request a free non-commercial license.", null);
    }
}
