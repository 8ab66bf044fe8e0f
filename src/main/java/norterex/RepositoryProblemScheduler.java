/*
 * Owns the per-repository problem notifications and the tasks that find them. scheduleRootTasks
 * starts a RootScanTask for each valid root and watches its path. Findings come back through a
 * ProblemListener from createListener, whose callbacks call reportProblem or
 * reportSlowRenameDetection. These build a RepositoryModelProblem, record it in problemRegistry
 * and activeProblems under the repository path, and show it; unscheduleRootTasks and unscheduleAll
 * dismiss the recorded problems and clear the records. Static helpers write subject text for
 * messages, check hosting-provider and Git-Flow setups, and rewrite core.worktree and the .git
 * file to relative paths.
 */
package norterex;

import java.util.function.Supplier;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.miratra.common.io.PathUtil;
import com.miratra.norterex.SubmoduleHelper;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

public final class RepositoryProblemScheduler {
  private static final Logger2 LOG = LogFactory.getLogger("norterex.project.ui");
  /**
   * Provider ids already warned about. It is static, so each provider is warned about once per
   * process across all schedulers and repositories.
   */
  private static final Set warnedProviders = new HashSet();
  /**
   * Read once at class load; when true, checkHostingProviders does nothing.
   */
  private static final boolean skipHostingCheck = Defaults.getBoolean("hostingProvider.skipCheckForConfigurations", false);
  final TaskQueue taskQueue;
  final GitService settings;
  final EnvironmentSource clientEnvironment;
  private final FileOps gitExecutable;
  /**
   * Every problem recorded for each repository path; both unschedule methods dismiss each of them.
   */
  final PathCache problemRegistry;
  /**
   * The newest problem per repository path, since put replaces the earlier one;
   * reportHealthyRepository removes and dismisses it.
   */
  final Map activeProblems;
  /**
   * Paths in this set get no new model problem from addRepositoryProblem; both unschedule methods
   * clear them from it.
   */
  final Set scheduledPaths;
  final ProblemContext repositoryContext;
  final NotificationSink notificationSink;
  private final SubmoduleHelper adminPaths;
  final HostingProviders hostingProviders;
  final SetupCheck remoteRegistry;
  @NotNull
  final BranchModel branchModel;
  final UiContext problemOptions;
  private final LinkMonitor linkMonitor;
  final CommunityLicenseChecker refreshHandler;

  public RepositoryProblemScheduler(GitEngine gitEngine, GitService settings, EnvironmentSource clientEnvironment, FileOps gitExecutable, @NotNull ProblemContext repositoryContext, @NotNull NotificationSink notificationSink, @NotNull Supplier<CommandContext> contextSupplier, @NotNull SubmoduleHelper adminPaths, @NotNull HostingProviders hostingProviders, @NotNull SetupCheck remoteRegistry, @NotNull LicenseSource licenseSource, @NotNull LicenseManager licenseManager, @NotNull BranchModel branchModel, @NotNull ConfigStore configStore, @NotNull UpdateSettings updateSettings, @NotNull Options options, @NotNull UiContext problemOptions) {
    if (repositoryContext == null) {
      throwNullArgument(0);
    }

    if (notificationSink == null) {
      throwNullArgument(1);
    }

    if (contextSupplier == null) {
      throwNullArgument(2);
    }

    if (adminPaths == null) {
      throwNullArgument(3);
    }

    if (hostingProviders == null) {
      throwNullArgument(4);
    }

    if (remoteRegistry == null) {
      throwNullArgument(5);
    }

    if (licenseSource == null) {
      throwNullArgument(6);
    }

    if (licenseManager == null) {
      throwNullArgument(7);
    }

    if (branchModel == null) {
      throwNullArgument(8);
    }

    if (configStore == null) {
      throwNullArgument(9);
    }

    if (updateSettings == null) {
      throwNullArgument(10);
    }

    if (options == null) {
      throwNullArgument(11);
    }

    if (problemOptions == null) {
      throwNullArgument(12);
    }

    this.problemRegistry = PathCache.create();
    this.activeProblems = new HashMap();
    this.scheduledPaths = new HashSet();
    this.taskQueue = gitEngine.getTaskQueue();
    this.settings = settings;
    this.clientEnvironment = clientEnvironment;
    this.gitExecutable = gitExecutable;
    this.repositoryContext = repositoryContext;
    this.notificationSink = notificationSink;
    this.adminPaths = adminPaths;
    this.hostingProviders = hostingProviders;
    this.remoteRegistry = remoteRegistry;
    this.branchModel = branchModel;
    this.problemOptions = problemOptions;
    this.linkMonitor = new LinkMonitor(contextSupplier, repositoryContext);
    // The license checker gets the tier read now; ProblemListener.reportCheckCompleted later asks
    // it to check each root.
    this.refreshHandler = new CommunityLicenseChecker(licenseSource, licenseManager.getTier(), configStore, updateSettings, options);
  }

