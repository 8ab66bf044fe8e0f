package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseTodoCommitReader extends RebaseTodoParser {

    final List<CommitId> commits;
    final RepoConfig repository;

    RebaseTodoCommitReader(String commentPrefix, List<CommitId> commits, RepoConfig repository) {
        super(commentPrefix);
        this.commits = commits;
        this.repository = repository;
    }

    /**
     * Resolves the possibly abbreviated id against the repository; an unresolvable id returns an
     * error message, which stops RebaseTodoParser.parseFile at that line.
     */
    @Override
    protected @Nullable String handleAction(@NotNull String hexId, @NotNull RebaseAction2 action, String line) {
        try {
            final CommitId id = repository.resolveAbbreviatedCommit(hexId);
            commits.add(id);
        } catch (GitException x) {
            return "Could not find commit " + hexId + " in line " + line;
        }
        return null;
    }

}
