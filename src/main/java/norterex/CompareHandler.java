package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Compare command of a repository window: shows the changes of the selected files (or of the
 * whole working tree when no file is selected) against the last commit, as git diff reports them.
 */
final class CompareHandler implements SelectionActionHandler {
    private final ActionContext context;

    CompareHandler(@NotNull ActionContext context) {
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return selection.getSingleItem() != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final ScannedRepo repository = selection.requireSingleItem();
        // The compare tool of the preferences' Compare page: an external program gets HEAD's copy
        // of the one selected file and the file itself.
        final CompareSettings settings = new CompareSettings(context.getServiceLocator().getSettings().section("compare"));
        final List<Path> selected = ExternalToolHandlers.selectedFiles(selection);
        final String command = settings.getCommand(CompareSettings.WORKING_TREE);
        if (CompareTools.EXTERNAL.name().equals(settings.getTool(CompareSettings.WORKING_TREE)) && !command.isEmpty() && selected.size() == 1) {
            final String path = repository.toRef(selected.get(0)).getPath();
            try {
                final Path head = Files.createTempFile("HEAD-", "-" + selected.get(0).getFileName());
                head.toFile().deleteOnExit();
                Files.writeString(head, headCopy(context.getServiceLocator().getCommandLauncher(), repository.getPath(), path));
                new ProcessBuilder(command, head.toString(), selected.get(0).toString()).start();
            } catch (IOException e) {
                ExceptionHandler.handle(e, false, context.getUiContext());
            }
            return;
        }
        final List<String> arguments = new ArrayList<>(List.of("HEAD", "--"));
        for (Path file : ExternalToolHandlers.selectedFiles(selection)) {
            arguments.add(repository.toRef(file).getPath());
        }
        final String diff = diff(context.getServiceLocator().getCommandLauncher(), repository.getPath(), arguments);
        MessageDialogs.showMessage("compare", "Compare", diff.isEmpty() ? "No changes against HEAD." : "Changes against HEAD:", diff, true, context.getUiContext());
    }

    /**
     * HEAD's copy of the file at the path, or an empty text when HEAD has no such file.
     */
    @NotNull
    private static String headCopy(@NotNull FileOps executor, @NotNull Path repository, @NotNull String path) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int exitCode = executor.execute("show", repository, out, new ByteArrayOutputStream(), InputStream.nullInputStream(), false, null, null,
                CommandObserver.DEFAULT, new String[] {"HEAD:" + path});
        return exitCode == 0 ? out.toString(StandardCharsets.UTF_8) : "";
    }

    /**
     * The output of "git diff arguments" in the repository.
     */
    @NotNull
    static String diff(@NotNull FileOps executor, @NotNull Path repository, @NotNull List<String> arguments) {
        return git(executor, repository, "diff", arguments);
    }

    /**
     * Runs "git command arguments" in the directory and returns its output, followed by its
     * error output when it failed.
     */
    @NotNull
    static String git(@NotNull FileOps executor, @NotNull Path directory, @NotNull String command, @NotNull List<String> arguments) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        final int exitCode = executor.execute(command, directory, out, err, InputStream.nullInputStream(), false, null, null,
                CommandObserver.DEFAULT, arguments.toArray(new String[0]));
        final String text = out.toString(StandardCharsets.UTF_8);
        return exitCode == 0 ? text : text + err.toString(StandardCharsets.UTF_8);
    }
}
