package norterex;

import org.eclipse.jgit.util.RawParseUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Decodes raw Git tree paths (UTF-8, with JGit's fallback for other encodings).
 */
public final class RawPathCodec {
    private RawPathCodec() {
    }

    public static @NotNull String decode(byte @NotNull [] rawPath) {
        return RawParseUtils.decode(rawPath);
    }
}
