/*
 * Runs a files loader for a populator and, whether it finishes or throws, clears the populator's
 * currentKey under its lock so the next update() may load again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FilesTask implements Task
{
    final FilesLoader files;

    final FilesPopulator populator;

    FilesTask(FilesPopulator populator, FilesLoader files)
    {
        this.populator = populator;
        this.files = files;
    }

    @Override
    public String getName()
    {
        return files.getName();
    }

    @Override
    public void run(@NotNull final CommitFilter filter)
    {
        try {
            files.run(filter);
        } finally {
            synchronized (populator) {
                populator.currentKey = null;
            }
        }
    }
}
