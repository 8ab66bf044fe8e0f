/*
 * Builds an info note warning that a repository has a platform-dependent encoding while Git stores
 * file names in unicode, and advising a re-clone when non-ASCII names show up as
 * unversioned/missing pairs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EncodingWarning extends InfoNote {

    final RepoPath repository;
    final ProblemListener owner;


    EncodingWarning(ProblemListener owner, RepoPath repository) {
        super(owner.scheduler);
        this.owner = owner;
        this.repository = repository;
    }


    @Override
    public void addWarning(@NotNull MessageSink sink) {
        // The subject is written first so the appended text continues the same sentence. This note
        // passes true, while the lossy-clone note passes false.
        RepositoryProblemScheduler.describeSubject(sink, repository, true);
        sink.append(" platform-dependent encoding has been configured. You are using Git\u00a01.7.10 (or greater), for which file names are stored in unicode. This may cause troubles:");
        // indent(2) sets the re-clone advice apart from the main sentence.
        sink.indent(2);
        sink.append("for non-ASCII file names, you will usually see unversioned/missing file pairs. In this case, re-clone the repository from scratch.");
    }

}
