package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow > Start: asks for the kind of branch (unless the action is one kind's, as the submenu's
 * Start Feature, Start Release, Start Hotfix and Start Support Branch are) and its name, suggested
 * from the existing branches and version tags, then starts it in a job. A support branch starts
 * from a version tag the user chooses.
 */
public final class GitFlowStartActions extends SelectionAction {

    /**
     * The kinds of Git-Flow branches.
     */
    public enum Kind {
        FEATURE("Feature"), RELEASE("Release"), HOTFIX("Hotfix"), SUPPORT("Support Branch");

        private final String title;

        Kind(@NotNull String title) {
            this.title = title;
        }

        @NotNull
        public String getTitle() {
            return title;
        }

        /** The kind of the branch by its prefix, null for no Git-Flow branch. */
        @Nullable
        static Kind of(@NotNull RefName branch, @NotNull GitFlowConfig config) {
            if (config.isFeature(branch)) {
                return FEATURE;
            }
            if (config.isRelease(branch)) {
                return RELEASE;
            }
            if (config.isHotfix(branch)) {
                return HOTFIX;
            }
            return config.isSupport(branch) ? SUPPORT : null;
        }
    }

    private final ConfigStore gitFlow;
    @Nullable
    private final Kind kind;

    private GitFlowStartActions(@NotNull ConfigStore gitFlow, @NotNull ItemSelectionModel model, @NotNull ActionContext context, @Nullable Kind kind) {
        super(model, context);
        this.gitFlow = gitFlow;
        this.kind = kind;
        setText(kind != null ? "Start " + kind.getTitle() + "..." : "Start...");
        initialize();
    }

    @NotNull
    public static GitFlowStartActions create(@NotNull ConfigStore gitFlow, @NotNull ItemSelectionModel model, @NotNull ActionContext context) {
        return new GitFlowStartActions(gitFlow, model, context, null);
    }

    /** The start action of one kind, for the Git-Flow submenu. */
    @NotNull
    public GitFlowStartActions forKind(@NotNull Kind kind) {
        return new GitFlowStartActions(gitFlow, model, ctx, kind);
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return GitFlowMenuActions.isActive(gitFlow);
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        final ScannedRepo repository = GitFlowMenuActions.repository(model);
        return repository != null && repository.getOptions() != null
                && (kind == null || kind == Kind.FEATURE || !repository.getOptions().isIncomplete());
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final ScannedRepo repository = GitFlowMenuActions.repository(model);
        if (repository == null) {
            return;
        }
        GitFlowMenuActions.applyStrictMode(gitFlow);
        final ActionDialogs dialogs = LocalChanges.dialogs();
        final UiContext uiContext = ctx.getUiContext();
        final GitFlowMenuActions.Answers answers = new GitFlowMenuActions.Answers(dialogs, uiContext);
        final Kind chosen = kind;
        // The names are suggested from the branches and tags in the job, where the repository is
        // open; the questions are then asked over the window.
        GitFlowMenuActions.run(ctx, null, GitFlowMenuActions.job(repository, (operations, config, repo, prompt, monitor) -> {
            final Kind startKind = chosen != null ? chosen : ApplicationThread.syncCall(() -> {
                final int choice = dialogs.choose("Git-Flow", "Start a new Git-Flow branch:",
                        List.of(Kind.FEATURE.getTitle(), Kind.RELEASE.getTitle(), Kind.HOTFIX.getTitle(), Kind.SUPPORT.getTitle()), 0, uiContext);
                return choice >= 0 ? Kind.values()[choice] : null;
            }, null);
            if (startKind == null) {
                return;
            }
            RefName tag = null;
            if (startKind == Kind.SUPPORT) {
                final List<String> tags = new ArrayList<>(versionTags(operations));
                if (tags.isEmpty()) {
                    throw new FlowException("There is no version tag to start a support branch from.", "Finish a release or hotfix first.");
                }
                tags.sort(null);
                final int choice = ApplicationThread.syncCall(() -> dialogs.choose("Start Support Branch", "Start the support branch from the tag:",
                        tags, tags.size() - 1, uiContext), -1);
                if (choice < 0) {
                    return;
                }
                tag = RefName.tag(config.getVersionTagPrefix() + tags.get(choice));
            }
            final String suggestion = suggestName(operations, startKind);
            final String name = ApplicationThread.syncCall(() -> dialogs.askText("Start " + startKind.getTitle(),
                    "Name of the new " + startKind.getTitle().toLowerCase() + " (without prefix):", suggestion, uiContext), null);
            if (name == null || name.isBlank()) {
                return;
            }
            start(operations, startKind, name.trim(), tag, answers, prompt, monitor);
        }), "Start " + (chosen != null ? chosen.getTitle() : "Git-Flow Branch"));
    }

    /** The version tags of the repository, without the version tag prefix. */
    @NotNull
    static Set<String> versionTags(@NotNull FlowOperations operations) {
        final Set<String> tags = operations.listReleases(true);
        tags.removeAll(operations.listReleases(false));
        return tags;
    }

    /** The name suggested for a new branch of the kind. */
    @NotNull
    static String suggestName(@NotNull FlowOperations operations, @NotNull Kind kind) {
        return switch (kind) {
            case FEATURE -> operations.nextFeatureName();
            case RELEASE -> operations.nextReleaseName();
            case HOTFIX -> operations.nextHotfixName();
            case SUPPORT -> operations.nextSupportName();
        };
    }

    /**
     * Starts the branch of the kind with the name: a feature from develop, a release from develop
     * and a hotfix from master (each after fetching its base, when it tracks a remote branch), a
     * support branch from the tag.
     */
    @NotNull
    static RefName start(@NotNull FlowOperations operations, @NotNull Kind kind, @NotNull String name, @Nullable RefName tag,
                         @NotNull DivergenceHandler divergence, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) {
        return switch (kind) {
            case FEATURE -> operations.startFeature(name, null, divergence, prompt, monitor);
            case RELEASE -> operations.startRelease(name, null, true, divergence, prompt, monitor);
            case HOTFIX -> operations.startHotfix(name, null, true, divergence, prompt, monitor);
            case SUPPORT -> operations.startSupportFrom(name, tag, true, prompt, monitor);
        };
    }
}
