package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Repository > Archive: asks for the file to write and writes the files of HEAD into it ("git
 * archive"; zip, tar or tar.gz as the file's name ends). The last file's directory is kept in
 * the archive options.
 */
final class ArchiveHandler implements SelectionActionHandler {
    private final ConfigNode options;
    private final ActionContext context;

    ArchiveHandler(@NotNull ConfigNode options, @NotNull ActionContext context) {
        this.options = options;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.repository(selection) != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final GitEnvironment root = LocalChanges.repository(selection);
        final Path file = LocalChanges.dialogs().askFile("Archive", true, context.getUiContext());
        if (root == null || file == null) {
            return;
        }
        options.putString("lastFile", file.toString());
        LocalChanges.run(context, archive(root, file), "Archive");
    }

    @NotNull
    static LocalGitJob archive(@NotNull GitEnvironment root, @NotNull Path file) {
        return new LocalGitJob(root, "archive", List.of("-o", file.toAbsolutePath().toString(), "HEAD"), "archive");
    }
}
