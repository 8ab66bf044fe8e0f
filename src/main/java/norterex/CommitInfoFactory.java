package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.util.RawParseUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the {@link CommitInfo} of a parsed JGit commit.
 */
public final class CommitInfoFactory {

    private CommitInfoFactory() {
    }

    /**
     * The commit's body must be parsed. When svnSupport is given, the commit's SVN revision (from
     * its git-svn-id line) is recorded in it.
     */
    @NotNull
    public static CommitInfo create(@NotNull RevCommit commit, @Nullable SvnSupport svnSupport) {
        final String message = commit.getFullMessage();
        if (svnSupport != null) {
            svnSupport.register(commit.getName(), message);
        }
        final List<CommitId> parents = new ArrayList<>(commit.getParentCount());
        for (RevCommit parent : commit.getParents()) {
            parents.add(CommitIdConverter.toCommitId(parent));
        }
        final String encoding = commit.getRawBuffer() != null ? commit.getEncodingName() : null;
        return new CommitInfo(CommitIdConverter.toCommitId(commit), CommitIdConverter.toCommitId(commit.getTree()),
                              commit.getAuthorIdent(), commit.getCommitterIdent(), commit.getCommitTime(), message,
                              encoding, CommitSignature.fromCommit(commit), parents);
    }

    /**
     * Parses one entry of {@code git log --format=raw --name-only} output: the "commit", "tree",
     * "parent", "author", "committer" and "encoding" headers, the message indented by four
     * spaces, then the first changed path (null when the entry lists none). Other headers (such
     * as gpgsig) are skipped. When svnSupport is given, the commit's SVN revision is recorded in it.
     */
    @NotNull
    public static Pair2<CommitInfo, RepoPath> parse(@NotNull String input, @Nullable SvnSupport svnSupport) {
        final String[] lines = input.split("\n", -1);
        String id = null, tree = null, encoding = null;
        PersonIdent author = null, committer = null;
        final List<CommitId> parents = new ArrayList<>();
        int i = 0;
        for (; i < lines.length && !lines[i].isEmpty(); i++) {
            final String line = lines[i];
            final int space = line.indexOf(' ');
            final String key = space < 0 ? line : line.substring(0, space);
            final String value = space < 0 ? "" : line.substring(space + 1);
            switch (key) {
                case "commit" -> id = value.split(" ")[0];
                case "tree" -> tree = value;
                case "parent" -> parents.add(CommitIdConverter.toCommitId(value));
                case "author" -> author = RawParseUtils.parsePersonIdent(value);
                case "committer" -> committer = RawParseUtils.parsePersonIdent(value);
                case "encoding" -> encoding = value;
                default -> { }
            }
        }
        if (id == null || tree == null) {
            throw new IllegalArgumentException("Not a raw log entry: " + input);
        }
        final StringBuilder message = new StringBuilder();
        for (i++; i < lines.length && lines[i].startsWith("    "); i++) {
            message.append(lines[i].substring(4)).append('\n');
        }
        RepoPath path = null;
        for (; i < lines.length && path == null; i++) {
            if (!lines[i].isEmpty()) {
                path = RepoPath.of(lines[i]);
            }
        }
        if (svnSupport != null) {
            svnSupport.register(id, message.toString());
        }
        final int commitTime = committer != null ? (int) (committer.getWhenAsInstant().getEpochSecond()) : 0;
        final CommitInfo info = new CommitInfo(CommitIdConverter.toCommitId(id), CommitIdConverter.toCommitId(tree), author, committer,
                                               commitTime, message.toString(), encoding, null, parents);
        return new Pair2<>(info, path);
    }
}
