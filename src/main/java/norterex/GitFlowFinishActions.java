package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git-Flow > Finish: finishes the current Git-Flow branch (the submenu's Finish Feature, Finish
 * Release and Finish Hotfix only a branch of their kind), after asking how: a feature is merged,
 * rebased or squashed into its base; a release or hotfix is merged into master, tagged with the
 * message the user enters and merged back into develop. With a remote, the user chooses whether the
 * branches are fetched before and pushed after. Integrate Develop brings the base's new commits
 * into the current feature.
 */
public class GitFlowFinishActions extends SelectionAction {
    protected final ConfigStore gitFlow;
    @Nullable
    private final GitFlowStartActions.Kind kind;

    GitFlowFinishActions(@NotNull ConfigStore gitFlow, @NotNull ItemSelectionModel model, @NotNull ActionContext context,
                         @Nullable GitFlowStartActions.Kind kind) {
        super(model, context);
        this.gitFlow = gitFlow;
        this.kind = kind;
        setText(kind != null ? "Finish " + kind.getTitle() + "..." : "Finish...");
        initialize();
    }

    @NotNull
    public static GitFlowFinishActions create(@NotNull ConfigStore gitFlow, @NotNull ItemSelectionModel model, @NotNull ActionContext context) {
        return new GitFlowFinishActions(gitFlow, model, context, null);
    }

    /** The finish action of one kind, for the Git-Flow submenu. */
    @NotNull
    public GitFlowFinishActions forKind(@NotNull GitFlowStartActions.Kind kind) {
        return new GitFlowFinishActions(gitFlow, model, ctx, kind);
    }

    /** Integrate Develop: the base's new commits into the current feature. */
    @NotNull
    public LoggingInit integrateAction() {
        final GitFlowFinishActions finish = this;
        return new SelectionAction(model, ctx) {
            {
                setText("Integrate Develop...");
                initialize();
            }

            @Override
            protected boolean isVisible(@NotNull ItemSelectionModel model) {
                return finish.isVisible(model);
            }

            @Override
            protected boolean isEnabled(@NotNull ItemSelectionModel model) {
                final RefName branch = finish.branch(model);
                final ScannedRepo repository = GitFlowMenuActions.repository(model);
                return branch != null && repository != null && repository.getOptions() != null && repository.getOptions().isFeature(branch);
            }

            @Override
            protected void perform(@NotNull ItemSelectionModel model) {
                final ScannedRepo repository = GitFlowMenuActions.repository(model);
                final RefName branch = finish.branch(model);
                if (repository == null || branch == null) {
                    return;
                }
                GitFlowMenuActions.applyStrictMode(gitFlow);
                final ActionDialogs dialogs = LocalChanges.dialogs();
                final UiContext uiContext = ctx.getUiContext();
                final int choice = dialogs.choose("Integrate Develop", "Bring the new commits of the base into '" + branch.getShortName() + "' by:",
                        List.of("Merge", "Rebase"), 0, uiContext);
                if (choice < 0) {
                    return;
                }
                final GitFlowMenuActions.Answers answers = new GitFlowMenuActions.Answers(dialogs, uiContext);
                GitFlowMenuActions.run(ctx, null, GitFlowMenuActions.job(repository, (operations, config, repo, prompt, monitor) ->
                        integrate(operations, branch, hasRemote(repository), choice == 1, answers, answers, prompt, monitor, uiContext)), "Integrate Develop");
            }
        };
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return GitFlowMenuActions.isActive(gitFlow);
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        final ScannedRepo repository = GitFlowMenuActions.repository(model);
        final RefName branch = branch(model);
        if (repository == null || repository.getOptions() == null || branch == null) {
            return false;
        }
        final GitFlowStartActions.Kind branchKind = GitFlowStartActions.Kind.of(branch, repository.getOptions());
        return branchKind != null && branchKind != GitFlowStartActions.Kind.SUPPORT && (kind == null || kind == branchKind);
    }

    /**
     * The branch to finish: the current branch of the selected repository.
     */
    @Nullable
    protected RefName branch(@NotNull ItemSelectionModel model) {
        final ScannedRepo repository = GitFlowMenuActions.repository(model);
        final RefName head = repository != null ? repository.getHeadRef() : null;
        return head != null && head.isLocalBranch() ? head : null;
    }

