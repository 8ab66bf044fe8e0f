/*
 * Runs a git executable as a child process and prepares everything around each run: the command
 * line, the environment variables, the JGit file-system view and the classification of failures.
 * The public execute overloads funnel into runCommand, which hands the work to ProcessRunner; the
 * environment callback passed to ProcessRunner fills variables through addEnvironment and
 * configureEnvironment. After a non-zero exit, runCommand scans the captured stderr to tell
 * authentication failures from other failures, and it reports the result to the
 * CommandEnvironment. A static single-entry cache shares the detected FS between instances built
 * for the same executable.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.PropDescBaseString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import com.miratra.io.CancellableStreamCopier;
import com.miratra.io.EmptyInputStream;
import com.miratra.io.IoUtil;
import com.miratra.io.NullOutputStream;
import com.miratra.io.ProcessCancelledException;
import com.miratra.io.ProcessException;
import com.miratra.io.ProcessRunner;
import com.miratra.io.StreamCopier;
import com.miratra.io.Streams;
import com.miratra.io.TeeOutputStream;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileOps extends GitExecutorBase implements GitContext{
  private static final Logger2 LOG = LogFactory.getLogger( "norterex.executable" );

  /**
   * Null when GitPathSource yields no path; when set, it replaces HOME for every spawned git
   * process and becomes the user home of each FS built by detectFileSystem.
   */
  public final static String homeOverride;
  static {
    String src = new GitPathSource().getPath();
    if (src != null && Platform.isWindows()) {
      //$USERPROFILE is MSys syntax (equivalent to %USERPROFILE% on Windows); expand it to the user's home directory.
      src = src.replace("$USERPROFILE", System.getProperty("user.home"));
    }
    homeOverride = src;
  }

  private static final PropDescBaseString languageProperty = new @QPropDescS(key = "executable.language", needsRestart = false, desc = "By default, NorteRex will invoke Git with environment variable `LANG=C` set. Use this system property to change the language passed to Git, for example: `en\\_EN.UTF-8`. To skip the `LANG` environment variable, set to `-`") LanguageProperty();
  private static final PropDescBase traceLoggingProperty = new @QPropDescB(key = "executable.traceLogging", def = false, needsRestart = false, desc = "Set to `true` to enable Git trace logging (GIT_TRACE=1)") TraceLoggingProperty();
  /**
   * Held while the stderr of a failed command is scanned, so scans from different instances run
   * one at a time.
   */
  private static final Object authLock = new Object();
  /**
   * All patterns are lowercase, because they are matched against stderr that has been lowercased
   * line by line in runCommand.
   */
  private static final Pattern authFailurePattern = compilePattern("fatal: authentication failed.*");
  private static final Pattern serverErrorPattern = compilePattern(".*the requested url returned error: 500.*");
  private static final Pattern unableToAccessPattern = compilePattern(
      "fatal: unable to access .* the requested url returned error.*");
  private static final Pattern repositoryNotFoundPattern = compilePattern(
      "remote: repository not found\\..*");
  private static final Pattern invalidCredentialsPattern = compilePattern(
      "fatal: remote error: invalid username or password.*");
  private static final Pattern badCredentialsPattern = compilePattern(
      ".* bad credentials.*");

  /**
   * Pairs the executable path (possibly null) with the FS built for it; only the most recent pair
   * is kept, so a different path replaces the entry.
   */
  private static volatile Pair2<Path,FS> cachedFileSystem = null;

  /**
   * Stored by reference; its entries are copied into each process environment before the regular
   * variables are added, so later puts can override them.
   */
  private final Map<String, String> extraEnvironment;
  private final CommandListener commandListener;
  private final CommandEnvironmentFactory environmentFactory;
  private final FS fileSystem;

  @Nullable
  public static String buildPath(@Nullable Path exec){
    if (exec == null){
      return null;
    }
    Path parent = exec.getParent();
    if (parent == null){
      return null;
    }
    StringBuilder result = new StringBuilder();
    result.append(IoUtil.toNativeString(parent));

    Path grandParent = parent.getParent();
    // The grandparent entries are inserted in front, so the MinGW and usr tool directories come
    // before the executable's own directory.
    if (grandParent != null && Platform.isWindows()){
      result.insert(0, IoUtil.toNativeString(grandParent.resolve("mingw32/bin")) + File.pathSeparator
                       + IoUtil.toNativeString(grandParent.resolve("mingw64/bin")) + File.pathSeparator
                       + IoUtil.toNativeString(grandParent.resolve("usr/bin")) + File.pathSeparator);
    }
    return result.toString();
  }

  /**
   * The provider returns the same instance each time it is called.
   */
  public static GitExecutorProvider wrap( final FileOps executor ) {
    return () -> executor;
  }

  /**
   * Repeated calls with an equal path return the cached FS without probing the disk again; a null
   * path is a valid cache key.
   */
  @NotNull
  public static FS detectFileSystem( @Nullable Path gitExecutable ) {
    Pair2<Path, FS> lastFileSystem = cachedFileSystem;
    if(lastFileSystem != null && Objects.equals(lastFileSystem.getFirst(), gitExecutable)) {
      FS result = lastFileSystem.getSecond();
      return result;
    }
    FS result;

    // A cygpath.exe next to the executable selects the Cygwin variant of JGit's FS.
    if (hasCygpath(gitExecutable)) {
      result = FS.detect(Boolean.valueOf(true));
    } else {
      result = FS.detect(Boolean.valueOf(false));
    }

    if (homeOverride != null) {
      result.setUserHome(new File(homeOverride));
    }

    // Each platform has its own way of locating the system gitconfig (see findSystemGitConfig);
    // when none is found, null is passed to FS.
    Path overrule = gitExecutable != null ? findSystemGitConfig(gitExecutable) : null;
    result.setGitSystemConfig(overrule != null ? overrule.toFile() : null);

    // The entry is written only after the FS is fully set up, so readers of the volatile field
    // never see a half-configured FS.
    cachedFileSystem = new Pair2<>(gitExecutable, result);

    return result;
  }

  /**
   * Modifies env in place. HOME is taken from homeOverride if set. Otherwise, on Windows only when
   * HOME is absent, HOMEDRIVE+HOMEPATH is used, or the default home if either part is missing. On
   * other platforms without an override, HOME is left as it is.
   */
  public static void configureEnvironment( @NotNull Path execPath, @NotNull Map<String, String> env ) {
    if (homeOverride != null) {
      env.put("HOME", homeOverride);
    } else if (Platform.isWindows() && env.get("HOME") == null) {
      String homeDrive = env.get("HOMEDRIVE");
      String homePath = env.get("HOMEPATH");
      if (homeDrive != null && homePath != null) {
        env.put("HOME", homeDrive + homePath);
      } else {
        env.put("HOME", Defaults.DEFAULT_HOME);
      }
    }

    // By default the step runs only when GIT_EXEC_PATH is not already set; the named setting can
    // force it on or off.
    if (Defaults.getBoolean("executable.setGitExecPath", env.get("GIT_EXEC_PATH") == null)) {
      String execPathString = IoUtil.toNativeString(execPath);
      // Only bundled layouts qualify, matched case-insensitively on the path suffix; for these,
      // libexec/git-core is resolved against the executable's own directory.
      if ((Platform.isMacOs() && execPathString.toLowerCase().endsWith(".app/contents/resources/git/bin/git")) || (Platform.isBundled() && execPathString.toLowerCase().endsWith("/git/bin/git"))) {
        Path libexecGitCore = IoUtil.resolvePath(Paths.get(execPathString, new String[0]).getParent(), "libexec/git-core");
        if (Files.isDirectory(libexecGitCore)) {
          env.put("GIT_EXEC_PATH", IoUtil.toNativeString(libexecGitCore));
          LOG.info("GIT_EXEC_PATH=" + IoUtil.toNativeString(libexecGitCore));
        } else {
          LOG.error("Not setting GIT_EXEC_PATH because \'" + IoUtil.toNativeString(libexecGitCore) + "' is no directory.");
        }
      }
    }

    // An existing GIT_TEMPLATE_DIR is never overwritten.
    String override = env.get("GIT_TEMPLATE_DIR");
    if (override != null) {
      LOG.info("don\'t changing GIT_TEMPLATE_DIR - already contains " + override);
    } else {
      Path gitBin = execPath.getParent();
      Path gitRoot = gitBin != null?gitBin.getParent():null;
      if (gitRoot != null) {
        // The template directory is derived only when the executable sits in a directory named
        // bin. For example, /opt/git/bin/git gives /opt/git/share/git-core/templates.
        if (IoUtil.fileNameOf(gitBin).equalsIgnoreCase("bin")) {
          Path templateDir = gitRoot.resolve("share/git-core/templates");
          // On Windows the plain share path is tried first, then mingw32, then mingw64; the last
          // candidate is used only if it is a directory.
          if (Platform.isWindows()) {
            if (!Files.isDirectory(templateDir)) {
              templateDir = gitRoot.resolve("mingw32/share/git-core/templates");
            }
            if (!Files.isDirectory(templateDir)) {
              templateDir = gitRoot.resolve("mingw64/share/git-core/templates");
            }
          }

          if (Files.isDirectory(templateDir)) {
            env.put("GIT_TEMPLATE_DIR", IoUtil.toNativeString(templateDir));
          } else {
            LOG.warn("don\'t set GIT_TEMPLATE_DIR - template dir \'" + templateDir + "\' does not exist");
          }
        } else {
          LOG.warn("don\'t set GIT_TEMPLATE_DIR - executable \'" + execPath + "\' not within bin/");
        }
      } else {
        LOG.warn("don\'t set GIT_TEMPLATE_DIR - executable \'" + execPath + "\' has no parent");
      }
    }
  }

  /**
   * Returns the text of the file named by commit.template, or null when the key is unset or blank,
   * or when the path is invalid or unreadable.
   */
  @Nullable
  public static String readCommitTemplate(@NotNull RepoConfig repo, @Nullable Path git) {
    String template = (String)PathUtils.trimToNull(((Config)repo.getConfig()).getString("commit", (String)null, "template"));
    if(template == null) {
      return null;
    } else {
      // "~/" is expanded with the HOME that git itself would see, so the environment is prepared
      // the same way as for a real git run; for example, HOME=/home/u turns ~/msg.txt into
      // /home/u/msg.txt.
      if(template.startsWith("~/")) {
        HashMap env = new HashMap(System.getenv());
        if(git != null) {
          configureEnvironment(git, env);
        }
        String tp = (String)env.get("HOME");
        if(tp == null) {
          tp = Defaults.DEFAULT_HOME;
        }
        template = tp + template.substring(1);
      }

      Path templateFile = IoUtil.toPath(template);
      if(templateFile == null) {
        LOG.warn("Invalid commit template file: " + template);
        return null;
      } else {
        // Relative template paths are resolved against the repository's work tree, not the
        // process's working directory.
        if(!templateFile.isAbsolute()) {
          try {
            templateFile = IoUtil.resolveChecked(repo.getWorkTreeDir(), template);
          } catch (IOException e) {
            LOG.warn("Commit message template \'" + template + "\' is no valid file name.");
            return null;
          }
        }

        // The file is read as UTF-8 first; if that throws an IOException, it is read a second time
        // with the charset choice left to Streams.readString.
        try {
          InputStream input = Files.newInputStream(templateFile);

          try {
            String content = Streams.readString(input, "UTF-8");
            return content;
          } finally {
            Streams.close(input);
          }
        } catch (IOException e) {
          try {
            InputStream input1 = Files.newInputStream(templateFile);

            String content;
            try {
              content = Streams.readString(input1);
            } finally {
              Streams.close(input1);
            }

            return content;
          } catch (FileNotFoundException notFound) {
            LOG.warn("Commit message template " + IoUtil.toNativeString(templateFile) + " does not exist.");
            return null;
          } catch (IOException e2) {
            LOG.warn("Could not read commit message template from " + IoUtil.toNativeString(templateFile), e);
            return null;
          }
        }
      }
    }
  }


  public FileOps( @Nullable Path gitPath, @NotNull Options options, @NotNull CommandEnvironmentFactory environmentFactory, @NotNull CommandListener commandListener ) {
    this( gitPath, Collections.emptyMap(), options, environmentFactory, commandListener );
  }

  /**
   * The FS is detected, or taken from the cache, here once; getFileSystem returns this same
   * instance afterwards.
   */
  public FileOps( @Nullable Path gitPath, @NotNull Map<String,String> extraEnvironment, @NotNull Options options, @NotNull CommandEnvironmentFactory environmentFactory, @NotNull CommandListener commandListener ) {
    super( gitPath, options );
    this.extraEnvironment = extraEnvironment;
    this.commandListener = commandListener;
    this.environmentFactory = environmentFactory;
    this.fileSystem = detectFileSystem( gitPath );
  }

  /**
   * Takes the first space-separated token of the lowercased --version output that starts with
   * digits or dots, keeps that leading run, and drops one trailing dot. For example, "git version
   * 2.39.5.windows.1" gives the prefix "2.39.5." and then "2.39.5". It returns null if the output
   * does not contain "git".
   */
  @Override
  @Nullable
  protected String parseVersion() {
    String version = this.readVersion().toLowerCase();
    if(!version.contains("git")) {
      return null;
    } else {
      List<String> parts = PathUtils.split(version, " ", false);
      String parsed = null;
      Iterator<String> partIterator = parts.iterator();

      while (true) {
          String part;
          StringBuilder sb;
          int i;
          while(true) {
            if(!partIterator.hasNext()) {
              return parsed;
            }

            part = partIterator.next();
            sb = new StringBuilder();
            i = 0;

            for(int l = part.length(); i < l; ++i) {
              char c = part.charAt(i);
              // The run stops at the first character that is neither a digit nor the period
              // character (46).
              if(c != 46 && !Character.isDigit(c)) {
                break;
              }

              sb.append(c);
            }

            // A token such as "git" yields an empty prefix and therefore null, which makes the
            // loop go on to the next token.
            parsed = PathUtils.trimToNull(sb.toString());
            if(parsed != null) {
              break;
            }
          }

          if(parsed.endsWith(".")) {
            parsed = parsed.substring(0, parsed.length() - 1);
          }

          return parsed;
      }
    }
  }

  /**
   * Serialized on this instance. The command line is built as the executable, then the -c config
   * pairs, then the subcommand, then args. Because of this order, the config pairs apply to the
   * whole git invocation rather than to the subcommand.
   */
  @Override
  public synchronized int execute( @NotNull String command, @NotNull Path workingDirectory, @Nullable OutputConsumer envConsumer, @NotNull OutputStream serverOut, @NotNull OutputStream serverErr, @NotNull InputStream serverIn, boolean inheritEnvironment, @Nullable String displayPassword, @Nullable CommitFilter commitFilter, @NotNull CommandObserver commandObserver, String... args ) {
    this.commandListener.executeCommand(this);
    Path exec = this.requireGitPath();
    CommandEnvironment environment = this.environmentFactory.create(workingDirectory, inheritEnvironment, displayPassword);
    List<String> params = new ArrayList();
    params.add(IoUtil.toNativeString(exec));
    // The config keys are sorted, so the same settings always give the same argument order.
    addConfigArguments(params, environment );
    params.add(command);
    params.addAll(Arrays.asList(args));
    StreamCopier copier = new CancellableStreamCopier(serverOut);

    // The callback first fills the regular git variables and then lets the caller's consumer see
    // or change the finished map.
    return this.runCommand(params, workingDirectory, copier, serverErr, serverIn, environment, (values) -> {
      this.addEnvironment(environment, values);
      if(envConsumer != null) {
        envConsumer.consume(values);
      }

    }, commitFilter, commandObserver);
  }

  public synchronized int execute( @NotNull String command, @NotNull Path workingDirectory, @NotNull OutputStream serverOut, @NotNull OutputStream serverErr, @NotNull InputStream serverIn, boolean inheritEnvironment, @Nullable String displayPassword, @Nullable CommitFilter commitFilter, @NotNull CommandObserver commandObserver, String... args ) {
    return this.execute(command, workingDirectory, null, serverOut, serverErr, serverIn, inheritEnvironment, displayPassword, commitFilter, commandObserver, args );
  }

  /**
   * Runs without inheriting the parent environment; see the overload below.
   */
  public synchronized int execute( @NotNull List<String> arguments, @NotNull Path workingDirectory, @NotNull StreamCopier serverOut, @NotNull OutputStream serverErr, @NotNull InputStream serverIn, @Nullable CommitFilter commitFilter, @NotNull CommandObserver commandObserver ) {
    return this.execute(arguments, workingDirectory, serverOut, serverErr, serverIn, false, commitFilter, commandObserver);
  }

  /**
   * The arguments list is used as the full command line (executable included), so no -c config
   * pairs are added. The PATH fragment from buildPath is merged into the variables after the
   * regular git variables are filled.
   */
  public synchronized int execute( @NotNull List<String> arguments, @NotNull Path workingDirectory, @NotNull StreamCopier serverOut, @NotNull OutputStream serverErr, @NotNull InputStream serverIn, boolean inheritEnvironment, @Nullable CommitFilter commitFilter, @NotNull CommandObserver commandObserver ) {
    CommandEnvironment environment = this.environmentFactory.create(workingDirectory, inheritEnvironment, null);
    final String buildPath = buildPath(this.getExecutable());
    return this.runCommand(arguments, workingDirectory, serverOut, serverErr, serverIn, environment, (values) -> {
      this.addEnvironment(environment, values);
      if(buildPath != null) {
        // The pair returned by Streams.parseEntry from the fragment and the current variables is
        // stored as a single key/value entry.
        Pair2 pathEntry = Streams.parseEntry(buildPath, values);
        values.put((String)pathEntry.getFirst(), (String)pathEntry.getSecond());
      }

    }, commitFilter, commandObserver);
  }

  @NotNull
  public FS getFileSystem() {
    FS result = this.fileSystem;
    return result;
  }

  /**
   * The check is recomputed from the current executable each time; it is not read from the cached
   * FS.
   */
  public boolean usesCygwin() {
    return hasCygpath(this.getExecutable());
  }

  /**
   * Logs the git version and then the three JGit config layers (installation, system, user). Each
   * layer is opened with the previous one as its base, and it is loaded only if its file exists. A
   * load error is logged and does not stop the method.
   */
  public void logConfiguration() {
    // readVersion spawns git, so this step takes the same monitor as the synchronized execute
    // methods.
    synchronized(this) {
      LOG.info( "Git version is \'" + this.readVersion() + "\' (" + this.getBuild() + ")." );
    }

    FileBasedConfig superConfig = SystemReader.getInstance().openJGitConfig(null, this.fileSystem);
    Path superConfigFile = this.configFile( superConfig );
    LOG.info( "  Super config: " + superConfigFile + " (" + (superConfigFile != null && Files.isRegularFile( superConfigFile )?"exists":"does not exist") + ")");

    try {
      if(superConfigFile != null && Files.isRegularFile( superConfigFile )) {
        superConfig.load();
      }
    } catch (IOException | ConfigInvalidException e) {
      LOG.warn( e.getMessage());
    }

    FileBasedConfig systemConfig = SystemReader.getInstance().openSystemConfig( superConfig, this.fileSystem );
    Path systemConfigFile = this.configFile( systemConfig );
    LOG.info( "  System config: " + systemConfigFile + " (" + (systemConfigFile != null && Files.isRegularFile( systemConfigFile )?"exists":"does not exist") + ")");

    try {
      if(systemConfigFile != null && Files.isRegularFile( systemConfigFile )) {
        systemConfig.load();
      }
    } catch (IOException | ConfigInvalidException e) {
      LOG.warn( e.getMessage());
    }

    FileBasedConfig userConfig = SystemReader.getInstance().openUserConfig( systemConfig, this.fileSystem );
    Path userConfigFile = this.configFile( userConfig );
    LOG.info( "  User config: " + userConfigFile + " (" + (userConfigFile != null && Files.isRegularFile( userConfigFile )?"exists":"does not exist") + ")");

    try {
      if(userConfigFile != null && Files.isRegularFile( userConfigFile )) {
        userConfig.load();
      }
    } catch (IOException | ConfigInvalidException e) {
      LOG.warn( e.getMessage());
    }

    // Logs every key of the user config, first the plain section keys and then the subsection
    // keys, as section.subsection.key=value.
    Iterator sectionIterator = userConfig.getSections().iterator();

    while(true) {
      while(sectionIterator.hasNext()) {
        String sectionName = (String)sectionIterator.next();
        Iterator nameIterator = userConfig.getNames(sectionName).iterator();

        while(nameIterator.hasNext()) {
          String keyName = (String)nameIterator.next();
          LOG.info( "    " + sectionName + "." + keyName + "=" + userConfig.getString(sectionName, (String)null, keyName));
        }

        nameIterator = userConfig.getSubsections(sectionName).iterator();

        while(nameIterator.hasNext()) {
          String subsectionName = (String)nameIterator.next();
          Iterator subKeyIterator = userConfig.getNames(sectionName, subsectionName).iterator();

          while(subKeyIterator.hasNext()) {
            String subKeyName = (String)subKeyIterator.next();
            LOG.info( "    " + sectionName + "." + subsectionName + "." + subKeyName + "=" + userConfig.getString(sectionName, subsectionName, subKeyName));
          }
        }
      }

      return;
    }
  }

  @Nullable
  private Path configFile( FileBasedConfig config ) {
    File file = config.getFile();
    return file != null?file.toPath():null;
  }

  /**
   * Runs the process and reports a ProcessFailure to the environment in every case, including
   * exceptions, through the finally block. The status is returned unchanged; only the reported
   * failure kind depends on stderr. Cancellation becomes CommandAbortedException, and other
   * process errors are wrapped.
   */
  @SneakyThrows
  private int runCommand( @NotNull List<String> arguments, @NotNull Path directory, @NotNull StreamCopier serverOut, @NotNull OutputStream serverErr, @NotNull InputStream serverIn, @NotNull CommandEnvironment environment, @NotNull OutputConsumer envConsumer, @Nullable CommitFilter commitFilter, @NotNull CommandObserver commandObserver ) {
    commandObserver.showExecutedCommand(directory, arguments);
    // The caller's filter is replaced with the one the environment derives from it, before it is
    // converted for ProcessRunner.
    if(commitFilter != null) {
      commitFilter = environment.filter(commitFilter);
    }

    // The extra variables go in first, so the regular variables put by envConsumer take precedence
    // on equal keys.
    OutputConsumer envConsumerCopy = (values) -> {
      values.putAll(this.extraEnvironment);
      envConsumer.consume(values);
    };
    // The lock file is checked before the run so that a lock left over from earlier can be told
    // apart from one this command leaves behind.
    Path indexLock = directory.resolve(".git/index.lock");
    boolean indexIsLocked = Files.isRegularFile(indexLock);
    ProcessFailure processFailure = ProcessFailure.failure_other;

    try {
      try {
        ByteArrayOutputStream errorCopy = new ByteArrayOutputStream();
        String message;
        if(indexIsLocked) {
          message = IoUtil.toNativeString(indexLock) + " already exists";
          LOG.warn( message );
          if(BuildFlags.isEnabled()) {
            serverErr.write( ("error: norterex: " + message + "\n").getBytes() );
            serverErr.flush();
          }
        }

        // stderr is teed into errorCopy, so the caller still receives it live while the text stays
        // available for classification.
        int status = ProcessRunner.run( arguments, envConsumerCopy, directory, serverOut, new CancellableStreamCopier( new TeeOutputStream( serverErr, errorCopy ) ), serverIn, false, environment, toProcessFilter( commitFilter ), this.getTimeout() );
        // A cancelled environment turns any exit status, even 0, into an abort.
        if(environment.isCancelled()) {
          throw new CommandAbortedException();
        }

        // Only a non-zero exit leads to the scan, and the method then returns without setting
        // success, so the reported failure is authentication or failure_other.
        if(status != 0) {
          message = new String(errorCopy.toByteArray(), StandardCharsets.UTF_8);
          String errorStrippedOfTrash = message.toLowerCase();
          synchronized(authLock) {
            int orderCount = 0;
            Iterator lineIterator = PathUtils.split(errorStrippedOfTrash, "\n", false).iterator();

            while(lineIterator.hasNext()) {
              String line = (String)lineIterator.next();
              if(authFailurePattern.matcher(line).matches()) {
                processFailure = ProcessFailure.failure_authentication;
                break;
              }

              // The generic access and credential patterns count only on the first two lines
              // (orderCount 0 or 1), and not when the line reports an HTTP 500. The
              // "authentication failed" pattern counts on any scanned line.
              if(orderCount <= 1 && !serverErrorPattern.matcher(line).matches() && (unableToAccessPattern.matcher(line).matches() || repositoryNotFoundPattern.matcher(line).matches() || invalidCredentialsPattern.matcher(line).matches() || badCredentialsPattern.matcher(line).matches())) {
                processFailure = ProcessFailure.failure_authentication;
                break;
              }

              // At most 11 lines are scanned: after the 11th line the counter reaches 11 and the
              // loop stops.
              ++orderCount;
              if(orderCount > 10) {
                break;
              }
            }

            return status;
          }
        }

        // Success is reported only for exit status 0 without cancellation.
        processFailure = ProcessFailure.success;
        return status;
      } catch (ProcessException e) {
        if(!(e instanceof ProcessCancelledException)) {
          throw ExceptionFactory.wrap(e);
        } else {
          throw new CommandAbortedException(e);
        }
      } catch (IOException e) {
        throw new GitException(e);
      }
    } finally {
      // This is reached on every path, so the environment always learns the outcome, failure_other
      // included when an exception was thrown.
      environment.complete( processFailure );
      if(Files.isRegularFile( indexLock )) {
        String message = IoUtil.toNativeString(indexLock) + " is still present after invoking command";
        LOG.warn( message + " " + arguments, new Exception());
        if(BuildFlags.isEnabled()) {
          // With the flag on, a lock that this command left behind raises a GitException. Because
          // it is thrown from finally, it replaces the status or exception of the try block. A
          // lock that was present before the run is only reported to stderr.
          if(!indexIsLocked) {
            throw new GitException(message);
          }

          try {
            serverErr.write( ("error: norterex: " + message + "\n").getBytes() );
            serverErr.flush();
          } catch (IOException e) {
            LOG.error( e );
          }
        }
      }

    }
  }

  @SneakyThrows
  private Path requireGitPath() {
    Path exec = this.getExecutable();
    if(exec == null) {
      throw ExceptionFactory.missingExecutable("git");
    } else {
      return exec;
    }
  }

  /**
   * Runs "git --version" in the executable's directory with the regular variables but no
   * CommandEnvironment, discarding stderr and giving no stdin. It fails if the path is not a
   * regular file.
   */
  @SneakyThrows
  private String readVersion() {
    Path exec = this.requireGitPath();
    if(!Files.isRegularFile(exec)) {
      throw ExceptionFactory.invalidExecutable("git");
    } else {
      ByteArrayOutputStream versionOut = new ByteArrayOutputStream();

      try {
        ProcessRunner.run(Arrays.asList(IoUtil.toNativeString(exec), "--version"), (values) -> {
          this.addEnvironment((CommandEnvironment)null, values);
        }, exec.getParent(), versionOut, NullOutputStream.NULL_OUTPUT, EmptyInputStream.EMPTY, false, null, null, this.getTimeout());
      } catch (ProcessException e) {
        if(!(e instanceof ProcessCancelledException)) {
          throw ExceptionFactory.wrap(e);
        }

        throw new CommandAbortedException(e);
      }

      return versionOut.toString().trim();
    }
  }

  /**
   * Fills the variables for one git process in layers: first the environment's own values (when
   * one is given), then HOME, GIT_EXEC_PATH and template settings, then fixed git settings, and
   * last LC_MESSAGES. Later layers overwrite earlier ones on equal keys.
   */
  private void addEnvironment(@Nullable CommandEnvironment environment, Map<String, String> values ) {
    if(environment != null) {
      environment.applyEnvironment( values );
    }

    Path git = this.getExecutable();
    if(git != null) {
      configureEnvironment( git, values );
    }

    // With cat as the editor, git never waits for interactive editing, and GIT_TERMINAL_PROMPT=0
    // stops git from asking for credentials on a terminal.
    values.put("GIT_EDITOR", "cat");
    values.put("GIT_TERMINAL_PROMPT", "0");
    if(traceLoggingProperty.getValue()) {
      values.put("GIT_TRACE", "1");
    }

    // The C locale keeps git's messages untranslated, so the English stderr patterns in runCommand
    // can match them.
    String defaultLanguage = "C";
    String language = languageProperty.getValue();
    if(language != null) {
      // The value "-" sets LC_MESSAGES to an empty string; any other value is used as given.
      defaultLanguage = language.equals("-")?"":language;
    } else {
      // Without the property, an inherited UTF-8 message locale becomes en_US.UTF-8, which keeps
      // messages in English but encoded as UTF-8.
      String messages = (String)values.get("LC_MESSAGES");
      if(messages != null && messages.endsWith(".UTF-8")) {
        defaultLanguage = "en_US.UTF-8";
      }
    }

    values.put("LC_MESSAGES", defaultLanguage);
  }

  /**
   * The check enforces the lowercase rule that the stderr matching in runCommand depends on.
   */
  @NotNull
  private static Pattern compilePattern( String pattern ) {
    Assertions.check(pattern.equals(pattern.toLowerCase()));
    Pattern result = Pattern.compile(pattern);
    return result;
  }

  private static void addConfigArguments( List<String> params, CommandEnvironment environment ) {
    Map<String, String> map = new HashMap<>();
    environment.collectConfig(map);
    List<String> keys = new ArrayList<>(map.keySet());
    Collections.sort(keys);

    for (String key : keys) {
      params.add("-c");
      params.add(key + "=" + map.get(key));
    }
  }

  /**
   * Detects a Cygwin-style installation only by a cygpath.exe in the executable's own directory.
   */
  private static boolean hasCygpath(@Nullable Path gitExecutable) {
    if (gitExecutable == null) {
      return false;
    } else {
      Path bin = gitExecutable.getParent();
      if (bin == null) {
        return false;
      } else {
        Path cygpath = bin.resolve("cygpath.exe");
        return Files.isRegularFile(cygpath);
      }
    }
  }

  /**
   * Guesses the system gitconfig from the executable's location; the returned path is not always
   * an existing file.
   */
  @Nullable
  private static Path findSystemGitConfig( @Nullable Path gitExecutable ) {
    if(gitExecutable == null) {
      return null;
    } else if(Platform.isWindows()) {
      Path grandparent = parentOf(parentOf(gitExecutable));
      if(grandparent == null) {
        return null;
      } else {
        // Windows order: mingw32, then mingw64, then the root's etc/gitconfig. If none of them
        // exists, the mingw64 path is returned anyway.
        Path path = gitConfigOf(grandparent.resolve("mingw32"));
        if(!Files.isRegularFile(path)) {
          Path path64 = gitConfigOf(grandparent.resolve("mingw64"));
          if(!Files.isRegularFile(path64)) {
            Path path_voila = gitConfigOf(grandparent);
            if(Files.isRegularFile(path_voila)) {
              return path_voila;
            }
          }

          path = path64;
        }

        return path;
      }
    } else if(Platform.isMacOs()) {
      // On macOS the grandparent's etc/gitconfig is returned without checking that it exists; it
      // is null when there is no grandparent.
      return gitConfigOf(parentOf(parentOf(gitExecutable)));
    } else {
      // Other systems try the grandparent, then the great-grandparent, then the file-system root.
      // For example, /usr/bin/git gives /usr/etc/gitconfig first and then /etc/gitconfig.
      Path gitBaseDir = parentOf(parentOf(gitExecutable));
      Path gitConfig = gitConfigOf(gitBaseDir);
      if(gitConfig != null && Files.isRegularFile(gitConfig)) {
        return gitConfig;
      } else {
        Path gitConfig2 = gitConfigOf(parentOf(gitBaseDir));
        if(gitConfig2 != null && Files.isRegularFile(gitConfig2)) {
          return gitConfig2;
        } else {
          // The root candidate is returned whether or not the file exists.
          Path absoluteRootGitConfig = gitConfigOf(Paths.get("/"));
          return absoluteRootGitConfig;
        }
      }
    }
  }

  @Nullable
  private static Path parentOf( @Nullable Path path ) {
    return path == null?null:path.getParent();
  }

  @Nullable
  private static Path gitConfigOf( @Nullable Path path ) {
    return path == null?null:path.resolve("etc/gitconfig");
  }
  /** True when the git version actual (e.g. "2.39.5") is required (e.g. "2.21") or newer; false when actual is unknown. */
  public static boolean isAtLeast( @Nullable String actual, @NotNull String required ) {
    return actual != null && VersionCompare.compare(actual, required) >= 0;
  }
}
