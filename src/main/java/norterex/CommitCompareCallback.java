/*
 * Passes loaded compare content to the owning updater's model, unless the updater's disposable has
 * already been disposed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitCompareCallback implements CompareListener
{
    final CommitCompareUpdater owner;

    CommitCompareCallback(CommitCompareUpdater owner)
    {
        this.owner = owner;
    }

    @Override
    public void deliver(@NotNull final CommitFile ownerFile, @NotNull final CompareContent compareContent)
    {
        // Content that arrives after disposal is dropped, not written to the model.
        if (!owner.isActive())
            return;

        owner.model.setCompareContent(compareContent, ownerFile);
    }

    @Override
    public boolean isDisposed()
    {
        return owner.disposable.isDisposed();
    }
}