    /**
     * Whether the user is asked how to finish; the alternative action finishes without asking.
     */
    protected boolean isAsking() {
        return true;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final ScannedRepo repository = GitFlowMenuActions.repository(model);
        final RefName branch = branch(model);
        if (repository == null || repository.getOptions() == null || branch == null) {
            return;
        }
        final GitFlowStartActions.Kind branchKind = GitFlowStartActions.Kind.of(branch, repository.getOptions());
        if (branchKind == null || branchKind == GitFlowStartActions.Kind.SUPPORT) {
            return;
        }
        GitFlowMenuActions.applyStrictMode(gitFlow);
        final ActionDialogs dialogs = LocalChanges.dialogs();
        final UiContext uiContext = ctx.getUiContext();
        ReleaseOptions strategy = ReleaseOptions.MERGE;
        String message = null;
        boolean remote = hasRemote(repository);
        if (isAsking()) {
            if (branchKind == GitFlowStartActions.Kind.FEATURE) {
                final int choice = dialogs.choose("Finish Feature", "Bring '" + branch.getShortName() + "' into its base by:",
                        List.of("Merge", "Rebase", "Squash"), 0, uiContext);
                if (choice < 0) {
                    return;
                }
                strategy = ReleaseOptions.values()[choice];
            } else {
                final String version = branch.getShortName().substring(branchKind == GitFlowStartActions.Kind.RELEASE
                        ? repository.getOptions().getReleasePrefix().length() : repository.getOptions().getHotfixPrefix().length());
                message = dialogs.askText("Finish " + branchKind.getTitle(), "Message of the tag '"
                        + repository.getOptions().getVersionTagPrefix() + version + "':", branchKind.getTitle() + " " + version, uiContext);
                if (message == null) {
                    return;
                }
            }
            if (remote) {
                final int choice = dialogs.choose("Finish " + branchKind.getTitle(), "Finish '" + branch.getShortName() + "':",
                        List.of("Fetch before, push after finishing", "Finish locally only"), 0, uiContext);
                if (choice < 0) {
                    return;
                }
                remote = choice == 0;
            }
        }
        final GitFlowMenuActions.Answers answers = new GitFlowMenuActions.Answers(dialogs, uiContext);
        final ReleaseOptions finishStrategy = strategy;
        final String tagMessage = message;
        final boolean fetchAndPush = remote;
        GitFlowMenuActions.run(ctx, null, GitFlowMenuActions.job(repository, (operations, config, repo, prompt, monitor) ->
                finish(operations, branchKind, branch, finishStrategy, tagMessage, fetchAndPush, answers, answers, prompt, monitor)), "Finish " + branchKind.getTitle());
    }

    /** Whether the repository has a remote to fetch from and push to. */
    static boolean hasRemote(@NotNull ScannedRepo repository) {
        final RemoteTracking remotes = repository.getRepository();
        return remotes != null && !remotes.getRemotes().isEmpty();
    }

    /**
     * Finishes the branch of the kind and deletes it: a feature with the strategy; a release or
     * hotfix by a merge into master, a tag with the message (if any) and the merge back into
     * develop. With fetchAndPush the branches are fetched before and pushed after, and the remote
     * branch is deleted too.
     */
    static void finish(@NotNull FlowOperations operations, @NotNull GitFlowStartActions.Kind kind, @NotNull RefName branch,
                       @NotNull ReleaseOptions strategy, @Nullable String message, boolean fetchAndPush, @NotNull DivergenceHandler divergence,
                       @NotNull TagOverwritePolicy tagPolicy, @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) {
        switch (kind) {
            case FEATURE -> operations.finishFeature(branch, null, strategy, true, fetchAndPush, divergence, prompt, monitor);
            case RELEASE -> operations.finishReleaseBranch(branch, fetchAndPush, true, null, true, fetchAndPush, message, divergence, tagPolicy, prompt, monitor);
            case HOTFIX -> operations.finishHotfix(branch, fetchAndPush, true, null, true, fetchAndPush, true, message, divergence, tagPolicy, prompt, monitor);
        }
    }

    /**
     * Integrate Develop: merges the feature's base into the feature, or rebases the feature onto
     * it; with fetch the two branches are fetched first.
     */
    static void integrate(@NotNull FlowOperations operations, @NotNull RefName feature, boolean fetch, boolean rebase,
                          @NotNull DivergenceHandler divergence, @NotNull TagOptions baseOptions, @NotNull PromptPolicy prompt,
                          @NotNull ProgressMonitor2 monitor, @Nullable UiContext uiContext) {
        operations.finishFeatureTagged(feature, fetch, rebase, divergence, baseOptions, null, prompt, monitor, uiContext);
    }
}
