package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a job is shown while it runs: its name and an optional hint (e.g. the title of the dialog
 * that started it).
 */
public final class JobOptions {
    @NotNull
    private final String name;
    @Nullable
    private final String hint;

    public JobOptions(@NotNull String name) {
        this(name, null);
    }

    private JobOptions(@NotNull String name, @Nullable String hint) {
        this.name = name;
        this.hint = hint;
    }

    @NotNull
    public JobOptions withHint(@Nullable String hint) {
        return new JobOptions(name, hint);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getHint() {
        return hint;
    }

    @Override
    public String toString() {
        return hint != null ? name + " (" + hint + ")" : name;
    }
}
