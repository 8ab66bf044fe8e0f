/*
 * ToolResolver whose three methods all throw ConsistencyException, so any call to describe, load
 * or resolve fails at once instead of returning.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StubFileResolver implements ToolResolver {
    @Override
    @NotNull
    public String describe(@NotNull Object obj) {
        throw new ConsistencyException();
    }

    @Override
    @NotNull
    public Labelled load(@NotNull Object obj) {
        throw new ConsistencyException();
    }

    @Override
    @Nullable
    public Path resolve(@NotNull Object obj) {
        throw new ConsistencyException();
    }
}
