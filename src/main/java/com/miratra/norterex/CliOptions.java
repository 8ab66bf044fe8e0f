package com.miratra.norterex;

import java.nio.file.Path;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppEnv;
import norterex.CommitRefSupplier;
import norterex.ProductInfo;

/**
 * Command-line commands that run without the GUI and without a licence: --version prints the
 * version; --repository-count prints how many repositories the settings list.
 */
final class CliOptions {
    private OptionSpec<Void> version;
    private OptionSpec<Void> repositoryCount;

    void register(@NotNull OptionParser parser) {
        version = parser.accepts("version", "print the version and exit");
        repositoryCount = parser.accepts("repository-count", "print the number of repositories in the settings and exit");
    }

    /**
     * True when a command ran. The supplier makes the settings only for a command that reads them.
     */
    boolean handle(@NotNull OptionSet set, @NotNull CommitRefSupplier contextSupplier, @Nullable Path cwd) {
        if (set.has(version)) {
            final AppEnv env = AppEnv.getInstance();
            System.out.println(ProductInfo.getName() + " " + env.getVersion() + " (build " + env.getBuild() + ")");
            return true;
        }
        if (set.has(repositoryCount)) {
            System.out.println(AppContext.countRepositories(contextSupplier.get()));
            return true;
        }
        return false;
    }
}
