package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppEnvironment;

/**
 * Resolves conflicting files of a merge, rebase, cherry-pick or revert: Local > Resolve Using
 * asks whether to take our side, their side or the file as it is now ("git checkout
 * --ours/--theirs -- files"), then marks the files resolved ("git add -- files"); Mark Resolved
 * goes through {@link #resolve} directly.
 */
final class Resolver implements SelectionActionHandler {
    /** The sides the user can choose, in the order of the dialog. */
    static final List<String> CHOICES = List.of("Take our version (HEAD)", "Take their version", "Keep the file as it is now");

    private final AppEnvironment env;
    private final ActionContext context;

    Resolver(@NotNull AppEnvironment env, @NotNull StashStore stashes, @NotNull ActionContext context, @NotNull NotesStore notes,
             @NotNull ActionContext context2, @NotNull JobRunner jobRunner) {
        this.env = env;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return !LocalChanges.selectedFiles(selection).isEmpty();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final List<Labelled> files = LocalChanges.selectedFiles(selection);
        if (files.isEmpty()) {
            return;
        }
        final int choice = env.getDialogs().choose("Resolve", "How should the conflicts of the " + files.size() + " selected file(s) be resolved?",
                CHOICES, 2, context.getUiContext());
        if (choice >= 0) {
            resolve(files, choice == 0 ? "--ours" : choice == 1 ? "--theirs" : null);
        }
    }

    /** Resolves the files with side ("--ours", "--theirs", or null for the file as it is). */
    void resolve(@NotNull List<? extends Labelled> files, @Nullable String side) {
        LocalChanges.run(context, new ResolveJob(files, side), "Resolve");
    }

    static final class ResolveJob extends GitOperation {
        private final List<RepoPath> paths = new ArrayList<>();
        private final List<Labelled> files;
        @Nullable
        private final String side;

        ResolveJob(@NotNull List<? extends Labelled> files, @Nullable String side) {
            super(files.get(0).getEnvironment());
            this.files = new ArrayList<>(files);
            this.side = side;
            for (Labelled file : files) {
                paths.add(file.getPath());
            }
        }

        @Nullable
        @Override
        protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                          @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
            if (side != null) {
                new LocalGitJob(getRoot(), "checkout", LocalChanges.arguments(List.of(side), files), "resolve")
                        .execute(target, env, ctx, PromptPolicy.AUTO, dialog, filter);
            }
            env.getIndexOps().add(paths, false, ctx.getProgressMonitor(), dialog);
            prompt.notifyChanged(getRoot(), ChangeKind.STAGED, true);
            return null;
        }
    }
}