  @NotNull
  public RefreshProblemListener createListener() {
    return new ProblemListener(this);
  }

  /**
   * Run for every repository a window opens: schedules the tasks of its root.
   */
  @NotNull
  public Consumer<OpenRepository> getHooks() {
    return repository -> this.scheduleRootTasks(repository.getNodeCache().getRepository().getRoot(), RepoPath.ROOT);
  }

  public void scheduleRootTasks(RepoRoot root, RepoPath repoPath) {
    // Roots that are not VALID get neither scan tasks nor link watching.
    if (root.getKind() != RepoValidity.VALID) {
      return;
    }
    LOG.info("Scheduling root-related tasks for " + root.getPath() + ".");
    Path path = root.getPath();
    // A new RootScanTask is built on each call, so scheduling the same root twice creates a second
    // task.
    RootScanTask rootScanTask = new RootScanTask(this, path);
    RootTaskScheduler.schedule(root, repoPath, this.taskQueue, this.gitExecutable, rootScanTask, this.notificationSink, this.settings, this.adminPaths);
    this.linkMonitor.watch(path);
  }

  public void unscheduleRootTasks(Path path) {
    LOG.info("Unscheduling root-related tasks for " + path + ".");
    // The lock is the same monitor addRepositoryProblem uses for its record updates, so dismissing
    // and clearing happen as one step against it.
    synchronized (this) {
      // Problems are dismissed before removeAll, so every recorded problem for this path is hidden
      // before its record is dropped.
      Iterator problemIterator = this.problemRegistry.get(path).iterator();

      while (problemIterator.hasNext()) {
        RepositoryProblem problem = (RepositoryProblem) problemIterator.next();
        problem.dismiss(false);
      }

      this.problemRegistry.removeAll(path);
      this.activeProblems.remove(path);
      this.scheduledPaths.remove(path);
    }
  }

  public void unscheduleAll() {
    synchronized (this) {
      // Iterates over a copy of the keys, so removing entries inside the loop cannot disturb the
      // iteration.
      Iterator pathIterator = (new HashSet(this.problemRegistry.keySet())).iterator();

      while (pathIterator.hasNext()) {
        Path current = (Path) pathIterator.next();
        Iterator problemIterator = this.problemRegistry.get(current).iterator();

        while (problemIterator.hasNext()) {
          RepositoryProblem problem = (RepositoryProblem) problemIterator.next();
          problem.dismiss(false);
        }

        this.problemRegistry.removeAll(current);
      }

      // Each path has already been removed from problemRegistry in the loop; the other two records
      // are cleared as a whole.
      this.activeProblems.clear();
      this.scheduledPaths.clear();
    }
  }

  /**
   * The title names only the location: the root gets a fixed sentence and a submodule's title
   * includes its location from describeLocation. The specific explanation is carried by info.
   */
  void reportProblem(Path path, RepoPath repoPath, MessageSeverity severity, boolean dismissible, InfoNote info) {
    String remoteUrl;
    if (repoPath.isRoot()) {
      remoteUrl = "The repository has an error-prone admin area configuration.";
    } else {
      remoteUrl = "The submodule at '" + describeLocation(repoPath) + "' has an error-prone admin area configuration.";
    }

    this.addRepositoryProblem(path, severity, dismissible, remoteUrl, info);
  }

  void reportSlowRenameDetection(Path path, RepoPath repoPath, MessageSeverity severity, boolean dismissible, String s) {
    String key = "Slow Rename Detection";
    // All rename warnings share this title and carry their own text in the
    // SlowRenameDetectionProblem.
    this.addRepositoryProblem(path, severity, dismissible, "Slow Rename Detection", new SlowRenameDetectionProblem(this, repoPath, s));
  }

  private void addRepositoryProblem(Path path, MessageSeverity severity, boolean dismissible, String s, InfoNote infoNote) {
    // The id is built from this fixed prefix and the path alone.
    String id = "repository-model-problem-" + PathUtils2.toIdSuffix(path, false);
    // Returns before any record is made or anything is shown when the path is in scheduledPaths.
    if (this.scheduledPaths.contains(path)) {
      return;
    }

    RepositoryProblem problem = new RepositoryModelProblem(this, id, null, s, severity, this.notificationSink, true, this.repositoryContext, infoNote, dismissible, path);
    // The problem goes into both records under the lock. activeProblems keeps only this newest one
    // per path, while problemRegistry, whose get returns an iterable, can hold several.
    synchronized (this) {
      this.problemRegistry.put(path, problem);
      this.activeProblems.put(path, problem);
    }

    // Shown after the lock is released.
    problem.show();
  }

