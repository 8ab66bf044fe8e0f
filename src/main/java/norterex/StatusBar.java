package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a long-running log build reports what it is doing.
 */
@FunctionalInterface
public interface StatusBar {

    void setText(@NotNull String text);
}
