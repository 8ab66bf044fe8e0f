package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the matcher in force at the time of the call, null for none.
 */
@FunctionalInterface
public interface FileMatcherSupplier {

    @Nullable
    FileMatcher get();
}