  final void postProblemTask(String key, Path dialogPath, RepositoryProblem problem) {
    // SlowRefsReadingProblem passes its settings key here when the user asks not to be warned
    // again; the work is queued as a PostProblemTask.
    this.taskQueue.submit(new PostProblemTask(this, dialogPath, key, problem));
  }

  /**
   * Writes the sentence start that precedes a problem's own text. With useFor it writes "For the
   * repository " or "For the submodule at <location> "; otherwise it writes "The repository " or
   * "The submodule at <location> ". The location is bold and the text always ends in a space.
   */
  static void describeSubject(@NotNull MessageSink messageSink, @NotNull RepoPath repoPath, boolean useFor) {
    if (messageSink == null) {
      throwNullArgument(13);
    }

    if (repoPath == null) {
      throwNullArgument(14);
    }

    if (useFor) {
      if (repoPath.isRoot()) {
        messageSink.append("For the repository");
      } else {
        messageSink.append("For the submodule");
      }
    } else if (repoPath.isRoot()) {
      messageSink.append("The repository");
    } else {
      messageSink.append("The submodule");
    }

    if (!repoPath.isRoot()) {
      messageSink.append(" at ");
      messageSink.setBold(true);
      messageSink.append(describeLocation(repoPath));
      messageSink.setBold(false);
    }

    messageSink.append(" ");
  }

  // Uses non-breaking spaces so the location is not wrapped.
  private static String describeLocation(RepoPath repoPath) {
    return PathUtils2.locationName(repoPath).replace(' ', '\u00a0');
  }

  static void checkHostingProviders(@NotNull RepoRoot root, @NotNull ProblemContext problemContext, @NotNull NotificationSink notificationSink, @NotNull HostingProviders hostingProviders, @NotNull SetupCheck setupCheck, @NotNull UiContext uiContext) {
    if (root == null) {
      throwNullArgument(15);
    }

    if (problemContext == null) {
      throwNullArgument(16);
    }

    if (notificationSink == null) {
      throwNullArgument(17);
    }

    if (hostingProviders == null) {
      throwNullArgument(18);
    }

    if (setupCheck == null) {
      throwNullArgument(19);
    }

    if (uiContext == null) {
      throwNullArgument(20);
    }

    if (!skipHostingCheck) {
      // Names of the hosting entries already configured.
      Set set = new HashSet();
      Iterator entryIterator = hostingProviders.getEntries().iterator();

      String s;
      while (entryIterator.hasNext()) {
        ConfigEntry entry = (ConfigEntry) entryIterator.next();
        s = entry.getName();
        set.add(s);
      }

      // Candidates are providers that are neither configured nor already warned about.
      Set set2 = new HashSet();
      Iterator iterator = HostingProviders.getAll().iterator();

      HostingProvider hostingProvider;
      while (iterator.hasNext()) {
        hostingProvider = (HostingProvider) iterator.next();
        s = hostingProvider.getId();
        if (!set.contains(s) && !warnedProviders.contains(s)) {
          set2.add(hostingProvider);
        }
      }

      // Each remote URL of the repository is tested against the remaining candidates.
      iterator = root.getRepository().getRemotes().iterator();

      while (iterator.hasNext()) {
        RefSettings refSettings = (RefSettings) iterator.next();
        Iterator providerIterator = set2.iterator();

        while (providerIterator.hasNext()) {
          hostingProvider = (HostingProvider) providerIterator.next();
          s = hostingProvider.getId();
          if (hostingProvider.matches(refSettings.getUrl())) {
            warnedProviders.add(s);
            // Removing the matched provider means a second remote for the same provider creates no
            // second notice.
            providerIterator.remove();
            // The id contains the provider id, so each provider has its own notification id.
            String id = "hosting-provider-could-be-configured-" + hostingProvider.getId();
            (new HostingProviderProblem(id, null, "" + hostingProvider.getDisplayName(false) + "-integration is not yet configured.", MessageSeverity.INFO, notificationSink, true, problemContext, hostingProvider, setupCheck, uiContext)).show();
          }
        }
      }

    }
  }

  static void checkGitFlow(@NotNull RepoRoot root, @NotNull ProblemContext problemContext, @NotNull NotificationSink notificationSink, @NotNull BranchModel branchModel) {
    if (root == null) {
      throwNullArgument(21);
    }

    if (problemContext == null) {
      throwNullArgument(22);
    }

    if (notificationSink == null) {
      throwNullArgument(23);
    }

    if (branchModel == null) {
      throwNullArgument(24);
    }

    // Nothing is shown unless the branch model is active and the root has non-null, complete
    // Git-Flow options.
    if (branchModel.isActive()) {
      GitFlowConfig options = root.getOptions();
      if (options != null && !options.isIncomplete()) {
        String id = "git-flow-avh-1.12";
        (new GitFlowAvhProblem("git-flow-avh-1.12", null, "Git-Flow switched to AVH edition", MessageSeverity.INFO, notificationSink, true, problemContext)).show();
      }
    }
  }

