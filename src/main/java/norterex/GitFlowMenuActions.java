package norterex;

import com.miratra.norterex.AppEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The window's Git-Flow button and menu: configures Git-Flow for a repository that has none (from
 * its .gitflow file, else with the configure dialog), otherwise offers the start, finish and
 * configure steps. Also holds what the Git-Flow actions share: the Git-Flow job, the questions its
 * steps ask the user, and the binding of the Git-Flow submenu's keys.
 */
public final class GitFlowMenuActions extends SelectionAction {
    private final ConfigStore gitFlow;
    private final RunnerPopupPanelFactory output;
    private final ActionDialogs dialogs;

    private GitFlowMenuActions(@NotNull ItemSelectionModel model, @NotNull ConfigStore gitFlow, @NotNull RunnerPopupPanelFactory output,
                               @NotNull ActionDialogs dialogs, @NotNull ActionContext context) {
        super(model, context);
        this.gitFlow = gitFlow;
        this.output = output;
        this.dialogs = dialogs;
        setText("Git-Flow...");
        initialize();
    }

    /**
     * The executor, the window's second action context, the ref store and the UI context are
     * those of the window the context stands for; the job runs through context2's job runner.
     */
    @NotNull
    public static GitFlowMenuActions create(@NotNull ItemSelectionModel model, @NotNull ConfigStore gitFlow, @NotNull RunnerPopupPanelFactory output,
                                            @NotNull FileOps executor, @NotNull AppEnvironment env, @NotNull ActionContext context2,
                                            @NotNull RefStore refStore, @NotNull ActionContext context, @NotNull UiContext uiContext) {
        return new GitFlowMenuActions(model, gitFlow, output, env.getDialogs(), context2);
    }

    /**
     * Binds the keys of the Git-Flow submenu to the registered Git-Flow actions: the start items
     * to the start action for their kind, the finish items to the finish action, Integrate
     * Develop to the finish action's integration and Configure to this menu's configure step.
     */
    public static void registerSubmenu(@NotNull java.util.Map<ActionKey, LoggingInit> actions, @NotNull BiConsumer<ActionKey, LoggingInit> register) {
        if (actions.get(ConfigKeys.GIT_FLOW_START) instanceof GitFlowStartActions start) {
            register.accept(ConfigKeys.START_FEATURE, start.forKind(GitFlowStartActions.Kind.FEATURE));
            register.accept(ConfigKeys.START_RELEASE, start.forKind(GitFlowStartActions.Kind.RELEASE));
            register.accept(ConfigKeys.START_HOTFIX, start.forKind(GitFlowStartActions.Kind.HOTFIX));
            register.accept(ConfigKeys.START_SUPPORT_BRANCH, start.forKind(GitFlowStartActions.Kind.SUPPORT));
        }
        if (actions.get(ConfigKeys.GIT_FLOW_FINISH) instanceof GitFlowFinishActions finish) {
            register.accept(ConfigKeys.FINISH_FEATURE, finish.forKind(GitFlowStartActions.Kind.FEATURE));
            register.accept(ConfigKeys.FINISH_RELEASE, finish.forKind(GitFlowStartActions.Kind.RELEASE));
            register.accept(ConfigKeys.FINISH_HOTFIX, finish.forKind(GitFlowStartActions.Kind.HOTFIX));
            register.accept(ConfigKeys.INTEGRATE_DEVELOP, finish.integrateAction());
        }
        if (actions.get(ConfigKeys.GIT_FLOW) instanceof GitFlowMenuActions menu) {
            register.accept(ConfigKeys.CONFIGURE_GIT_FLOW, menu.configureAction());
        }
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return isActive(gitFlow);
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return repository(model) != null;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final ScannedRepo repository = repository(model);
        if (repository == null) {
            return;
        }
        if (repository.getOptions() == null) {
            configure(repository);
            return;
        }
        final List<String> labels = new ArrayList<>();
        final List<Runnable> steps = new ArrayList<>();
        for (ActionKey key : List.of(ConfigKeys.START_FEATURE, ConfigKeys.FINISH_FEATURE, ConfigKeys.INTEGRATE_DEVELOP, ConfigKeys.START_RELEASE,
                ConfigKeys.FINISH_RELEASE, ConfigKeys.START_HOTFIX, ConfigKeys.FINISH_HOTFIX, ConfigKeys.START_SUPPORT_BRANCH)) {
            final LoggingInit action = ctx.getAction(key);
            if (action != null && action.isEnabled()) {
                labels.add(action.getLabel());
                steps.add(action::trigger);
            }
        }
        labels.add("Configure...");
        steps.add(() -> configure(repository));
        final int choice = dialogs.choose("Git-Flow", "Choose the Git-Flow step for '" + repository.getPath().getFileName() + "':", labels, 0, ctx.getUiContext());
        if (choice >= 0) {
            steps.get(choice).run();
        }
    }

