/*
 * Holds the Git-Flow branch names, branch prefixes, version-tag prefix, remote and per-branch base
 * overrides, and reads, writes and removes them in the "gitflow" section of a JGit config. Loading
 * passes through isApplicable (the SVN check), then isConfigured (whose test depends on the static
 * strict flag), then readConfig, which fills unset keys with defaults. save and removeConfig first
 * change the repository's in-memory config and then persist it with one save call. Instance
 * methods classify refs by comparing branch names with the stored names and prefixes. Static
 * helpers match a configuration against remotes and upstream tracking entries.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitFlowConfig {

    /**
     * Read once at class initialization, and false when the default is absent. It lets
     * isApplicable accept SVN repositories.
     */
    public static final boolean svnGitFlowEnabled;

    static {
        svnGitFlowEnabled = Defaults.getBoolean("svn.enableGitFlow", false);
    }

    /**
     * readConfig takes its fallbacks for the develop branch, feature prefix and remote name from
     * this instance.
     */
    public static final GitFlowConfig defaultConfig = new GitFlowConfig(
        "develop", "master", "feature/", "release/", "hotfix/", "support/", "",
        "origin", Collections.<RefName, RefName>emptyMap());
    /**
     * Here the develop branch is "master" and the master name is empty, so isIncomplete is true
     * and matchesMaster never matches. The release, hotfix and support prefixes are empty, so only
     * develop and feature refs are recognized.
     */
    public static final GitFlowConfig masterOnlyConfig = new GitFlowConfig(
        "master", "", "feature/", "", "", "", "",
        "origin", Collections.<RefName, RefName>emptyMap());
    private static final RemoteName defaultRemote = new RemoteName("origin");
    /**
     * A single static flag shared by every instance. It changes how isConfigured decides and which
     * operation type GitFlowCommand.createOperation returns.
     */
    private static boolean strictMode = false;

    private final String developBranch;
    private final String masterBranch;
    private final String featurePrefix;
    private final String releasePrefix;
    private final String hotfixPrefix;
    private final String supportPrefix;
    private final String versionTagPrefix;
    private final String remoteName; // null selects the default remote
    /**
     * Maps a branch ref to its explicit base branch ref. readConfig fills it from "branch.<name>"
     * subsections that have a "base" key, and create passes an empty map.
     */
    private final Map<RefName,RefName> branchBases;

    public static void setStrictMode(boolean strictMode) {
        GitFlowConfig.strictMode = strictMode;
    }

    public static boolean getStrictMode() {
        return strictMode;
    }

    /**
     * Builds a config with no base-branch overrides. A null remote name makes getRemote fall back
     * to "origin".
     */
    public static GitFlowConfig create(@NotNull String developBranch, @NotNull String masterBranch,
                                       @NotNull String featurePrefix, @NotNull String releasePrefix,
                                       @NotNull String hotfixPrefix, @NotNull String supportPrefix,
                                       @NotNull String versionTagPrefix, @Nullable String remoteName) {

        return new GitFlowConfig(developBranch, masterBranch, featurePrefix, releasePrefix, hotfixPrefix,
                                 supportPrefix, versionTagPrefix, remoteName, Collections.<RefName, RefName>emptyMap());
    }

    /**
     * Non-SVN repositories always qualify; SVN repositories qualify only when svnGitFlowEnabled is
     * set.
     */
    private static boolean isApplicable(@NotNull RepoConfig repoConfig, @NotNull RepositoryValidator configLookup) {
        return !ClientEnvironment.isSvnRepository(repoConfig, configLookup) || svnGitFlowEnabled;
    }

    /**
     * Requires a remote-branch ref whose remote equals getRemote(). When no remote name is
     * configured, that remote is "origin".
     */
    public static boolean isOnRemote(@NotNull RefName ref, @NotNull GitFlowConfig gitFlowConfig) {
        return ref.isRemoteBranch(false) &&
            Objects.equals(ref.getRemote(), gitFlowConfig.getRemote());
    }

    /**
     * Reads the repository's stored config as it is currently held in memory. Use refresh to
     * reload it from disk first.
     */
    @Nullable
    public static GitFlowConfig loadFromRepository(@NotNull RepoConfig repoCfg, @NotNull RepositoryValidator lookup) {
        if (!isApplicable(repoCfg, lookup))
            return null;

        final StoredConfig storedRepoCfg = repoCfg.getConfig();
        if (isConfigured(storedRepoCfg))
            return readConfig(storedRepoCfg);
        else
            return null;
    }

    /**
     * Turns the null result of loadFromRepository (not applicable or not configured) into a
     * GitException with a user-facing message.
     */
    @NotNull
    public static GitFlowConfig requireFromRepository(@NotNull RepoConfig repoCfg, @NotNull RepositoryValidator lookup)
            throws GitException {

        final GitFlowConfig result = GitFlowConfig.loadFromRepository(repoCfg, lookup);
        if (result == null)
            throw new GitException("Git-Flow is not configured anymore.",
                                   "The Git-Flow configuration has been deactivated/removed from the config file.");

        return result;
    }

    /**
     * Re-reads the repository's config file, so settings written since it was loaded (for example
     * by a Git-Flow operation) are seen, and returns the Git-Flow settings found there.
     */
    @SneakyThrows
    @Nullable
    public static GitFlowConfig refresh(@NotNull RepoConfig repoCfg, @NotNull RepositoryValidator lookup) {
        try {
            // Reloading from disk must come before reading, or settings saved since the last load
            // would be missed. IO and parse errors are wrapped in GitException and thrown
            // undeclared through @SneakyThrows.
            repoCfg.getConfig().load();
        } catch (IOException | ConfigInvalidException ex) {
            throw new GitException(ex);
        }
        return loadFromRepository(repoCfg, lookup);
    }

    // Reads the Git-Flow settings from a .gitflow file in the working tree.
    @SneakyThrows
    @Nullable
    public static GitFlowConfig loadFromDotFile(@NotNull RepoConfig repoCfg, @NotNull RepositoryValidator lookup) {
        if (!isApplicable(repoCfg, lookup))
            return null;

        // The path is resolved against the working tree root. A missing file or a directory yields
        // null.
        final Path gitflowPath = repoCfg.getWorkTreeDir().resolve(".gitflow");
        if (!Files.isRegularFile(gitflowPath))
            return null;

        // The file gets its own FileBasedConfig, separate from the repository config, and nothing
        // in this method writes it back.
        final FileBasedConfig repoConfig = new FileBasedConfig(gitflowPath.toFile(), repoCfg.getFs());
        try {
            repoConfig.load();
        } catch (IOException | ConfigInvalidException ex) {
            throw new GitException(ex);
        }

        // Uses the same isConfigured test as the repository config, so in strict mode a .gitflow
        // file missing any required key gives null.
        if (isConfigured(repoConfig))
            return readConfig(repoConfig);
        else
            return null;
    }

    @SneakyThrows
    public static void save(@NotNull GitFlowConfig gitFlowConfig, @NotNull RepoConfig repoCfg,
                            @NotNull RepositoryValidator lookup) {
        if (!isApplicable(repoCfg, lookup))
            throw new GitException("Can't use Git-Flow in combination with SVN repositories.");

        final StoredConfig storedRepoCfg = repoCfg.getConfig();

        // The seven name and prefix keys are written first and persisted by the single save at the
        // end. Base-branch overrides are not written by this method.
        writeBranch("develop", gitFlowConfig.developBranch, storedRepoCfg);
        writeBranch("master", gitFlowConfig.masterBranch, storedRepoCfg);
        writePrefix("feature", gitFlowConfig.featurePrefix, storedRepoCfg);
        writePrefix("release", gitFlowConfig.releasePrefix, storedRepoCfg);
        writePrefix("hotfix", gitFlowConfig.hotfixPrefix, storedRepoCfg);
        writePrefix("support", gitFlowConfig.supportPrefix, storedRepoCfg);
        writePrefix("versiontag", gitFlowConfig.versionTagPrefix, storedRepoCfg);
        // getRemote never returns null. For example, remote "upstream" is stored as gitflow.origin
        // = upstream, while "origin" removes the key so readConfig falls back to its default.
        final RemoteName remote = gitFlowConfig.getRemote();
        if (!Objects.equals(remote.getName(), defaultRemote.getName())) // store the remote only if it is not the default
            writeSetting(null, "origin", remote.getName(), storedRepoCfg);
        else
            storedRepoCfg.unset("gitflow", null, "origin");

        try {
            storedRepoCfg.save();
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    @SneakyThrows
    public static void removeConfig(@NotNull RepoConfig repoCfg, @NotNull RepositoryValidator lookup) {
        if (!isApplicable(repoCfg, lookup))
            throw new GitException("Can't use Giut-Flow in combination with SVN repositories.");

        final StoredConfig storedRepoCfg = repoCfg.getConfig();

        // Removes the "branch" subsection (the develop and master names), then each
        // "branch.<name>" subsection with all its keys, then the "prefix" and "path" subsections
        // and the top-level origin key.
        storedRepoCfg.unsetSection("gitflow", "branch");
        for (final String tempBranchBase : storedRepoCfg.getSubsections("gitflow")) {
            if (tempBranchBase.startsWith("branch.")) {
                for (final String tempName : storedRepoCfg.getNames("gitflow", tempBranchBase))
                    storedRepoCfg.unset("gitflow", tempBranchBase, tempName);
                storedRepoCfg.unsetSection("gitflow", tempBranchBase);
            }
        }
        storedRepoCfg.unsetSection("gitflow", "prefix");
        storedRepoCfg.unsetSection("gitflow", "path");
        storedRepoCfg.unset("gitflow", null, "origin");

        // The bare gitflow section is dropped only when no top-level keys remain in it.
        if (storedRepoCfg.getNames("gitflow", null).isEmpty())
            storedRepoCfg.unsetSection("gitflow", null);

        try {
            storedRepoCfg.save();
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    public static boolean hasMatchingBranch(@NotNull GitFlowConfig gitFlowConfig, @NotNull RemoteTracking remoteTracking) {
        return findGitFlowRemote(gitFlowConfig, remoteTracking) != null;
    }

    /**
     * Resolves the remote from the upstreams of the local develop and master branches. For
     * example, develop tracking origin/develop with master untracked gives origin. If both have
     * upstreams on different remotes, the result is null.
     */
    @Nullable
    private static RefSettings findGitFlowRemote(
        @NotNull GitFlowConfig gitFlowConfig, @NotNull RemoteTracking remoteTracking) {

        final RefLink developRef = remoteTracking.findEntry(gitFlowConfig.getDevelopRef());
        final RefLink masterRef = remoteTracking.findEntry(gitFlowConfig.getMasterRef());
        if ((developRef == null) && (masterRef == null))
            return null;

        final RefName dDevelopRef = (developRef != null) ? developRef.getUpstream() : null;
        final RefName dMasterRef = (masterRef != null) ? masterRef.getUpstream() : null;
        if ((dDevelopRef == null) && (dMasterRef == null))
            return null;

        final RemoteName dDevelopRemote = (dDevelopRef != null) ? dDevelopRef.getRemote() : null;
        final RemoteName dMasterRemote = (dMasterRef != null) ? dMasterRef.getRemote() : null;
        if ((dDevelopRemote != null) && (dMasterRemote != null) && !Objects.equals(dDevelopRemote, dMasterRemote))
            return null;

        final RemoteName remote = (dDevelopRemote != null) ? dDevelopRemote : dMasterRemote;
        return (remote != null) ? remoteTracking.findRemote(remote) : null;
    }

    /**
     * The origin remote is checked first. The other remotes are then tried in the order getRemotes
     * lists them, and the first remote carrying both the develop and master branches wins.
     */
    @Nullable
    public static RefSettings findRemoteBranch(@NotNull RemoteTracking remoteTracking, @NotNull GitFlowConfig gitFlowConfig, @NotNull RefDatabase refSnapshot) {
        final RefSettings origin = remoteTracking.getOriginRemote();
        if ((origin != null) && gitFlowConfig.matchesRemoteBranch(origin, refSnapshot))
            return origin;

        for (final RefSettings tempCfg : remoteTracking.getRemotes()) {
            if (gitFlowConfig.matchesRemoteBranch(tempCfg, refSnapshot))
                return tempCfg;
        }

        return null;
    }

    /**
     * Also true when the config is incomplete, because matchesMaster then returns false. Passing
     * false as the flag requires HEAD to be the local master branch.
     */
    public static boolean isUnmanaged(@NotNull RepoRoot repoRoot) {
        final RefName headRef = repoRoot.getHeadRef();
        final GitFlowConfig gitFlowConfig = repoRoot.getOptions();
        return ((headRef == null) ||
            (gitFlowConfig == null) ||
            !gitFlowConfig.matchesMaster(headRef, false));
    }

    private GitFlowConfig(
        String developBranch, String masterBranch, String featurePrefix, String releasePrefix, String hotfixPrefix,
        String supportPrefix, String versionTagPrefix, @Nullable String remoteName,
        @NotNull Map<RefName,RefName> branchBases) {

        this.developBranch = developBranch;
        this.masterBranch = masterBranch;
        this.featurePrefix = featurePrefix;
        this.releasePrefix = releasePrefix;
        this.hotfixPrefix = hotfixPrefix;
        this.supportPrefix = supportPrefix;
        this.versionTagPrefix = versionTagPrefix;
        this.remoteName = remoteName;
        this.branchBases = branchBases;
    }

    /**
     * Only the master name and the release, hotfix and support prefixes are checked. readConfig
     * leaves these empty when unset, so a config with only develop and feature set counts as
     * incomplete.
     */
    public boolean isIncomplete() {
        return (masterBranch.length() == 0) || (releasePrefix.length() == 0) ||
            (hotfixPrefix.length() == 0) || (supportPrefix.length() == 0);
    }

    public RefName getDevelopRef() {
        return RefName.forBranch(developBranch);
    }

    public String getDevelopBranch() {
        return developBranch;
    }

    public RefName getMasterRef() {
        return RefName.forBranch(masterBranch);
    }

    public String getMasterBranch() {
        return masterBranch;
    }

    public String getFeaturePrefix() {
        return featurePrefix;
    }

    public String getReleasePrefix() {
        return releasePrefix;
    }

    public String getHotfixPrefix() {
        return hotfixPrefix;
    }

    public String getSupportPrefix() {
        return supportPrefix;
    }

    public String getVersionTagPrefix() {
        return versionTagPrefix;
    }

    /**
     * When the flag is true, the local-branch check is skipped, so a remote ref with the same
     * branch name also matches. When it is false, the ref must be a local branch.
     */
    public boolean matchesDevelop(RefName ref, boolean localOnly) {
        return ref.getBranchName().equals(developBranch) && (localOnly || ref.isLocalBranch());
    }

    public boolean matchesMaster(RefName ref, boolean localOnly) {
        return !isIncomplete() &&
               (ref.getBranchName().equals(masterBranch) && (localOnly || ref.isLocalBranch()));
    }

    public boolean isFeature(RefName ref) {
        return isUnderPrefix(ref, featurePrefix);
    }

    public boolean isHotfix(RefName ref) {
        return isUnderPrefix(ref, hotfixPrefix);
    }

    public boolean isRelease(RefName ref) {
        return isUnderPrefix(ref, releasePrefix);
    }

    public boolean isSupport(RefName ref) {
        return isUnderPrefix(ref, supportPrefix);
    }

    @NotNull
    public RemoteName getRemote() {
        final RemoteName result = (remoteName != null) ? new RemoteName(remoteName) : defaultRemote;
        return result;
    }

    /**
     * An explicit override wins. Without one, feature and release refs map to develop, hotfix refs
     * map to master, and support or other refs map to null. With the flag set, a result equal to
     * that kind's default is reported as null. Example: "feature/x" with no override yields the
     * develop ref, or null when the flag is set.
     */
    @Nullable
    public RefName getBaseBranch(@NotNull RefName ref, boolean returnNullIfDefault) {
        RefName result = branchBases.get(ref);

        if (result == null) {
            if (isFeature(ref) || isRelease(ref))
                result = getDevelopRef();
            else if (isHotfix(ref))
                result = getMasterRef();
        }

        if ((result != null) && returnNullIfDefault &&
            (   (isFeature(ref) && Objects.equals(getDevelopRef(), result)) ||
                (isHotfix(ref) && Objects.equals(getMasterRef(), result)) ||
                (isRelease(ref) && Objects.equals(getDevelopRef(), result))))
            result = null;

        return result;
    }

    /**
     * Every listed ref is scanned. Both <remote>/<develop> and <remote>/<master> must exist for a
     * match.
     */
    private boolean matchesRemoteBranch(@NotNull RefSettings cfg, @NotNull RefDatabase snapshot) {
        boolean matches1 = false;
        boolean matches2 = false;

        final List<RefName> dCompatibleRefs = RefUtil.listRefs(snapshot);
        for (final RefName dCompatibleRef : dCompatibleRefs) {
            matches1 |= dCompatibleRef.equals(RefName.forRemoteBranch(cfg.getName(), developBranch));
            matches2 |= dCompatibleRef.equals(RefName.forRemoteBranch(cfg.getName(), masterBranch));
        }

        return (matches1 && matches2);
    }

    /**
     * Only the develop branch, feature prefix and remote have non-empty defaults. The master
     * branch and the release, hotfix, support and version-tag prefixes default to empty, which
     * isIncomplete then reports.
     */
    private static GitFlowConfig readConfig(StoredConfig repoConfig) {
        final String developBranch = readBranch("develop", defaultConfig.developBranch, repoConfig);
        final String masterBranch = readBranch("master", "", repoConfig);
        final String featurePrefix = readPrefix("feature", defaultConfig.featurePrefix, repoConfig);
        final String releasePrefix = readPrefix("release", "", repoConfig);
        final String hotfixPrefix = readPrefix("hotfix", "", repoConfig);
        final String supportPrefix = readPrefix("support", "", repoConfig);
        final String versionTagPrefix = readPrefix("versiontag", "", repoConfig);
        // defaultConfig was built with remote "origin", so the not-null assertion holds.
        final String remoteName = readSetting(null, "origin", Assertions.assertNotNull(defaultConfig.remoteName), repoConfig);

        return new GitFlowConfig(developBranch, masterBranch, featurePrefix, releasePrefix, hotfixPrefix,
                supportPrefix, versionTagPrefix, remoteName, readBranchBases(repoConfig));
    }

    /**
     * Example: subsection "branch.feature/x" with base = develop maps the branch ref "feature/x"
     * to the branch ref "develop". Subsections without a base key are skipped.
     */
    private static Map<RefName,RefName> readBranchBases(StoredConfig repoConfig) {
        final Map<RefName,RefName> result = new HashMap<RefName,RefName>();

        final String pattern = "branch.";
        for (final String tempBranchBase : repoConfig.getSubsections("gitflow")) {
            if (!tempBranchBase.startsWith(pattern))
                continue;

            final String tempBase = repoConfig.getString("gitflow", tempBranchBase, "base");
            if (tempBase == null)
                continue;

            result.put(RefName.forBranch(tempBranchBase.substring(pattern.length())), RefName.forBranch(tempBase));
        }

        return result;
    }

    /**
     * An empty prefix never matches. For remote refs, the "<remote>/" part of the short name is
     * skipped before the prefix test. Example: "origin/feature/x" with remote origin gives an
     * offset of 7, and "feature/x" starts with "feature/". The assertions require the short name
     * to hold the remote name, a slash and at least one more character.
     */
    private static boolean isUnderPrefix(RefName ref, String prefix) {
        if (prefix.length() == 0)
            return false;

        final String dName = ref.getShortName();
        int dFrom = 0;

        final RemoteName dRemote = ref.getRemote();
        if (dRemote != null) {
            final String dRemoteName = dRemote.getName();
            Assertions.assertTrue(dName.length() > dRemoteName.length() + 1);
            Assertions.assertTrue(dName.startsWith(dRemoteName));
            Assertions.assertTrue(dName.charAt(dRemoteName.length()) == '/');

            dFrom = dRemoteName.length() + 1;
        }

        return dName.startsWith(prefix, dFrom);
    }

    /**
     * Strict mode requires non-empty master and develop branches and non-empty feature, release,
     * hotfix and support prefixes. The versiontag key only has to exist and may be empty.
     * Otherwise any top-level key or subsection under "gitflow" is enough.
     */
    private static boolean isConfigured(StoredConfig repoConfig) {
        if (strictMode) {
            final Set<String> prefixNames = repoConfig.getNames("gitflow", "prefix");
            return !PathUtils.isNullOrEmpty(repoConfig.getString("gitflow", "branch", "master")) &&
                   !PathUtils.isNullOrEmpty(repoConfig.getString("gitflow", "branch", "develop")) &&
                   !PathUtils.isNullOrEmpty(repoConfig.getString("gitflow", "prefix", "feature")) &&
                   !PathUtils.isNullOrEmpty(repoConfig.getString("gitflow", "prefix", "release")) &&
                   !PathUtils.isNullOrEmpty(repoConfig.getString("gitflow", "prefix", "hotfix")) &&
                   !PathUtils.isNullOrEmpty(repoConfig.getString("gitflow", "prefix", "support")) &&
                   prefixNames.contains("versiontag");
        }
        else {
            for (final String tempSection : repoConfig.getSections()) {
                if (tempSection.equals("gitflow"))
                    return (repoConfig.getNames(tempSection).size() > 0) ||
                           (repoConfig.getSubsections(tempSection).size() > 0);
            }

            return false;
        }
    }

    private static String readBranch(@NotNull String name, @NotNull String defaultValue, @NotNull Config repoConfig) {
        return readSetting("branch", name, defaultValue, repoConfig);
    }

    private static void writeBranch(@NotNull String name, @Nullable String value, @NotNull Config repoConfig) {
        writeSetting("branch", name, value, repoConfig);
    }

    private static String readPrefix(@NotNull String name, @NotNull String defaultValue, @NotNull Config repoConfig) {
        return readSetting("prefix", name, defaultValue, repoConfig);
    }

    private static void writePrefix(@NotNull String name, @Nullable String value, @NotNull Config repoConfig) {
        writeSetting("prefix", name, value, repoConfig);
    }

    /**
     * A null subsection reads a top-level gitflow key. An absent key yields the given default.
     */
    private static String readSetting(
        @Nullable String subSection, @NotNull String name, @NotNull String defaultValue, @NotNull Config repoConfig) {

        final String readValue = repoConfig.getString("gitflow", subSection, name);
        return (readValue != null) ? readValue : defaultValue;
    }

    /**
     * A null value removes the key instead of storing it.
     */
    private static void writeSetting(
        @Nullable String subSection, @NotNull String name, @Nullable String value, @NotNull Config repoConfig) {

        if (value == null)
            repoConfig.unset("gitflow", subSection, name);
        else
            repoConfig.setString("gitflow", subSection, name, value);
    }
}
