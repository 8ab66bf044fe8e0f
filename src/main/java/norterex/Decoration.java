package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label of a row of a {@link CommitGraph}: a ref (ref and label), a ref the commit belongs to
 * (ownerRef and ownerLabel), a plain text, or a share of a ref ("text % ownerLabel").
 */
public record Decoration(@Nullable DecorationRef ref, @Nullable String label, @Nullable DecorationRef ownerRef,
                         @Nullable String ownerLabel, @Nullable String text) {

    @NotNull
    static Decoration ofText(@NotNull String text) {
        return new Decoration(null, null, null, null, text);
    }

    public boolean hasOwnerRef() {
        return ownerRef != null && text == null;
    }

    public boolean hasText() {
        return text != null && ownerRef == null;
    }

    /** A share: both a text (the figure) and an owner ref. */
    public boolean hasPercent() {
        return text != null && ownerRef != null;
    }
}
