/*
 * Builds an info note telling the user that a repository was cloned without full property support,
 * so merges may miss property changes, and asking for a re-clone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LossyCloneWarning extends InfoNote {

    final RepoPath repository;
    final ProblemListener owner;


    LossyCloneWarning(ProblemListener owner, RepoPath repository) {
        super(owner.scheduler);
        this.owner = owner;
        this.repository = repository;
    }


    @Override
    public void addWarning(@NotNull MessageSink sink) {
        // describeSubject supplies the sentence's subject, which is why the appended text starts
        // with a verb.
        RepositoryProblemScheduler.describeSubject(sink, repository, false);
        sink.append("has been cloned without support for all properties what may result in lossy merges (property changes might be missed). Please re-clone the repository to have the Merge functionality working properly.");
    }

}
