package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.StartupSession;
import com.miratra.norterex.UpdateState;
import com.miratra.sc.application.AppDirectories;

/**
 * The licence dialog with a welcome, shown on a first start or a new version when the stored
 * licence needs setup.
 */
public final class ConditionalRepositoryTask extends SetupTask {
    public ConditionalRepositoryTask(@NotNull LicenseStatus status, @NotNull LicenseGate gate, @NotNull AppDirectories appDirs, @NotNull UpdateState updateState, @NotNull StartupSession session, @NotNull Options options, @NotNull AppEnv env, @NotNull LicenseManager manager, @NotNull UiContext uiContext) {
        super(manager, "Welcome to " + env.getProductId() + " " + env.getVersionName(), LicenseManager.describe(status) + " Please enter your license, or request a free non-commercial license.", null);
    }
}
