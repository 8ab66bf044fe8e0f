package norterex;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * A config whose changes inside transact are saved once, at the end.
 */
public interface TransactionalConfig {
    <T> T transact(@NotNull Callable<T> changes);
}