  /**
   * Rewrites core.worktree in the stored config as a path relative to the admin directory and
   * saves it. A missing value, a value starting with "../", or a worktree that cannot be
   * relativized ends with an IOException. Because every throwable passes through rethrow, callers
   * receive that IOException undeclared.
   */
  static void makeWorktreeRelative(Path repoPath, EnvironmentSource clientEnvironment) {
    try {
      Path adminPath = RepoConfig.requireAdminDir(repoPath);
      StoredConfig storedConfig = RepoConfig.getRepositoryConfig(repoPath, clientEnvironment.createClientEnvironmentGlobals().getGitExecutable().getFileSystem());
      String coreWorktree = storedConfig.getString("core", (String) null, "worktree");
      if (coreWorktree == null) {
        throw new IOException("core.worktree not set.");
      }

      // Only the "../" prefix is tested; any other value is resolved against the admin directory.
      if (coreWorktree.startsWith("../")) {
        throw new IOException("core.worktree is already relative.");
      }

      // Resolving against the admin directory first means the relative value is computed between
      // the admin directory and the real work tree.
      Path workTree = RepoConfig.resolvePath(adminPath, coreWorktree);
      String relative = PathUtil.relativize(adminPath, workTree);
      if (relative == null) {
        throw new IOException("Can't create relative path from '" + workTree + "' to '" + repoPath + "'");
      }

      storedConfig.setString("core", (String) null, "worktree", relative);
      // Nothing is written back unless every earlier step succeeded.
      storedConfig.save();
    } catch (Throwable error) {
      throw rethrow(error);
    }
  }

  // Points the .git file of the working tree to the admin directory by a relative path.
  private static void writeGitFileLink(Path repoPath) throws IOException {
    Path adminPath = RepoConfig.requireAdminDir(repoPath);
    Path gitFile = RepoPath.resolveChild(repoPath, RepoConfig.DOT_GIT);
    // A .git directory is refused; only a .git file can hold the link.
    if (!Files.isRegularFile(gitFile)) {
      throw new IOException("'" + gitFile + "' is not file.");
    } else {
      String relative = PathUtil.relativize(repoPath, adminPath);
      if (relative == null) {
        throw new IOException("Can't create relative path from '" + repoPath + "' to '" + adminPath + "'");
      } else {
        // The file gets exactly "gitdir: " plus the relative path, with no newline;
        // newOutputStream truncates, so the old content is replaced.
        String linkContent = "gitdir: " + relative;
        try (OutputStream output = Files.newOutputStream(gitFile)) {
          output.write(linkContent.getBytes(StandardCharsets.UTF_8));
        }
      }
    }
  }

  /**
   * Package-visible entry used by ConvertToRelativePathsTask; it adds nothing to writeGitFileLink.
   */
  static void rewriteGitFileLink(Path repoPath) throws IOException {
    writeGitFileLink(repoPath);
  }

  /**
   * The index counts checks across the class and maps each to its parameter position in its own
   * method. Constructor checks 0 to 12 become 4 to 16, since the four arguments before them are
   * unchecked. describeSubject's 13 and 14 become 0 and 1, checkHostingProviders' 15 to 20 become
   * 0 to 5, and checkGitFlow's 21 to 24 become 0 to 3. For example index 0, repositoryContext,
   * falls to the default and reports "4".
   */
  private static void throwNullArgument(int index) {
    Object[] args = new Object[1];
    switch (index) {
      case 1:
      case 20:
        args[0] = "5";
        break;
      case 2:
        args[0] = "6";
        break;
      case 3:
        args[0] = "7";
        break;
      case 4:
        args[0] = "8";
        break;
      case 5:
        args[0] = "9";
        break;
      case 6:
        args[0] = "10";
        break;
      case 7:
        args[0] = "11";
        break;
      case 8:
        args[0] = "12";
        break;
      case 9:
        args[0] = "13";
        break;
      case 10:
        args[0] = "14";
        break;
      case 11:
        args[0] = "15";
        break;
      case 12:
        args[0] = "16";
        break;
      case 13:
      case 15:
      case 21:
        args[0] = "0";
        break;
      case 14:
      case 16:
      case 22:
        args[0] = "1";
        break;
      case 17:
      case 23:
        args[0] = "2";
        break;
      case 18:
      case 24:
        args[0] = "3";
        break;
      default:
        args[0] = "4";
    }

    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
    throw (T) x;
  }
}
