package norterex;

import org.eclipse.jgit.transport.RefSpec;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git ref spec "[+]source:destination". An empty source deletes the destination on push.
 */
public final class RefSpecPair {
    private final @NotNull RefSpec refSpec;

    private RefSpecPair(@NotNull RefSpec refSpec) {
        this.refSpec = refSpec;
    }

    public static @NotNull RefSpecPair of(@NotNull String source, @NotNull String destination, boolean force) {
        return new RefSpecPair(new RefSpec((force ? "+" : "") + source + ":" + destination));
    }

    /** Same as {@link #of}. */
    public static @NotNull RefSpecPair create(@NotNull String source, @NotNull String destination, boolean force) {
        return of(source, destination, force);
    }

    public static @NotNull RefSpecPair parse(@NotNull String spec) {
        return new RefSpecPair(new RefSpec(spec));
    }

    public @NotNull RefSpec getRefSpec() {
        return refSpec;
    }

    /**
     * The destination the spec maps the source ref to, or null if the spec does not match it.
     */
    public @Nullable RefName apply(@NotNull RefName ref) {
        if (refSpec.getSource() == null || !refSpec.matchSource(ref.getName())) {
            return null;
        }
        final RefSpec expanded = refSpec.expandFromSource(ref.getName());
        return expanded.getDestination() != null ? RefName.of(expanded.getDestination()) : null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RefSpecPair other && refSpec.equals(other.refSpec);
    }

    @Override
    public int hashCode() {
        return refSpec.hashCode();
    }

    @Override
    public String toString() {
        return refSpec.toString();
    }
}