    @NotNull
    private LoggingInit configureAction() {
        final GitFlowMenuActions menu = this;
        return new SelectionAction(model, ctx) {
            {
                setText("Configure...");
                initialize();
            }

            @Override
            protected boolean isEnabled(@NotNull ItemSelectionModel model) {
                return menu.isEnabled(model);
            }

            @Override
            protected boolean isVisible(@NotNull ItemSelectionModel model) {
                return menu.isVisible(model);
            }

            @Override
            protected void perform(@NotNull ItemSelectionModel model) {
                final ScannedRepo repository = repository(model);
                if (repository != null) {
                    menu.configure(repository);
                }
            }
        };
    }

    /**
     * With a .gitflow file in the working tree and no Git-Flow settings yet, the file's settings
     * are taken; otherwise the configure dialog asks for the branches and prefixes.
     */
    private void configure(@NotNull ScannedRepo repository) {
        applyStrictMode(gitFlow);
        if (repository.getOptions() == null && Files.isRegularFile(repository.getPath().resolve(".gitflow"))) {
            run(ctx, output, new GitOperation(repository) {
                @Override
                protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext operation,
                                                  @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
                    GitFlowCommand.runGitFlow(env, operation.getProgressMonitor());
                    prompt.notifyChanged(env.getRepository(), ".gitflow", true);
                    return null;
                }
            }, "Configure Git-Flow");
            return;
        }
        final GitFlowConfig current = repository.getOptions() != null ? repository.getOptions() : GitFlowConfig.defaultConfig;
        final GitFlowConfig config = ConfigureDialog.open(current, ctx.getUiContext());
        if (config != null) {
            run(ctx, output, configureJob(repository, config), "Configure Git-Flow");
        }
    }

    /**
     * Writes the settings to the repository's config and creates develop and master (tracking the
     * remote's branches of those names, if there are any).
     */
    @NotNull
    static GitOperation configureJob(@NotNull GitEnvironment root, @NotNull GitFlowConfig config) {
        return new GitOperation(root) {
            @Override
            protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext operation,
                                              @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
                new GitFlowOperations(config, new RepoContext(env)).execute(operation.getProgressMonitor());
                prompt.notifyChanged(env.getRepository(), config, true);
                return null;
            }
        };
    }

    /** Git-Flow support is on unless "enabled" of the "gitflow" preferences is false. */
    static boolean isActive(@NotNull ConfigStore gitFlow) {
        return gitFlow.getSettings().section("gitflow").getBoolean("enabled", true);
    }

    /** Strict mode follows "strictMode" of the "gitflow" preferences. */
    static void applyStrictMode(@NotNull ConfigStore gitFlow) {
        GitFlowConfig.setStrictMode(gitFlow.getSettings().section("gitflow").getBoolean("strictMode", false));
    }

    /** The single repository selected in the window. */
    @Nullable
    static ScannedRepo repository(@NotNull ItemSelectionModel model) {
        return model.getSingleItem();
    }

    /**
     * Runs the job in the window's job runner; its messages go to the output panel, its failure
     * (the operation's message) is shown over the window.
     */
    static void run(@NotNull ActionContext context, @Nullable RunnerPopupPanelFactory output, @NotNull GitOperation job, @NotNull String name) {
        LocalChanges.run(context, output != null ? new OutputJob(job, output.createOutputPanel(name)) : job, name);
    }

    /**
     * One Git-Flow step on the operations the repository's settings and the strict mode call for.
     */
    interface Step {
        void run(@NotNull FlowOperations operations, @NotNull GitFlowConfig config, @NotNull RepoConfig repository,
                 @NotNull PromptPolicy prompt, @NotNull ProgressMonitor2 monitor) throws GitException;
    }

    /**
     * The job of a Git-Flow step: reads the repository's Git-Flow settings (it fails when there
     * are none) and runs the step on the operations {@link GitFlowCommand} creates for them.
     */
    @NotNull
    static GitOperation job(@NotNull GitEnvironment root, @NotNull Step step) {
        return new GitOperation(root) {
            @Override
            protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext operation,
                                              @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
                final GitFlowConfig config = GitFlowConfig.requireFromRepository(env.getRepository(), env.getValidator());
                step.run(new GitFlowCommand(config, env).createOperation(), config, env.getRepository(), prompt, operation.getProgressMonitor());
                prompt.notifyChanged(env.getRepository(), config, true);
                return null;
            }
        };
    }

    /**
     * A job whose progress messages are also written to an output panel.
     */
    private static final class OutputJob extends GitOperation {
        private final GitOperation job;
        private final Consumer<String> lines;

        OutputJob(@NotNull GitOperation job, @NotNull Consumer<String> lines) {
            super(job.getRoot());
            this.job = job;
            this.lines = lines;
        }

        @Override
        protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext operation,
                                          @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
            final ProgressMonitor2 monitor = operation.getProgressMonitor();
            final ProgressMonitor2 both = new ProgressMonitor2() {
                @Override
                public void info(@NotNull String message) {
                    lines.accept(message);
                    monitor.info(message);
                }

                @Override
                public void log(@NotNull String message) {
                    lines.accept(message);
                    monitor.log(message);
                }

                @Override
                public void warning(@NotNull String message) {
                    lines.accept(message);
                    monitor.warning(message);
                }

                @Override
                public void showWarning(@NotNull String message) {
                    lines.accept(message);
                    monitor.showWarning(message);
                }

                @Override
                public void onConflict() {
                    monitor.onConflict();
                }
            };
            return job.execute(target, env, () -> both, prompt, dialog, filter);
        }
    }

    /**
     * The questions of the Git-Flow operations, asked over the window from the job's thread: what
     * to do with diverged branches, whether to overwrite an existing tag, and whether to rebase
     * onto a rebased base.
     */
    static final class Answers implements DivergenceHandler, TagOverwritePolicy, TagOptions {
        private final ActionDialogs dialogs;
        private final UiContext uiContext;

        Answers(@NotNull ActionDialogs dialogs, @NotNull UiContext uiContext) {
            this.dialogs = dialogs;
            this.uiContext = uiContext;
        }

        @Override
        public boolean handleBehind(@NotNull RefName localBranch, @NotNull RefName remoteBranch) {
            return confirm("Branch '" + localBranch.getName() + "' is behind '" + remoteBranch.getName() + "'. Fast-forward it and continue?", "Fast-Forward");
        }

        @Override
        public boolean handleFastForward(@NotNull RefName localBranch, @NotNull RefName remoteBranch) {
            return confirm("Branch '" + localBranch.getName() + "' contains '" + remoteBranch.getName()
                    + "', but both have been changed. Keep the local branch and continue?", "Continue");
        }

        @Override
        public boolean handleMerge(@NotNull RefName localBranch, @NotNull RefName remoteBranch) {
            return confirm("Branch '" + localBranch.getName() + "' is contained in '" + remoteBranch.getName()
                    + "'. Move the local branch to the remote branch and continue?", "Move");
        }

        @Override
        public Boolean shallOverwriteTag(@NotNull RefName tag) {
            final int choice = ApplicationThread.syncCall(() -> dialogs.choose("Git-Flow", "Tag '" + tag.getName() + "' already exists.",
                    List.of("Overwrite the tag", "Keep the tag"), 1, uiContext), -1);
            return choice < 0 ? null : choice == 0;
        }

        @Override
        public boolean handleDivergedBase(@NotNull RefName base) {
            return confirm("Branch '" + base.getName() + "' has been rebased since the feature was started. Rebase only the feature's own commits?", "Rebase");
        }

        private boolean confirm(@NotNull String message, @NotNull String okLabel) {
            return ApplicationThread.syncCall(() -> dialogs.confirm("Git-Flow", message, okLabel, uiContext), false);
        }
    }

    /**
     * The configure dialog: the develop and master branches, the prefixes of the feature, release,
     * hotfix and support branches and of version tags, and the remote.
     */
    private static final class ConfigureDialog {
        private static final String[] LABELS = {"Develop branch:", "Master branch:", "Feature prefix:", "Release prefix:",
                "Hotfix prefix:", "Support prefix:", "Version tag prefix:", "Remote:"};

        @Nullable
        static GitFlowConfig open(@NotNull GitFlowConfig current, @NotNull UiContext uiContext) {
            final Shell parent = uiContext instanceof ShellContext shellContext && !shellContext.getShell().isDisposed() ? shellContext.getShell() : null;
            final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
                    : new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
            shell.setText("Configure Git-Flow");
            shell.setLayout(new GridLayout(2, false));
            final String[] values = {current.getDevelopBranch(), current.getMasterBranch(), current.getFeaturePrefix(), current.getReleasePrefix(),
                    current.getHotfixPrefix(), current.getSupportPrefix(), current.getVersionTagPrefix(), current.getRemote().getName()};
            final Text[] fields = new Text[LABELS.length];
            for (int i = 0; i < LABELS.length; i++) {
                new Label(shell, SWT.NONE).setText(LABELS[i]);
                fields[i] = new Text(shell, SWT.BORDER | SWT.SINGLE);
                fields[i].setText(values[i]);
                fields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            }
            final GitFlowConfig[] result = new GitFlowConfig[1];
            final Button ok = new Button(shell, SWT.PUSH);
            ok.setText("Configure");
            final Button cancel = new Button(shell, SWT.PUSH);
            cancel.setText("Cancel");
            ok.addListener(SWT.Selection, event -> {
                result[0] = GitFlowConfig.create(fields[0].getText().trim(), fields[1].getText().trim(), fields[2].getText().trim(),
                        fields[3].getText().trim(), fields[4].getText().trim(), fields[5].getText().trim(), fields[6].getText().trim(),
                        fields[7].getText().trim());
                shell.close();
            });
            cancel.addListener(SWT.Selection, event -> shell.close());
            shell.setDefaultButton(ok);
            shell.pack();
            shell.open();
            final Display display = shell.getDisplay();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            return result[0];
        }
    }
}
