/*
 * Runnable that asks the context's task runner to load one repository, starting from its root
 * path.
 */
package norterex;


class ReloadTask2 implements Runnable {

    final ServiceLocator context;
    final ScannedRepo repo;
    final ModelOwner owner;

    ReloadTask2(ModelOwner owner, ServiceLocator context, ScannedRepo repo) {
        this.owner = owner;
        this.context = context;
        this.repo = repo;
    }

    @Override
    public void run() {
        // Both load parameters are null, and the load is given the owner's change list factory and
        // notifier.
        context.getTaskRunner().load(
                new LoadRequest(repo, RepoPath.ROOT),
                new LoadParameters(null, null),
                owner.changeListFactory,
                owner.notifier
        );
    }
}
