package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The signature (gpgsig header, e.g. an armored GPG or SSH signature) of a signed commit.
 */
public final class CommitSignature {

    private final byte[] raw;

    private CommitSignature(byte @NotNull [] raw) {
        this.raw = raw;
    }

    /** Returns the signature of the commit, or null if it is not signed. The commit's body must be parsed. */
    @Nullable
    public static CommitSignature fromCommit(@NotNull RevCommit commit) {
        final byte[] raw = commit.getRawGpgSignature();
        return raw != null ? new CommitSignature(raw) : null;
    }

    /** Returns the signature text. */
    @NotNull
    public String getText() {
        return new String(this.raw, java.nio.charset.StandardCharsets.US_ASCII);
    }

    @Override
    public String toString() {
        return getText();
    }
}
