/*
 * Routes requests to show repositories, file histories, blame and file views into application
 * windows, reusing an open window or view when one fits and creating one otherwise. Startup entry
 * points run on a background thread and post their work to the UI thread. That work parses a
 * target string into either a repository or a view spec, then picks or creates a window for it.
 * distributeRepositories is the shared routing step: it skips repositories that are already shown,
 * splits the rest by whether they are Git repositories, fills a reusable window first, and finds
 * or creates windows for the remainder. The noGitConfigured flag is shared state, cleared on first
 * use so its warning appears at most once per instance.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.io.IoUtil;
import com.miratra.norterex.AppContext;
import com.miratra.norterex.OpenRequest;
import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.StartupSession;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UrlValidator implements RepositoryWindowOpener, FileLogOpener, FileBlameOpener, ShellDispatcher, StartupHandler {
	static final Logger2 LOG = LogFactory.getLogger("norterex.mainframe");
	/**
	 * Read only by openTarget(String): with the default false, findReusableWindow gets
	 * requireEmpty=true, so only windows holding no repositories are reused; with true, any window
	 * whose kind is NONE qualifies.
	 */
	private static final PropDescBase PREFER_SINGLE_WINDOW = new @QPropDescB(key = "open.preferSingleWindow", def = false, needsRestart = false,
			desc = "If `true`, when launching a second instance with a repository path, it should be opened in the first found non-processing window instead of opening a new one.") PreferSingleWindowProperty();

	final NorteRexApp context;
	final SetupState workspace;
	final StartupSession session;
	/**
	 * Set only in the constructor, true when neither the Hg nor the Git executable is set, and
	 * cleared by the first checkGitConfigured call; later preference changes never set it again.
	 */
	private boolean noGitConfigured;

	/**
	 * Matches exactly the five prefixes that parseOpenTarget treats as URLs; any other target
	 * there is handled as a file path. A null url throws NullPointerException from startsWith.
	 */
	public static boolean isProtocolUrl(String url) {
		return url.startsWith("git://") || url.startsWith("norterex://") || url.startsWith("sourcetree://")
				|| url.startsWith("github-mac://") || url.startsWith("github-windows://");
	}

	public UrlValidator(@NotNull NorteRexApp app, @NotNull SetupState setupState) {
		context = app;
		workspace = setupState;
		session = app.getSession();
		AppContext context = session.getContext();
		// Snapshot taken once; the two executables are not looked at again by this class.
		noGitConfigured = context.getHgSettings().getExecutable() == null && context.getGitSettings().getGitExecutable() == null;
		app.getOutputController().attach(app.getMessageQueue());
		app.getWindowHost().getContent().addListener(new ViewsListener(this, app));
		// A change the file monitor, the background fetch or a tool reports: the windows showing the
		// repository read it again, as their Refresh does.
		app.getRepoSource().addListener(root -> ApplicationThread.asyncExec(() -> {
			// A view that is a RefreshTarget takes the first branch even if it is also a
			// MainFrame; a MainFrame is refreshed only when one of its repositories sits exactly
			// at the reported root.
			for (AppView view : app.getWindowHost().getContent().getViews()) {
				if (view instanceof RefreshTarget log) {
					log.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT, root);
				} else if (view instanceof MainFrame frame && frame.getRepositories().stream().anyMatch(repository -> repository.getPath().equals(root))) {
					frame.getViews().refresh();
				}
			}
		}));
	}

	@Override
	public void openPath(@NotNull Path path, @Nullable WindowMode mode, boolean select) {
		ApplicationThread.assertUiThread();
		for (AppFrame window : getOpenWindows()) {
			if (window.isGitWindow()) {
				WindowMode windowMode = window.getOptions();
				for (Repository2 repo : window.getRepositories()) {
					if (path.equals(repo.getPath()) && windowMode != null && (mode == null || mode == windowMode)) {
						window.show();
						return;
					}
				}
			}
		}
		distributeRepositories(Collections.singleton(context.getSession().getRepoLister().getOrAdd(path, select, null)), null, mode, false, false, select, false);
	}

	@Override
	public void openFileHistory(@NotNull Labelled file, @NotNull FileLogMode mode, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options) {
		ApplicationThread.assertUiThread();
		Path path = file.getLocation().get();
		Runnable runnable = () -> launcher.launch(new FileHistoryOpen(file, mode, context.getCommandFilter(), context.getCommandFilter(), options));
		for (AppView view : context.getWindowHost().getContent().getViews()) {
			if (view instanceof FileHistoryView) {
				FileHistoryView explore = (FileHistoryView) view;
				if (explore.getFile().getPath().equals(path) && explore.getRef().equals(file.get())) {
					GitLogOpen.chooseExistingOrNew(context.getSession().getContext().getExecutor(), () -> {
								// Auto-close is cleared before showing, so the view picked here is
								// not handled as a throwaway view.
								explore.setAutoClose(false);
								explore.show();
							},
							runnable,
							options.getUiContext());
					return;
				}
			}
		}
		runnable.run();
	}

	@Override
	public void openBlame(@NotNull Labelled file, @NotNull LogRevisionSpec revision, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options) {
		ApplicationThread.assertUiThread();
		launcher.launch(new GitLogOpen(file, revision, context.getRepositoryProvider(), options));
	}

	@Override
	public void openFile(@NotNull Labelled file, @Nullable CommitId commitId, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options) {
		ApplicationThread.assertUiThread();
		if (focusBlame((Predicate<Labelled>) other -> Labelled.sameAs(other, file)))
			return;
		launcher.launch(BlameOpen.ofFile(file, null, commitId, context, options));
	}

	@Override
	@NotNull
	public AppFrame openOptionsWindow(@Nullable WindowMode mode, @Nullable Boolean gitWindow, boolean restoreRepositories) {
		ApplicationThread.assertUiThread();
		AppFrame start = findWindowFor(gitWindow != null ? gitWindow : shouldOpenLocal(), null, mode);
		if (restoreRepositories) {
			restoreRepositoryViews(start);
		}
		return start;
	}

	@Override
	public void openTarget(@Nullable String target) {
		ApplicationThread.assertBackgroundThread();
		ApplicationThread.invokeLater(() -> {
			Pair2<Repository2, String> parsed = parseOpenTarget(target);
			Repository2 repo = parsed.getFirst();
			AppFrame window = findReusableWindow(repo, shouldOpenLocal(), !PREFER_SINGLE_WINDOW.getBoolean());
			window.getShell().forceActive();
			Dpi.moveToFront(window.getShell());
			openTarget(repo, parsed.getSecond(), window);
		});
	}

	@Override
	public void openRepositories(@NotNull Set repositories, @Nullable AppFrame window, @Nullable WindowMode mode, boolean forceNewWindow, boolean ignoreOpenWindows) {
		distributeRepositories(repositories, window, mode, forceNewWindow, ignoreOpenWindows, true, false);
	}

	@Override
	@NotNull
	public AppFrame openRepository(@NotNull Repository2 repository, @Nullable AppFrame window, boolean forceNewWindow, boolean activate) {
		distributeRepositories(Collections.singleton(repository), window, null, forceNewWindow, false, activate, false);
		List<AppFrame> windows = findWindowsContaining(repository, null);
		Assertions.check(windows.size() >= 1);
		AppFrame result = windows.get(0);
		return result;
	}

	@Override
	public void openRepositoryInView(@NotNull Repository2 repository, AppFrame window, WindowMode mode) {
		distributeRepositories(Collections.singleton(repository), window, mode, false, false, false, true);
	}

	public void openNewWindow() {
		ApplicationThread.assertUiThread();

		ShellDispatcher.dispatch(this, null);
	}

	/**
	 * Runs on a background thread. The index-lock scan happens there, before any UI work, and only
	 * when the check.indexLock setting is on; the rest is posted to the UI thread.
	 */
	public void restoreWindows(@Nullable String target, boolean logWindow) {
		ApplicationThread.assertBackgroundThread();

		if (Defaults.getBoolean("check.indexLock", BuildFlags.IS_DEVELOPMENT)) {
			checkIndexLocks();
		}

		ApplicationThread.invokeLater(() -> {
			Pair2<Repository2, String> pair = parseOpenTarget(target);
			Repository2 repository = pair.getFirst();
			String openViewSpec = pair.getSecond();

			AppFrame restored;
			UiContext uiContext;
			// A log window request always builds a fresh LogView instead of reusing one.
			if (logWindow) {
				restored = new LogView(context.getRepositoryProvider());
				restored.open();
				context.getWindowHost().getContent().add(restored);
				uiContext = restored.getUiContext();
			} else {
				restored = findReusableWindow(repository, shouldOpenLocal(), true);
				uiContext = restored.getUiContext();
			}

			// Without any configured executable the first call shows the dialog and returns, so
			// the target is not opened and the password steps are skipped.
			if (!checkGitConfigured(uiContext)) {
				return;
			}

			// Order matters: password warning and debug log first, then the target is opened into
			// the chosen window.
			Runnable localRunnable = () -> {
				warnPlainTextPasswords(uiContext);
				notifyWindowOpened(uiContext);
				openTarget(repository, openViewSpec, restored);
			};
			// With a master password set, the same steps are handed to MasterPasswordCallback
			// together with the prompt instead of running directly.
			if (session.getContext().isMasterPasswordSet()) {
				LOG.info("Asking for master password at startup");
				MessageBox msgBox = MessageBox.create(uiContext);
				session.getPasswordStore().askMasterPassword(msgBox, new MasterPasswordCallback(this, localRunnable));
			} else {
				localRunnable.run();
			}
		});
	}

	public boolean openFileView(@NotNull String path, @NotNull OpenRequest request, @NotNull ProgressDialog progress) {
		ApplicationThread.assertBackgroundThread();

		String lineSpec = path;
		OpenTarget target = request.getTarget();
		Integer lineNumber = null;
		if (target == OpenTarget.blame || target == OpenTarget.deepGit) {
			Pair2<String, Integer> parsedLine = parseLineSpec(path);
			lineSpec = parsedLine.getFirst();
			lineNumber = parsedLine.getSecond();
		}

		UiContext uiContext = ApplicationThread.getCurrent().getUiContext();
		AppView view = null;
		UiContext viewUiContext = null;
		try {
			Path file = IoUtil.toPath(lineSpec);
			// located stays null when the text can't be turned into a Path or the file is not
			// inside a known repository; both cases get the same message.
			LocatedPath located = file != null ? PathLocator.locate(file, target == OpenTarget.log, null, context, uiContext, RefName.DEFAULT) : null;
			if (located == null) {
				MessageDialogs.showMessage("sgMainFramePathNotLocatedInRepository", "Open",
						lineSpec + " is not located in a repository.",
						"The file might not be versioned.", true, uiContext);
				return false;
			}
			VcsType repositoryType = located.getType();
			Path gitFilePath = located.getFile();
			RepoPath repoPath = located.getRepoPath();

			Labelled fileLocator = LabelledFactory.create(gitFilePath, repoPath);
			// Hg repositories support only log and blame; a deepGit request for an Hg file returns
			// false.
			if (repositoryType == VcsType.HG) {
				if (target == OpenTarget.log) {
					FileHistoryView historyView = FileHistoryOpen.open(LabelledFactory.create(gitFilePath, repoPath), FileLogMode.DEFAULT, context.getCommandFilter(), context.getCommandFilter(),
							progress,
							CommitFilter.DEFAULT,
							uiContext);
					view = historyView;
					viewUiContext = historyView != null ? historyView.getUiContext() : null;
				} else if (target == OpenTarget.blame) {
					HgBlameView hgView = HgBlameOpen.open(fileLocator, null, context.getCommandFilter(), context.getSession().getPreferences().getBlameSettings(),
							progress,
							CommitFilter.DEFAULT,
							uiContext,
							context.getCommandFilter());
					if (hgView == null) {
						return false;
					}
					view = hgView;
					viewUiContext = hgView.getUiContext();
				} else {
					return false;
				}
			} else {
				// Any type other than HG must be GIT here.
				Assertions.check(repositoryType == VcsType.GIT);
				if (target == OpenTarget.log) {
					String revision = request.getRevision();
					LogRevisionSpec base;
					// A revision is used only when it looks like a commit id; anything else falls
					// back to the default spec.
					if (revision != null && CommitIdConverter.isCommitId(revision)) {
						base = new LogRevisionSpec(new ResolvedRevision(CommitIdConverter.toCommitId(revision)), null);
					} else {
						base = LogRevisionSpec.DEFAULT;
					}
					// GitLogOpen shows its own result through the callback with open=false and no
					// line. If it returns false, view stays null and the method returns false.
					if (GitLogOpen.open(context.getRepositoryProvider(), fileLocator, base, uiContext,
							result -> showView((AppView) ((Pair2) result).getFirst(), (UiContext) ((Pair2) result).getSecond(), null, false))) {
						return true;
					}
				} else if (target == OpenTarget.blame) {
					try {
						if (false) {
							throw (UpdateException) null;
						}
						String blameSpec = request.getRevision();
						// As with log, a blame revision is passed only when it looks like a commit
						// id, otherwise null.
						BlameView annotateView = Annotator.annotate(fileLocator,
								blameSpec != null && CommitIdConverter.isCommitId(blameSpec) ? CommitIdConverter.toRevisionId(blameSpec) : null,
								context.getRepositoryProvider(), context.getRepositoryProvider().getGitSettings(),
								progress,
								CommitFilter.DEFAULT,
								uiContext);
						view = annotateView;
						viewUiContext = annotateView != null ? annotateView.getUiContext() : null;
					} catch (UpdateException ex) {
						throw new ConsistencyException(ex);
					}
				} else if (target == OpenTarget.deepGit) {
					String commitSpec = request.getRevision();
					CommitId commitId = commitSpec != null && CommitIdConverter.isCommitId(commitSpec) ? CommitIdConverter.toCommitId(commitSpec) : null;
					final Integer finalLine = lineNumber;
					// The deepGit view is built through callOnUi because this method runs on a
					// background thread.
					view = (AppView) ApplicationThread.callOnUi(() -> DeepGitOpen.open(fileLocator, finalLine, commitId, context.getRepositoryProvider()), null);
					viewUiContext = view != null ? view.getUiContext() : null;
				} else {
					// Any other target value is a consistency error.
					throw new ConsistencyException(String.valueOf(target));
				}
			}
		} catch (GitException ex) {
			// Git failures are logged, reported in the current UI context and end with false
			// rather than being rethrown.
			LOG.error(ex.getMessage(), ex);
			ExceptionHandler.handle(ex, true, uiContext);
			return false;
		}

		if (view != null) {
			// open=true because the views built above have not been opened yet, and the parsed
			// line is passed on for navigation.
			showView(view, viewUiContext, lineNumber, true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The same steps as the log branch of restoreWindows, without the startup checks.
	 */
	public void openStartupRepository() {
		ApplicationThread.assertUiThread();

		LogView newLog = new LogView(context.getRepositoryProvider());
		newLog.open();
		context.getWindowHost().getContent().add(newLog);
	}

	public void openLocatedFile(@NotNull Path path, @Nullable String revision, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options) {
		ApplicationThread.assertUiThread();
		launcher.launch(new PathLocator(path, false, revision, null, context, options));
	}

	/**
	 * Splits off a trailing line, then focuses an open BlameView on the same path or launches
	 * BlameOpen.ofPath with the zero-based line. Text that can't be converted to a Path does
	 * nothing.
	 */
	public void openLocatedLog(@NotNull String spec, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options) {
		ApplicationThread.assertUiThread();

		Pair2<String, Integer> parsed = parseLineSpec(spec);
		Path path = IoUtil.toPath(parsed.getFirst());
		if (path != null) {
			if (focusBlame(other -> Objects.equals(Labelled.pathOf(other), path)))
				return;
			launcher.launch(BlameOpen.ofPath(path, parsed.getSecond(), null, context, options));
		}
	}

	/**
	 * The same flow as openLocatedLog, but it matches FileDetailView and launches FileDetailOpen.
	 */
	public void parseLineSpecOpen(@NotNull String spec, @NotNull ViewLauncher launcher, @NotNull LaunchOptions options) {
		ApplicationThread.assertUiThread();
		Pair2<String, Integer> parsed = parseLineSpec(spec);
		Path path = IoUtil.toPath(parsed.getFirst());
		if (path != null) {
			if (focusLog(other -> Objects.equals(Labelled.pathOf(other), path)))
				return;
			launcher.launch(new FileDetailOpen(path, parsed.getSecond(), null, context, options));
		}
	}

	/**
	 * Does nothing if either the view or its UI context is null. On the UI thread it opens the
	 * view when asked, moves to the line only for LineNavigable views, and then runs the same
	 * three startup checks as restoreWindows.
	 */
	private void showView(@Nullable AppView view, @Nullable UiContext uiContext, @Nullable Integer line, boolean open) {
		if (view == null || uiContext == null)
			return;
		ApplicationThread.runOnUi(() -> {
			if (open) {
				view.open();
			}
			if (view instanceof LineNavigable && line != null) {
				((LineNavigable) view).goToLine(line);
			}
			checkGitConfigured(uiContext);
			warnPlainTextPasswords(uiContext);
			notifyWindowOpened(uiContext);
		});
	}

	/**
	 * A repository is reported only if it is a Git repository, has a regular file at .git/config
	 * and has a regular .git/index.lock. Where .git is itself a file, .git/config is not a regular
	 * file, so that repository is skipped.
	 */
	private void checkIndexLocks() {
		MessageQueue messageQueue = context.getMessageQueue();
		for (Repository2 repository : session.getRepoLister().getAll()) {
			if (!repository.isGitRepository()) continue;
			Path dir = repository.getPath();
			Path lock = dir.resolve(".git/index.lock");
			if (!Files.isRegularFile(dir.resolve(".git/config"))) continue;
			if (!Files.isRegularFile(lock)) continue;
			new IndexLockNotification(this, "index.lock", IoUtil.toPathString(dir), "Repository '" + dir + "' has a locked index.", MessageSeverity.WARNING, null, true, messageQueue, lock).show();
		}
	}

	/**
	 * The window passed in is a reuse candidate only when a new window isn't forced and it isn't
	 * busy. Example: Git repositories A, already shown in window W2, and B, with reuse window W1.
	 * A is recorded under W2 and skipped; B goes into W1. Two windows are then involved, so
	 * neither is brought forward.
	 */
	private void distributeRepositories(Set repositories, @Nullable AppFrame window, @Nullable WindowMode mode, boolean forceNewWindow, boolean ignoreOpenWindows, boolean activate, boolean showInView) {
		Assertions.check(mode == null || window == null || window.getOptions() == mode);
		Set<Repository2> gitReposToAdd = new HashSet<>();
		Set<Repository2> hgReposToAdd = new HashSet<>();
		Set<AppFrame> openedWindows = new HashSet<>();
		AppFrame reuse = !forceNewWindow && window != null && !window.isBusy() ? window : null;
		l1:
		for (Repository2 repo : (Set<Repository2>) repositories) {
			List<AppFrame> windowsWithRepository = findWindowsContaining(repo, mode);
			if (!ignoreOpenWindows) {
				for (AppFrame other : windowsWithRepository) {
					// Only a window other than the reuse candidate makes the repository count as
					// already shown. A repository that is only in the reuse window is passed on to
					// it again.
					if (reuse == null || reuse != other) {
						openedWindows.add(other);
						continue l1;
					}
				}
			}

			if (repo.isGitRepository()) {
				gitReposToAdd.add(repo);
			} else {
				hgReposToAdd.add(repo);
			}
		}

		if (reuse != null) {
			// The reuse window takes only repositories of its own kind. Clearing the set keeps
			// them from also being given to a new window below; the other kind continues.
			Set<Repository2> reposToAdd = reuse.isGitWindow() ? gitReposToAdd : hgReposToAdd;
			if (reposToAdd.size() > 0) {
				reuse.addRepositories(reposToAdd, activate, showInView);
				reposToAdd.clear();
				openedWindows.add(reuse);
			}
		}

		// With forceNewWindow the caller's window is excluded, so the repositories go to another
		// empty window or a new one.
		AppFrame excluded = forceNewWindow ? window : null;
		if (gitReposToAdd.size() > 0) {
			AppFrame gitWindow = findWindowFor(true, excluded, mode);
			gitWindow.addRepositories(gitReposToAdd, activate, showInView);
			openedWindows.add(gitWindow);
		}
		if (hgReposToAdd.size() > 0) {
			// Non-Git windows never get a mode and never get showInView.
			AppFrame hgWindow = findWindowFor(false, excluded, null);
			hgWindow.addRepositories(hgReposToAdd, activate, false);
			openedWindows.add(hgWindow);
		}

		// A window is shown and given the output controller only when exactly one window was
		// involved.
		if (openedWindows.size() == 1) {
			AppFrame openedWindow = openedWindows.iterator().next();
			openedWindow.show();
			context.getOutputController().show(openedWindow.getUiContext());
		}
	}

	@NotNull
	private AppFrame findWindowFor(boolean gitWindow, @Nullable AppFrame excluded, @Nullable WindowMode mode) {
		Assertions.check(gitWindow || mode == null);
		for (AppFrame window : getOpenWindows()) {
			if (window == excluded) continue;
			WindowMode options = window.getOptions();
			if (options == null) continue;
			if (mode != null && options != mode) continue;
			if (window.getRepositories().size() > 0) continue;
			if (window.isBusy()) continue;
			if (window.getShell().getShells().length > 0) continue;
			if (gitWindow != window.isGitWindow()) continue;
			return window;
		}
		return createWindow(gitWindow, mode);
	}

	private Pair2<Repository2, String> parseOpenTarget(@Nullable String target) {
		Repository2 repo = null;
		String openViewSpec = null;
		if (target != null) {
			if (target.startsWith("git://")) {
				openViewSpec = target;
			} else if (target.startsWith("norterex://")) {
				// The search starts after the prefix, so pos is -1 when no action is followed by a
				// slash, and then nothing is extracted.
				int pos = target.indexOf('/', "norterex://".length());
				if (pos > 0) {
					String action = target.substring("norterex://".length(), pos);
					String data = target.substring(pos + 1);
					if ("cloneRepo".equals(action)) {
						openViewSpec = data;
					}
				}
			} else if (target.startsWith("sourcetree://")) {
				try {
					URI uri = new URI(target);
					String query = uri.getQuery();
					if ("cloneRepo".equals(uri.getAuthority()) && query != null) {
						// Only the cloneRepo authority is accepted. When cloneUrl appears more
						// than once, the last occurrence wins.
						for (String pair : PathUtils.split(query, "&", false)) {
							if (pair.startsWith("cloneUrl=")) {
								openViewSpec = pair.substring("cloneUrl=".length());
							}
						}
					}
				} catch (URISyntaxException e) {
					LOG.warn("Failed to parse sourcetree URL " + target, e);
				}
			} else if (target.startsWith("github-mac://")) {
				openViewSpec = extractUrlParam(target, "github-mac://");
			} else if (target.startsWith("github-windows://")) {
				openViewSpec = extractUrlParam(target, "github-windows://");
			} else {
				// Anything else is taken as a file path; the resolver may still return null for a
				// path outside any repository.
				Path path = IoUtil.toPath(target);
				if (path != null) {
					repo = context.getPathResolver().resolve(path, context, null);
				}
			}
		}
		return new Pair2<>(repo, openViewSpec);
	}

	@Nullable
	private String extractUrlParam(String url, String prefix) {
		String openViewSpec;
		int pos;
		pos = url.indexOf('/', prefix.length());
		if (pos > 0) {
			String action = url.substring(prefix.length(), pos);
			String data = url.substring(pos + 1);
			if ("openRepo".equals(action)) {
				openViewSpec = data;
			} else {
				openViewSpec = null;
			}
		} else {
			openViewSpec = null;
		}
		return openViewSpec;
	}

	@NotNull
	private AppFrame findReusableWindow(@Nullable Repository2 repository, boolean gitWindow, boolean requireEmpty) {
		AppFrame window = findWindowToReuse(repository, null, requireEmpty);
		if (window == null) {
			boolean preferGitWindow = repository != null ? repository.isGitRepository() : gitWindow;
			window = createWindow(preferGitWindow, null);
		}
		return window;
	}

	/**
	 * A repository is routed without forcing a new window. Without one, the window is required: a
	 * spec goes to the details controller, and otherwise the previous repositories are restored.
	 */
	private void openTarget(@Nullable Repository2 repository, @Nullable String openViewSpec, @Nullable AppFrame window) {
		ApplicationThread.assertUiThread();

		if (repository != null) {
			openRepository(repository, window, false, true);
		} else {
			if (window == null) {
				throw new ConsistencyException();
			}
			if (openViewSpec != null) {
				context.getDetailsController().show(openViewSpec, window, null, window.getUiContext());
			} else {
				restoreRepositoryViews(window);
			}
		}
	}

	/**
	 * Focuses the first matching BlameView in host view order and reports whether one was found.
	 */
	private boolean focusBlame(Predicate<Labelled> filter) {
		for (AppView view : context.getWindowHost().getContent().getViews()) {
			if (view instanceof BlameView) {
				BlameView blame = (BlameView) view;
				if (filter.test(blame.getFile())) {
					blame.setAutoClose(false);
					blame.show();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The same as focusBlame, for FileDetailView.
	 */
	private boolean focusLog(Predicate<Labelled> filter) {
		for (AppView view : context.getWindowHost().getContent().getViews()) {
			if (view instanceof FileDetailView) {
				FileDetailView explore = (FileDetailView) view;
				if (filter.test(explore.getFile())) {
					explore.setAutoClose(false);
					explore.show();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true once configured. With no executable configured, the first call opens the
	 * dialog, returns false and clears the flag, so every later call returns true.
	 */
	private boolean checkGitConfigured(UiContext uiContext) {

		if (!noGitConfigured) {
			return true;
		}

		noGitConfigured = false;
		new ConfirmDialog(CacheCleaner.QUESTION, "sgMainFrameNoDvcsConfigured", "No Git Configured",
				"The Git executable hasn't been configured in the preferences.", "Only a very limited functionality is available without having the command line Git executable configured.", "Open Preferences",
				"Not Now",
				true, uiContext)
				.open(new NoGitConfiguredHandler(this, uiContext));
		return false;
	}

	private void warnPlainTextPasswords(UiContext uiContext) {

		// Skips only when the flag is explicitly FALSE; null or TRUE go on to the check.
		if (Boolean.FALSE.equals(session.getContext().getPasswordStored())) {
			return;
		}

		try {
			if (!session.getPasswordStore().isStoredInPlainText()) {
				// Storage that is not plain text is recorded as FALSE, so later calls skip the
				// store access.
				session.getContext().setPasswordStored(false);
				return;
			}
			MessageDialogs.showMessage("sgMainFramePasswordStoredInPlainText", "Password Store", "Your saved passwords are stored in plain text.", "Please consider to protect the passwords which " + ProductInfo.getName()
					+ " stores by a master password.\n" + "\n"
					+ "Go to " + "Preferences - Authentication" + " to configure the master password there.", false, uiContext);

			session.getContext().setPasswordStored(false);
		} catch (IOException | GeneralSecurityException ex) {
			LOG.error(ex.getMessage(), ex);
			// The flag is left unchanged on error, so the message can appear again on the next
			// call.
			MessageDialogs.showMessage("sgMainFramePasswordStoreInaccessible", "Password Store", "Password store could not be accessed. Check Preferences - Authentication and (re)set your master password.", null, false, uiContext);
		}
	}

	private void notifyWindowOpened(UiContext uiContext) {
		context.getDebugLogController().log(LOG, uiContext);
	}

	/**
	 * Returns the kind of the first open repository that isn't broken, and true when there is
	 * none.
	 */
	private boolean shouldOpenLocal() {
		for (Repository2 repo : session.getRepoLister().getOpenRepositories()) {
			if (!repo.isBroken()) {
				return repo.isGitRepository();
			}
		}
		return true;
	}

	@NotNull
	private AppFrame createWindow(boolean gitWindow, @Nullable WindowMode mode) {
		ApplicationThread.assertUiThread();
		AppFrame explore;
		if (mode == WindowMode.log || gitWindow) {
			if (mode == null) {
				mode = session.getContext().getRepoPolicy().prefersLogView() ? WindowMode.log : WindowMode.main;
			}
			if (mode == WindowMode.main) {
				explore = new MainFrame(context, true);
			} else if (mode == WindowMode.log) {
				explore = new LogView(context.getRepositoryProvider());
			} else {
				throw new ConsistencyException();
			}
		} else {
			explore = new MainFrame(context, false);
		}
		explore.open();
		context.getWindowHost().getContent().add(explore);
		showDemoReminder();
		return explore;
	}

	/**
	 * Previous repositories are reopened into the window when the policy allows and there is at
	 * least one. Otherwise, if the policy asks for it, a selection step is scheduled inside that
	 * window.
	 */
	private void restoreRepositoryViews(@NotNull AppFrame window) {
		RepoLister lister = session.getRepoLister();
		StartupPolicy policy = session.getContext().getRepoPolicy();
		if (policy.isReopenRepositories()) {
			Set<Repository2> prevRepositories = lister.getPreviousRepositories();
			if (prevRepositories.size() >= 1) {
				openRepositories(prevRepositories, window, null, false, false);
				return;
			}
		}
		if (!policy.isShowSelection())
			return;
		ApplicationThread.invokeLaterIn(new RepositorySelectionRunnable(this, lister, window, policy), window);
	}

	@Nullable
	private AppFrame findWindowToReuse(@Nullable Repository2 repository, @Nullable AppFrame preferred, boolean requireEmpty) {
		if (repository != null) {
			List<AppFrame> windows = findWindowsContaining(repository, null);
			if (windows.size() >= 1) {
				AppFrame window = windows.get(0);
				return window;
			}
		}

		if (preferred != null && isReusable(preferred, requireEmpty)) {
			return preferred;
		}

		for (AppFrame window : getOpenWindows()) {
			if (!isReusable(window, requireEmpty)) continue;
			if (window.getShell().getShells().length > 0)
				continue;

			return window;
		}

		return null;
	}

	/**
	 * requireEmpty compares the repository count; otherwise only the window kind is checked.
	 */
	private boolean isReusable(AppFrame window, boolean requireEmpty) {
		if (requireEmpty) {
			return window.getRepositories().isEmpty();
		} else {
			return window.getKind() == WindowKind.NONE;
		}
	}

	/**
	 * Shown only for an evaluation tier with an active license. It is marked as shown before the
	 * notification is built, whose id includes the end date.
	 */
	private void showDemoReminder() {
		final LicenseState state = context.getLicenseState();
		if (!state.getTierInfo().isEvaluation()) {
			return;
		}

		final LicenseTier currentLicense = context.getSession().getContext().getLicenseTier();
		if (!currentLicense.isActive()) {
			return;
		}

		currentLicense.markReminderShown();
		new DemoReminderNotification(this, "demo-reminder-" + currentLicense.getEndDate(), null,
				"You can freely evaluate " + ProductInfo.getName() + " until " + SettingsMigrator.DATE_FORMAT.format(currentLicense.getEndDate()) + ".", MessageSeverity.INFO, null, true,
				context.getMessageQueue(), currentLicense).show();
	}

	@NotNull
	private List<AppFrame> findWindowsContaining(@NotNull Repository2 repository, @Nullable WindowMode mode) {
		List<AppFrame> result = new ArrayList<>();
		for (AppFrame window : getOpenWindows()) {
			if (repository.isGitRepository() != window.isGitWindow()) {
				continue;
			}

			WindowMode options = window.getOptions();
			if (window.getRepositories().contains(repository) && options != null) {
				if (mode == null || mode == options) {
					result.add(window);
				}
			}
		}
		return result;
	}


	/**
	 * Collected into a HashSet, so iteration order is not defined for any caller that takes the
	 * first match.
	 */
	private Collection<AppFrame> getOpenWindows() {
		Set<AppFrame> openWindows = new HashSet<>();
		for (AppView v : context.getWindowHost().getContent().getViews()) {
			if (!(v instanceof AppFrame)) continue;
			openWindows.add((AppFrame) v);
		}
		return openWindows;
	}

	@NotNull
	private Pair2<String, Integer> parseLineSpec(@NotNull String spec) {
		Integer lineNumber = null;
		int lineSep = spec.lastIndexOf(':');
		if (lineSep > 0 && lineSep < spec.length() - 1) {
			String lineSpec = spec.substring(lineSep + 1);
			try {
				lineNumber = Integer.parseInt(lineSpec) - 1;
				spec = spec.substring(0, lineSep);
			} catch (NumberFormatException ignored) {
			}
		}
		return new Pair2<>(spec, lineNumber);
	}
}
