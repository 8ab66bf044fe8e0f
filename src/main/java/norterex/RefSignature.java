package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The signature of a ref (a signed tag's). A layout's ref map holds one only for the refs that
 * are signed.
 */
public final class RefSignature {

    /** Whether the ref map entry tells of a signed ref. */
    public static boolean isSigned(@Nullable RefSignature signature) {
        return signature != null;
    }
}
