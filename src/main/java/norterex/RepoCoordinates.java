package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a GitHub comment is shown on the server's web pages: below its commit ("commit/<hash>").
 */
final class RepoCoordinates {
    /** The kind of page a comment is on, by its path step. */
    enum Kind {
        COMMIT("commit");

        private final String pathSegment;

        Kind(@NotNull String pathSegment) {
            this.pathSegment = pathSegment;
        }

        @NotNull
        String getPathSegment() {
            return pathSegment;
        }
    }

    private final @NotNull Kind kind;
    private final @NotNull String number;

    private RepoCoordinates(@NotNull Kind kind, @NotNull String number) {
        this.kind = kind;
        this.number = number;
    }

    /** The coordinates of a comment of a GitHub repository (a {@link RepoComment}). */
    @NotNull
    static RepoCoordinates of(@NotNull Comment comment) {
        return new RepoCoordinates(Kind.COMMIT, ((RepoComment) comment).getCommitId().getHash());
    }

    @NotNull
    Kind getKind() {
        return kind;
    }

    @NotNull
    String getNumber() {
        return number;
    }
}
