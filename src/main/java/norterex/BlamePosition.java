package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A requested blame position: the request, the file revision, the line (null for none) and the
 * context it was requested in. All parts are null for no position.
 */
public record BlamePosition(@Nullable ClientRequest commit, @Nullable CommitPath path, @Nullable Integer line,
                            @Nullable BlameContext extra) {

    /**
     * Whether the two positions differ at most in their line.
     */
    public static boolean isSameExceptLine(BlamePosition position1, BlamePosition position2) {
        return Objects.equals(position1.commit, position2.commit)
            && Objects.equals(position1.path, position2.path)
            && Objects.equals(position1.extra, position2.extra);
    }

    @Nullable
    public ClientRequest getCommit() {
        return commit;
    }

    @Nullable
    public CommitPath getPath() {
        return path;
    }

    @Nullable
    public Integer getLine() {
        return line;
    }

    @Nullable
    public BlameContext getExtra() {
        return extra;
    }
}
