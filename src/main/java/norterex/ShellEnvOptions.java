package norterex;

import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.AppDirectories;

/**
 * The command-line commands about the program's environment: --print-env lists the environment
 * variables the program sees, --print-settings-dir the settings directory.
 */
public final class ShellEnvOptions {
    private OptionSpec<Void> printEnv;
    private OptionSpec<Void> printSettingsDir;

    public void register(@NotNull OptionParser parser) {
        printEnv = parser.accepts("print-env", "print the environment variables and exit");
        printSettingsDir = parser.accepts("print-settings-dir", "print the settings directory and exit");
    }

    /**
     * True when a command of these ran, and the program is done.
     */
    public boolean handle(@NotNull OptionSet set, @NotNull AppDirectories appDirs, @Nullable Path cwd) {
        if (set.has(printEnv)) {
            for (Map.Entry<String, String> entry : new TreeMap<>(System.getenv()).entrySet()) {
                System.out.println(entry.getKey() + "=" + entry.getValue());
            }
            return true;
        }
        if (set.has(printSettingsDir)) {
            System.out.println(appDirs.getSettingsDir());
            return true;
        }
        return false;
    }
}
