/*
 * An ActionContext for handler tests whose only real parts are the JobTestRepo's job runner and an
 * empty settings node. Everything else is a no-op default, a null, or an
 * UnsupportedOperationException.
 */
package norterex;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The action context a repository window gives its handlers, for running the handlers' jobs on a
 * {@link JobTestRepo}: the repository's job runner, no UI, empty settings.
 */
final class HandlerTestContext implements ActionContext {
    private final JobRunner runner;

    HandlerTestContext(@NotNull JobTestRepo repo) {
        // Sharing the repository's runner means handler jobs run where JobTestRepo can observe
        // them.
        this.runner = repo.runner;
    }

    @Override
    public @NotNull JobRunner getJobRunner() {
        return runner;
    }

    @Override
    public @NotNull UiContext getUiContext() {
        return new UiContext() {
        };
    }

    @Override
    public @NotNull ServiceLocator getServiceLocator() {
        // A new empty settings node on each call, with a callback that does nothing.
        final ConfigNode settings = new ConfigNode(new HashMap<>(), "settings", () -> {
        });
        // The proxy answers getSettings with that node and every other method with null; a method
        // with a primitive return type would therefore throw NullPointerException.
        return (ServiceLocator) Proxy.newProxyInstance(ServiceLocator.class.getClassLoader(), new Class<?>[]{ServiceLocator.class},
                (proxy, method, args) -> "getSettings".equals(method.getName()) ? settings : null);
    }

    @Override
    public @NotNull TreeModel getTreeModel() {
        return new TreeModel() {
        };
    }

    @Override
    public @NotNull CommandContext createCommandContext(boolean interactive) {
        // Each command context gets a fresh UiContext with no overrides.
        return new CommandContext(interactive, getUiContext());
    }

    @Override
    public @NotNull RepositoryViewState getViewState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public LoggingInit getAction(@NotNull ActionKey key) {
        return null;
    }
}
