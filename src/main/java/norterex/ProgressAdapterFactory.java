package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the progress sink of a library-driven job: the text goes to the progress dialog and is
 * logged to the job's feedback.
 */
public final class ProgressAdapterFactory {
    private ProgressAdapterFactory() {
    }

    @NotNull
    public static ProgressDialog create(@NotNull ClientEnvironment env, @NotNull ProgressMonitor2 feedback, @NotNull ProgressDialog dialog) {
        return CompositeProgressListener.combine(dialog, new ProgressDialog() {
            @Override
            public void setText(@Nullable String text) {
                if (text != null) {
                    feedback.log(text);
                }
            }

            @Override
            public void update(long value, long maxValue) {
            }
        });
    }

    /**
     * Whether the directory is a Subversion working copy (it has a .svn directory).
     */
    public static boolean isSvnWorkingCopy(@NotNull java.nio.file.Path directory) {
        return java.nio.file.Files.isDirectory(directory.resolve(".svn"));
    }
}
