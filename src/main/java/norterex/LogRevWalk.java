/*
 * RevWalk whose commit objects come from the owning walker's sink, so every parsed commit is the
 * sink's node type and can carry walk state.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class LogRevWalk extends RevWalk {
    final LogWalker owner;

    LogRevWalk(LogWalker owner, ObjectReader objectReader) {
        super(objectReader);
        this.owner = owner;
    }

    @Override
    protected RevCommit createCommit(AnyObjectId id) {
        return (RevCommit) this.owner.sink.createCommit(id);
    }
}
