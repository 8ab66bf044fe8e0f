/*
 * Implements the Git-Flow feature, release, hotfix and support workflows on top of FlowOperations,
 * doing branch creation, merging, rebasing, tagging and pushing through a RepoContext. Start
 * methods check the base and create and check out a prefixed branch; the feature, hotfix and
 * release starts may also fetch, sync the base with its remote and record it in branch
 * configuration first. The feature, release and hotfix finish methods sync the branches involved,
 * merge or rebase, optionally tag and push, and call cleanupBranches to remove branches and their
 * configuration. Feature-finish conflicts are remembered between calls in a MERGE_BASE flag file
 * under the Git directory. Boolean switches come from the gitflow section of the repository's Git
 * config and from three application properties.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.io.IoUtil;
import com.miratra.io.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation for Git-Flow Operations.
 */
class GitFlowOperations extends FlowOperations {
    /**
     * Read in completeRelease and completeReleaseFrom: when true the release tag is placed through
     * resetToBase on the release branch, otherwise on the branch it was merged into. Defaults to
     * false.
     */
    private static final PropDescBase TAG_LAST_RELEASE_COMMIT = new @QPropDescB(key = "gitflow.tagLastReleaseCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last release commit"
            + " instead of the subsequent merge commit on master when finishing a Git-Flow release.") TagLastReleaseCommitProperty();
    /**
     * The same choice for hotfix finishing in publishBranch: true selects the hotfix branch and
     * false the resolved master base as the base passed to resetToBase. Defaults to false.
     */
    private static final PropDescBase TAG_LAST_HOTFIX_COMMIT = new @QPropDescB(key = "gitflow.tagLastHotfixCommitInsteadOfMaster", def = false, needsRestart = false, desc = "Set the option to `true` to make NorteRex tag the last hotfix commit"
            + " instead of the subsequent merge commit on master when finishing a Git-Flow hotfix.") TagLastHotfixCommitProperty();
    /**
     * Read only by the two-argument constructor, which forwards its value to FlowOperations;
     * defaults to true.
     */
    private static final PropDescBase STOP_AFTER_FETCHING_DIVERGENCE = new @QPropDescB(key = "gitflow.stopAfterFetchingDivergence", def = true, needsRestart = false, desc = "Stop the current operation after fetching remote commits which"
            + " are now resulting in a divergence between remote and local branch. Even though Git-Flow "
            + "can handle such scenarios, it's usually easier to understand the overall operation"
            + " result when performing the operation in two steps.") StopAfterFetchingDivergenceProperty();

    /**
     * Same object as the config handed to the superclass, held with its GitFlowConfig type; it
     * supplies the branch prefixes, the develop and master refs and the version tag prefix used
     * throughout.
     */
    private final GitFlowConfig flowConfig;
    /**
     * Repository context for all Git work; repo() on it gives access to config, HEAD, the squash
     * message and revision lookups. integrateBranch takes a parameter of the same name.
     */
    private final RepoContext gitOperations;

    /**
     * The divergence-stop property is read once here and its value passed on; later property
     * changes do not reach this call.
     */
    protected GitFlowOperations(@NotNull GitFlowConfig config, @NotNull RepoContext gitOperations) {
        this(config, gitOperations, STOP_AFTER_FETCHING_DIVERGENCE.getValue());
    }

    /**
     * Lets callers pass the divergence-stop flag explicitly instead of reading the property.
     */
    protected GitFlowOperations(@NotNull GitFlowConfig config, @NotNull RepoContext gitOperations, final boolean stopAfterFetchingDivergence) {
        super(config, gitOperations, stopAfterFetchingDivergence);
        this.flowConfig = config;
        this.gitOperations = gitOperations;
    }

    /**
     * Starts a feature branch named feature prefix plus name. The base defaults to the develop ref
     * and must be an existing local branch; with gitflow.feature.start.fetch set, its tracking
     * branch is fetched from the configured remote before the new branch is created. Returns the
     * new branch after checking it out.
     */
    @Override // norterex.FlowOperations
    protected RefName startBranch(@NotNull final String name, @Nullable RefName currentBranch, @NotNull final DivergenceHandler divergenceHandler,
                                  @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress)
            throws GitException {
        // Created before any fetch and handed to syncBranch below.
        RemoteState remoteSnapshot = newRemoteState();
        // The key is split at its last dot, so this reads the Git config entry
        // gitflow.feature.start.fetch (subsection feature.start, name fetch), false when unset.
        boolean fetch = getConfigBoolean("feature.start.fetch");

        currentBranch = requireLocalBranch(currentBranch != null ? currentBranch : flowConfig.getDevelopRef());

        if (fetch) {
            updateTracking(currentBranch, flowConfig.getRemote(), progress);
        }

        // Fails if the branch already exists locally; with a prefix of feature/ and name login the
        // ref checked is branch feature/login.
        RefName newBranch = checkBranchNotExists(RefName.branch(flowConfig.getFeaturePrefix() + name));
        // The sync only runs when the base has a remote counterpart in the current ref snapshot; a
        // purely local base is used as it is.
        if (hasRemoteBranch(currentBranch)) {
            syncBranch(currentBranch, false, divergenceHandler, remoteSnapshot, progress);
        }

        // Remember the base branch of the new branch
        writeBaseConfig(newBranch, currentBranch, true);

        // The base is recorded before the branch exists; the branch is then created at the base's
        // tip and checked out.
        gitOperations.createBranch(newBranch, currentBranch, false, progress);
        switchToBranch(newBranch, true, promptPolicy, progress);
        return newBranch;
    }

    /**
     * Finishes a feature by merging, squashing or rebasing it into its base branch (develop unless
     * resolveFinishBase finds another), then pushing the base and cleaning up. A failed merge with
     * conflicts leaves a MERGE_BASE flag file so that the next call can continue once the user has
     * committed the resolution.
     */
    @Override // norterex.FlowOperations
    protected void finishBranch(@NotNull final RefName branch, @Nullable final String commitMessage, @NotNull final ReleaseOptions releaseOptions,
                                final boolean keepBranch, final boolean keepRemote, @NotNull final DivergenceHandler divergenceHandler,
                                @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        RemoteState remoteSnapshot = newRemoteState();

        // Only decides whether the base's tracking branch is fetched before syncing.
        boolean rebaseOntoFeatureBranch = keepRemote;

        // With the REBASE option the rebase happens in the merge step below, so the configured
        // pre-merge rebase is disabled for that option.
        boolean rebase = releaseOptions != ReleaseOptions.REBASE && getConfigBoolean("feature.finish.rebase");
        boolean preserveMerges = getConfigBoolean("feature.finish.preserve-merges");
        boolean push = getConfigBoolean("feature.finish.push");
        // Inverted: keepBranch true makes keepBranches start as false; it turns true later only if
        // both the remote and the local branch are kept.
        boolean keepBranches = !keepBranch;
        boolean keepRemoteBranch = !keepRemote || getConfigBoolean("feature.finish.keepremote");
        boolean keepLocalBranch = getConfigBoolean("feature.finish.keeplocal");
        boolean forceDelete = getConfigBoolean("feature.finish.force-delete");
        boolean squash = releaseOptions == ReleaseOptions.SQUASH;
        boolean squashInfo = getConfigBoolean("feature.finish.squash-info");
        // no-ff is the only option read here that defaults to true when the config entry is
        // absent.
        boolean noFastForward = getConfigBooleanOrDefault("feature.finish.no-ff", true);

        // The prefix check comes first, so a non-feature branch is rejected before any repository
        // state is read or changed.
        checkFeatureBranch(branch);
        if (keepRemoteBranch && keepLocalBranch) {
            keepBranches = true;
        }
        checkFeatureBranchExists(branch);

        // Base to merge into; develop is the fallback passed to resolveFinishBase.
        RefName currentBranch = resolveFinishBase(branch, flowConfig.getDevelopRef(), "feature");
        // Only present after an earlier call of this method failed with conflicts; it holds the
        // base's short name.
        String mergeBase = PathUtils.normalize(readFlagFile("MERGE_BASE"));
        RepoConfig repo = gitOperations.repo();
        if (mergeBase != null) {
            // Conflicts of the previous attempt must be resolved first
            if (hasConflicts(repo)) {
                throw new FlowException("Merge conflicts are not yet resolved.", conflictMessage());
            }

            // Something has been committed since merge failure -> just finish
            if (hasSameTip(branch, RefName.branch(mergeBase))) {
                // The feature tip is an ancestor of the recorded base, so the resolved merge was
                // committed; the flag is dropped and only pushing and cleanup remain, with no
                // second merge.
                deleteFlagFile("MERGE_BASE");
                completeFeature(branch, currentBranch, push, keepBranches, keepRemoteBranch, keepLocalBranch, forceDelete, squash, promptPolicy, progress);
                return;
            }

            // Looks like something has changed in between, so just continue
            deleteFlagFile("MERGE_BASE");
        }

        // Runs after the MERGE_BASE handling, so a pending conflict is reported with the conflict
        // message rather than as a dirty tree.
        checkCleanWorkingTree();

        // Each fetch uses the remote that findRemote reports for that branch; the base is fetched
        // only when keepRemote is true.
        if (hasRemoteBranch(branch)) {
            updateTracking(branch, findRemote(branch), progress);
        }
        if (rebaseOntoFeatureBranch) {
            updateTracking(currentBranch, findRemote(currentBranch), progress);
        }
        // Feature and base are both synced through the same snapshot before anything is merged.
        syncBranch(branch, false, divergenceHandler, remoteSnapshot, progress);
        syncBranch(currentBranch, false, divergenceHandler, remoteSnapshot, progress);

        if (rebase) {
            // Optional rebase of the feature onto the base from gitflow.feature.finish.rebase,
            // keeping merges when preserve-merges is set.
            gitOperations.rebase(branch, null, currentBranch, preserveMerges, progress, PasswordProvider.DEFAULT, CommitFilter.DEFAULT);
        }

        // Make sure we checkout the target branch for releasing the feature
        switchToBranch(currentBranch, false, promptPolicy, progress);
        try {
            // REBASE mode rebases the feature onto the base, moves the base ref to the resulting
            // HEAD commit, then updates RefName.NONE with the base; no merge commit is made.
            if (releaseOptions == ReleaseOptions.REBASE) {
                gitOperations.rebase(branch, null, currentBranch, preserveMerges, progress, PasswordProvider.DEFAULT, CommitFilter.DEFAULT);
                gitOperations.updateRef(currentBranch, repo.requireHeadCommit(), null, progress);
                gitOperations.updateRef(RefName.NONE, currentBranch, null, progress);
            } else {
                // Tips before and after are compared to detect a merge that changed nothing.
                CommitId oldTip = repo.requireHeadCommit();
                if (!squash) {
                    // The two calls differ only in the third argument, which is false when no-ff
                    // is on (the default) and true otherwise.
                    if (noFastForward) {
                        gitOperations.merge(branch, true, false, false, commitMessage, progress);
                    } else {
                        gitOperations.merge(branch, true, true, false, commitMessage, progress);
                    }
                } else {
                    // Squash path: merge without committing, optionally put a subject line in
                    // front of the stored squash message, then commit unless hasSquashMerge
                    // already reports one.
                    gitOperations.merge(branch, false, true, true, null, progress);
                    if (squashInfo) {
                        gitOperations.repo().setSquashMessage(buildSquashMessage("Merged feature branch '" + branch.getName() + "'"));
                    }
                    if (!gitOperations.hasSquashMerge()) {
                        // The caller's commit message wins; without one the stored squash message
                        // is used, and a missing message raises GitException.
                        gitOperations.commit(resolveSquashMessage(commitMessage), null, progress, PasswordProvider.DEFAULT);
                    }
                }
                CommitId newTip = repo.requireHeadCommit();
                // Equal tips mean the base already contained the feature.
                if (Objects.equals(oldTip, newTip)) {
                    progress.log("Feature is already merged, no commit has been created.");
                }
            }
        } catch (GitException x) {
            // Every GitException from the merge step becomes a FlowException, but the MERGE_BASE
            // flag is only written when the index actually holds conflicts, so other failures do
            // not enter the resume path on the next call.
            log.error(x.getMessage(), x);
            if (hasConflicts(repo)) {
                // The trailing newline is removed again by the trim in readFlagFile.
                writeFlagFile("MERGE_BASE", currentBranch.getShortName() + "\n");
            }
            throw new FlowException("There were merge conflicts.", conflictMessage());
        }
        // Reached only after the merge or rebase step succeeded.
        gitOperations.handleUnfinished(promptPolicy, progress);

        // Remove the branch base configuration (only done if merge was successful)
        writeBaseConfig(branch, null, false);

        // Same completion as the path that resumes after resolved conflicts.
        completeFeature(branch, currentBranch, push, keepBranches, keepRemoteBranch, keepLocalBranch, forceDelete, squash, promptPolicy, progress);
    }

    /**
     * Brings the base into a feature branch: checks out the feature, syncs base and feature, then
     * either rebases the feature onto the base when keepLocal is true or merges the base into the
     * feature. When tagInfo and uiContext are both given the work runs through runOperation under
     * the label Rebase.
     */
    @Override // norterex.FlowOperations
    protected void finishBranchTagged(@NotNull final RefName branch, final boolean periodicPull,
                                      final boolean keepLocal,
                                      @NotNull final DivergenceHandler divergenceHandler,
                                      final TagOptions tagOptions, @Nullable final TagInfo tagInfo,
                                      @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress,
                                      @Nullable final UiContext uiContext)
            throws GitException {
        RemoteState remoteSnapshot = newRemoteState();
        checkFeatureBranch(branch);
        switchToBranch(branch, false, promptPolicy, progress);
        // pattern holds the feature's base branch, with develop as the fallback.
        RefName pattern = resolveFinishBase(branch, flowConfig.getDevelopRef(), "feature");
        Pair2<RefName, CommitId> baseConfig = readBaseConfig(branch);
        // A recorded base branch that differs from the resolved one aborts; with no recorded data
        // the check is skipped.
        if (baseConfig != null && !Objects.equals(baseConfig.getFirst(), pattern)) {
            throw new GitException("Inconsistent data");
        }

        // Both fetches below use the base's remote, the feature branch included.
        RemoteName originRemote = findRemote(pattern);
        if (periodicPull) {
            updateTracking(branch, originRemote, progress);
            updateTracking(pattern, originRemote, progress);
        }

        // Base first, then feature; both pass true as the second argument, while the other
        // syncBranch calls in this class pass false or the ff-master flag.
        syncBranch(pattern, true, divergenceHandler, remoteSnapshot, progress);

        syncBranch(branch, true, divergenceHandler, remoteSnapshot, progress);

        // Recorded base commit, null when no base data exists.
        CommitId base = baseConfig != null ? baseConfig.getSecond() : null;
        CommitId locked;
        // Only rebase mode with a recorded base commit can pin the rebase to that commit.
        if (base != null && keepLocal) {
            RepoConfig repo = gitOperations.repo();
            // locked becomes the recorded base only if three checks pass in this order: the base
            // tip is not diverged from the recorded commit, the feature is diverged from it, and
            // tagOptions.handleDivergedBase agrees; the question is asked only when the first two
            // hold. Otherwise locked is null, and null is what integrateBranch passes on as the
            // rebase base.
            CommitId other = repo.requireRevision(pattern);
            // The base branch was rebased while the branch still contains the recorded base
            locked = !HistoryWalker.isDiverged(new ResolvedRevision(other), new ResolvedRevision(base), repo, CommitFilter.DEFAULT)
                    && HistoryWalker.isDivergedBranch(branch, new ResolvedRevision(base), repo, CommitFilter.DEFAULT)
                    && tagOptions.handleDivergedBase(pattern) ? base : null;
        } else {
            locked = null;
        }

        if (tagInfo != null && uiContext != null) {
            // The lambda uses the progress supplied by runOperation and ignores its password
            // provider.
            gitOperations.runOperation((operationProgress, passwordProvider) -> integrateBranch(branch, pattern, keepLocal, locked, gitOperations, promptPolicy, operationProgress),
                    "Rebase", true, progress, PasswordProvider.DEFAULT, tagInfo, uiContext);
        } else {
            // Without tag info or a UI context the integration runs directly with the caller's
            // progress.
            integrateBranch(branch, pattern, keepLocal, locked, gitOperations, promptPolicy, progress);
        }
    }

    /**
     * Starts a hotfix branch (hotfix prefix plus name) from the master ref or the given local
     * branch. Unless gitflow.allowdirty is set the tree must be clean, unless gitflow.multi-hotfix
     * is set no other hotfix may exist, and the version tag prefix plus name must not exist
     * either.
     */
    @Override // norterex.FlowOperations
    protected RefName startSupportBranch(@NotNull final String name, @Nullable RefName currentBranch, final boolean periodicPull, @NotNull final DivergenceHandler divergenceHandler, @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        RemoteState remoteSnapshot = newRemoteState();

        currentBranch = requireLocalBranch(currentBranch != null ? currentBranch : flowConfig.getMasterRef());

        // Reads gitflow.allowdirty directly as section and name, false when unset.
        if (!getConfigBooleanNoDefault("gitflow.allowdirty")) {
            checkCleanWorkingTree();
        }

        // Remote of the base; with periodicPull the base's tracking branch is fetched from it.
        RemoteName remote = findRemote(currentBranch);
        if (periodicPull) {
            updateTracking(currentBranch, remote, progress);
        }

        if (!getConfigBooleanNoDefault("gitflow.multi-hotfix")) {
            checkNoOtherHotfix();
        }

        RefName newBranch = checkBranchNotExists(RefName.branch(flowConfig.getHotfixPrefix() + name));
        // Rejects a name whose version tag exists, e.g. tag prefix v and name 1.2 check tag v1.2.
        checkTagNotExists(RefName.tag(flowConfig.getVersionTagPrefix() + name));

        if (hasRemoteBranch(currentBranch)) {
            syncBranch(currentBranch, false, divergenceHandler, remoteSnapshot, progress);
        }

        // Remember the base branch of the new branch
        writeBaseConfig(newBranch, currentBranch, false);

        // The base is recorded with false as the third argument, while feature starts pass true;
        // the branch is then created at the base and checked out.
        gitOperations.createBranch(newBranch, currentBranch, false, progress);
        switchToBranch(newBranch, true, promptPolicy, progress);
        return newBranch;
    }

    /**
     * Finishes a hotfix: merges it into its base (master by default), optionally tags, back-merges
     * into develop when the base is the master ref and forceTag is set, pushes the bases and tag
     * when keepLastHotfix is set, and cleans up. Several parameters feed inverted flags, traced
     * where they are assigned.
     */
    @Override // norterex.FlowOperations
    protected void publishBranch(@NotNull final RefName branch, final boolean periodicPull,
                                 final boolean keepLocal, @Nullable RefName currentBranch,
                                 final boolean keepRemote, final boolean keepLastHotfix,
                                 final boolean forceTag, @Nullable final String commitMessage,
                                 @NotNull final DivergenceHandler divergenceHandler, @NotNull final TagOverwritePolicy supportOptions,
                                 @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        RemoteState remoteSnapshot = newRemoteState();

        // keepRemote true gives keepBranches false, so branches are removed unless both keep flags
        // below end up true.
        boolean keepBranches = !keepRemote;
        // Precedence is !keepLastHotfix || (!keepRemote && config). E.g. keepLastHotfix true,
        // keepRemote false and gitflow.hotfix.finish.keepremote true give true; with
        // keepLastHotfix false the result is always true.
        boolean keepRemoteBranch = !keepLastHotfix || !keepRemote && getConfigBoolean("hotfix.finish.keepremote");
        boolean keepLocalBranch = !keepRemote && getConfigBoolean("hotfix.finish.keepLocal");
        boolean forceDelete = getConfigBoolean("hotfix.finish.force-delete");
        // Equals !forceTag; inside the develop back-merge below forceTag is true, so this is false
        // there.
        boolean deleteRemoteByLocalSettings = !forceTag;
        // Tagging happens only when keepLocal is true, which makes tagAfterMerge false.
        boolean tagAfterMerge = !keepLocal;
        boolean squash = getConfigBoolean("hotfix.finish.squash");
        boolean squashInfo = getConfigBoolean("hotfix.finish.squash-info");

        // Signing options are not handled here; any value set for them aborts before a branch is
        // touched.
        checkGpgUnsupported("hotfix.finish.sign");
        checkGpgUnsupported("hotfix.finish.signingkey");

        checkHotfixBranch(branch);
        if (keepRemoteBranch && keepLocalBranch) {
            keepBranches = true;
        }

        // The same local-existence check as for features, applied to the hotfix branch.
        checkFeatureBranchExists(branch);
        checkCleanWorkingTree();
        // The hotfix base, master unless resolveFinishBase picks another branch; its remote serves
        // every fetch and push below.
        RefName originalMasterRef = resolveFinishBase(branch, flowConfig.getMasterRef(), "hotfix");
        RemoteName originRemote = findRemote(originalMasterRef);
        if (hasRemoteBranch(branch)) {
            updateTracking(branch, originRemote, progress);
        }

        RefName originalDevelopRef = flowConfig.getDevelopRef();

        // Check whether original master ref is/was parallel master branch
        boolean masterIsMaster = flowConfig.getMasterRef().equals(originalMasterRef);

        // masterIsMaster is true only when the base is the configured master ref; a hotfix based
        // elsewhere skips develop's fetch, sync and back-merge. pushBranches here fetches the
        // whole remote and pushes nothing.
        if (periodicPull) {
            updateTracking(originalMasterRef, originRemote, progress);
            if (masterIsMaster) {
                updateTracking(originalDevelopRef, originRemote, progress);
            }
            pushBranches(originRemote, progress);
        }

        // Hotfix, base and, for a master base, develop are synced in that order through the same
        // snapshot.
        syncBranch(branch, false, divergenceHandler, remoteSnapshot, progress);

        syncBranch(originalMasterRef, false, divergenceHandler, remoteSnapshot, progress);

        if (masterIsMaster) {
            syncBranch(originalDevelopRef, false, divergenceHandler, remoteSnapshot, progress);
        }

        // The comparison runs only when the hotfix tip is not an ancestor of the base tip. Result
        // 1 (hotfix is behind the base) and 4 (no common ancestor) abort; 2 and 3 fall through to
        // the merge.
        if (!hasSameTip(branch, originalMasterRef)) {
            switch (compareBranches(branch, originalMasterRef)) {
                case 0:
                    // Both point to the same commit
                    throw new GitException("You need some commits in the hotfix branch '" + branch.getName() + "'");
                case 1:
                    throw new GitException("The hotfix branch '" + branch.getName() + "' is not ahead of branch '" + originalMasterRef.getName() + "'");
                case 4:
                    // Common ancestor not found, can't finish.
                    throw new GitException("The hotfix branch '" + branch.getName() + "' has no common ancestor with" +
                            " branch '" + originalMasterRef.getName() + "'");
                default:
                    break;
            }
        }

        // Make sure we checkout the target branch for releasing the feature
        if (!hasSameTip(branch, originalMasterRef)) {
            // The base is checked out and receives the hotfix; nothing is merged when the hotfix
            // tip is already its ancestor.
            switchToBranch(originalMasterRef, false, promptPolicy, progress);

            if (!squash) {
                gitOperations.merge(branch, true, false, false, commitMessage, progress);
            } else {
                // Squash merge into the base, optionally with a subject in front of the stored
                // squash message, then finishPendingSquash commits it.
                gitOperations.merge(branch, false, true, true, null, progress);
                if (squashInfo) {
                    gitOperations.repo().setSquashMessage(buildSquashMessage("Merged hotfix branch '" + branch.getName() + "'"));
                }
                finishPendingSquash(progress);
            }
        }
        // Tag step: currentBranch serves as the tag ref, falling back to getHotfixTag. The tag is
        // written only if it is absent or may be overwritten, at the hotfix branch or the base
        // depending on TAG_LAST_HOTFIX_COMMIT.
        if (!tagAfterMerge) {
            if (currentBranch == null) {
                currentBranch = getHotfixTag(branch, flowConfig);
            }
            if (currentBranch != null && !isTagOutdated(currentBranch, supportOptions)) {
                resetToBase(currentBranch, TAG_LAST_HOTFIX_COMMIT.getValue() ? branch : originalMasterRef, commitMessage, progress);
            }
        }

        // Back-merge into develop. deleteRemoteByLocalSettings is false inside this block, so base
        // is the hotfix base and regularMasterBase is the tag ref when the tag step ran (asserted
        // non-null) or the base otherwise; the merge is skipped when base is already an ancestor
        // of develop.
        if (masterIsMaster && forceTag) {
            RefName base = !deleteRemoteByLocalSettings ? originalMasterRef : branch;
            if (!hasSameTip(base, originalDevelopRef)) {
                switchToBranch(originalDevelopRef, false, promptPolicy, progress);

                RefName regularMasterBase = !deleteRemoteByLocalSettings
                        ? (!tagAfterMerge ? (RefName) Assertions.notNull(currentBranch) : originalMasterRef)
                        : branch;
                gitOperations.merge(regularMasterBase, true, false, false, null, progress);
            }
        }

        // With keepLastHotfix, develop (master base only) and the base are pushed to the base's
        // remote through deleteRemoteBranchIfExists, followed by the tag ref when the tag step ran
        // with a non-null ref.
        if (keepLastHotfix) {
            if (masterIsMaster) {
                deleteRemoteBranchIfExists(originalDevelopRef, originRemote, progress);
            }
            deleteRemoteBranchIfExists(originalMasterRef, originRemote, progress);
            if (!tagAfterMerge && currentBranch != null) {
                pushTagRef(currentBranch, originRemote, progress);
            }
        }

        // Cleanup uses the hotfix base as the branch to check out when the hotfix branch is HEAD.
        cleanupBranches(branch, originalMasterRef, keepBranches, keepRemoteBranch, keepLocalBranch, forceDelete, squash, promptPolicy, progress);
    }

    /**
     * Sets Git-Flow up in the repository: saves the flow defaults, then creates develop and, if
     * the config is complete, master when they are missing locally, starting them from matching
     * remote branches and tracking those. Remote branches come from the origin remote when it has
     * both develop and master, otherwise from the first listed remote that has both.
     */
    @Override // norterex.FlowOperations
    public void execute(
            @NotNull final ProgressMonitor2 progressMonitor) throws GitException {
        // Set Git-Flow defaults
        GitFlowConfig.save(flowConfig, gitOperations.repo(), gitOperations.logger());

        // One ref snapshot serves all existence checks below; branches created here are not added
        // to it.
        RefDatabase refSnapshot = loadRefSnapshot();
        RemoteTracking remoteSettings = RemoteTracking.loadFrom(gitOperations.repo(), gitOperations.logger());

        // Search origin, if configured, but fall back to arbitrary remote
        Pair2<RefName, RefName> pair = null;
        final RefSettings originRemote = remoteSettings.getOriginRemote();
        Set<RefName> branchRefs = refSnapshot.getRefs();
        if (originRemote != null) {
            pair = findRemoteBranches(flowConfig, originRemote, branchRefs);
        }
        // pair is null when origin is unset or lacks either branch; the remotes are then tried in
        // order until one has both.
        if (pair == null) {
            for (RefSettings remote : remoteSettings.getRemotes()) {
                pair = findRemoteBranches(flowConfig, remote, branchRefs);
                if (pair != null) {
                    break;
                }
            }
        }

        RefName remoteDevelopRef = pair != null ? pair.getFirst() : null;
        RefName remoteMasterRef = pair != null ? pair.getSecond() : null;

        RefName developRef = flowConfig.getDevelopRef();
        if (!branchRefs.contains(developRef)) {
            // Without a remote develop the start point passed is null and no tracking is set.
            gitOperations.createBranch(developRef, remoteDevelopRef, false, progressMonitor);

            // Add tracking branch
            if (remoteDevelopRef != null) {
                gitOperations.setTracking(developRef, remoteDevelopRef, progressMonitor);
            }
        }

        // Master is left alone when the flow config reports itself incomplete or returns no master
        // ref.
        if (!flowConfig.isIncomplete()) {
            RefName masterRef = flowConfig.getMasterRef();
            if (masterRef != null && !branchRefs.contains(masterRef)) {
                gitOperations.createBranch(masterRef, remoteMasterRef, false, progressMonitor);

                // Add tracking branch
                if (remoteMasterRef != null) {
                    gitOperations.setTracking(masterRef, remoteMasterRef, progressMonitor);
                }
            }
        }
    }

    /**
     * Starts a release branch (release prefix plus name) from develop or the given local branch,
     * with the same checks as a hotfix start but governed by gitflow.multi-release; here the
     * one-release rule is checked before the clean tree.
     */
    @Override // norterex.FlowOperations
    protected RefName startBranchFrom(@NotNull final String name, @Nullable RefName currentBranch, final boolean periodicPull, @NotNull final DivergenceHandler divergenceHandler, @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        RemoteState remoteSnapshot = newRemoteState();

        currentBranch = requireLocalBranch(currentBranch != null ? currentBranch : flowConfig.getDevelopRef());

        if (!getConfigBooleanNoDefault("gitflow.multi-release")) {
            checkNoOtherRelease();
        }

        if (!getConfigBooleanNoDefault("gitflow.allowdirty")) {
            checkCleanWorkingTree();
        }

        // Branch and version tag must both be free; name 2.0 with tag prefix v requires tag v2.0
        // to be absent.
        RefName newBranch = checkBranchNotExists(RefName.branch(flowConfig.getReleasePrefix() + name));
        checkTagNotExists(RefName.tag(flowConfig.getVersionTagPrefix() + name));

        RemoteName remote = findRemote(currentBranch);
        if (periodicPull) {
            updateTracking(currentBranch, remote, progress);
        }

        if (hasRemoteBranch(currentBranch)) {
            syncBranch(currentBranch, false, divergenceHandler, remoteSnapshot, progress);
        }

        // Remember the base branch of the new branch
        writeBaseConfig(newBranch, currentBranch, false);

        // The base is recorded with false before the branch is created at it and checked out.
        gitOperations.createBranch(newBranch, currentBranch, false, progress);
        switchToBranch(newBranch, true, promptPolicy, progress);
        return newBranch;
    }

    /**
     * Finishes a release. Flags come from gitflow.release.finish.* entries and the parameters; the
     * work then goes to completeRelease when the release's base is the develop ref, otherwise to
     * completeReleaseFrom, which merges only into that base.
     */
    @Override // norterex.FlowOperations
    protected void updateBranch(@NotNull final RefName branch, final boolean periodicPull,
                                       final boolean createTag, @Nullable RefName tagRef,
                                       final boolean deleteBranch, final boolean pushChanges,
                                       @Nullable final String commitMessage,
                                       @NotNull final DivergenceHandler divergenceHandler, @NotNull final TagOverwritePolicy supportOptions,
                                       @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        RemoteState remoteSnapshot = newRemoteState();

        boolean keepBranches = !deleteBranch;
        boolean ffMaster = getConfigBoolean("release.finish.ff-master");
        // Precedence is !pushChanges || (!deleteBranch && config); with pushChanges false the
        // remote release branch is always kept.
        boolean keepRemoteBranch = !pushChanges || !deleteBranch && getConfigBoolean("release.finish.keepremote");
        boolean keepLocalBranch = !deleteBranch && getConfigBoolean("release.finish.keepLocal");
        boolean forceDelete = getConfigBoolean("release.finish.force-delete");
        boolean noBackMerge = getConfigBoolean("release.finish.nobackmerge");
        boolean noDevelopMerge = getConfigBoolean("release.finish.nodevelopmerge");
        // createTag false switches off all tag handling downstream.
        boolean noTag = !createTag;
        boolean push = getConfigBoolean("release.finish.push");
        boolean pushProduction = getConfigBoolean("release.finish.pushproduction");
        boolean pushDevelop = getConfigBoolean("release.finish.pushdevelop");
        boolean pushTag = getConfigBoolean("release.finish.pushtag");
        boolean squash = getConfigBoolean("release.finish.squash");
        boolean squashInfo = getConfigBoolean("release.finish.squash-info");

        // Signing and tag-message options abort when set, e.g. gitflow.release.finish.sign.
        checkGpgUnsupported("release.finish.sign");
        checkGpgUnsupported("release.finish.signingkey");
        checkGpgUnsupported("release.finish.message");
        checkGpgUnsupported("release.finish.messagefile");

        checkReleaseBranch(branch);
        // Default tag ref derived by getReleaseTag from the release branch.
        if (tagRef == null) {
            tagRef = getReleaseTag(branch, flowConfig);
        }
        RefName baseBranch = resolveFinishBase(branch, flowConfig.getDevelopRef(), "release");
        RemoteName remote = findRemote(baseBranch);
        if (keepRemoteBranch && keepLocalBranch) {
            keepBranches = true;
        }
        // pushChanges turns on all three push targets, and any target turns on push; pushChanges
        // false with only pushtag configured still gives push true.
        if (pushChanges) {
            pushProduction = true;
            pushDevelop = true;
            pushTag = true;
        }
        if (pushProduction || pushDevelop || pushTag) {
            push = true;
        }

        // Local existence and a clean tree are both required before any fetch.
        checkFeatureBranchExists(branch);
        checkCleanWorkingTree();
        if (hasRemoteBranch(branch)) {
            updateTracking(branch, remote, progress);
        }

        // A develop-based release goes through master and back into develop; any other base is
        // merged and tagged in place.
        if (flowConfig.getDevelopRef().equals(baseBranch)) {
            completeRelease(branch, periodicPull, noTag, tagRef, commitMessage, divergenceHandler, supportOptions, promptPolicy, progress,
                    push, ffMaster, squash, squashInfo, noBackMerge, noDevelopMerge, pushDevelop, pushProduction, pushTag,
                    keepBranches, keepRemoteBranch, keepLocalBranch, forceDelete, remote, remoteSnapshot);
        } else {
            completeReleaseFrom(branch, baseBranch, periodicPull, noTag, tagRef, commitMessage, divergenceHandler, supportOptions, promptPolicy, progress,
                    push, squash, squashInfo, pushDevelop, pushTag,
                    keepBranches, keepRemoteBranch, keepLocalBranch, forceDelete, remote, remoteSnapshot);
        }
    }

    /**
     * Starts a support branch (support prefix plus name) at a branch or tag that must be reachable
     * from the master ref; the base defaults to master. No base config is recorded and no sync is
     * done, only an optional fetch when the base is a branch ref.
     */
    @Override // norterex.FlowOperations
    protected RefName startFromTag(@NotNull final String name, @Nullable BranchName branchOrTag, final boolean periodicPull, @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        if (!getConfigBooleanNoDefault("gitflow.allowdirty")) {
            checkCleanWorkingTree();
        }

        RefName root = flowConfig.getMasterRef();
        if (branchOrTag == null) {
            branchOrTag = root;
        }
        RemoteName remote = findRemote(root);
        // Only branch refs are fetched; tags and other BranchName kinds skip the fetch.
        if (periodicPull && (branchOrTag instanceof RefName) && ((RefName) branchOrTag).isBranch()) {
            updateTracking((RefName) branchOrTag, remote, progress);
        }

        // The base is accepted when its commit is an ancestor of master's tip per
        // isAncestorCommit, such as an older tag on master; otherwise this fails.
        if (!hasSameTipAsBase(branchOrTag, root)) {
            throw new GitException("Given base '" + branchOrTag.getDisplayName() + "' is not a valid commit on '" +
                    root.getName() + "'.");
        }

        RefName newBranch = checkBranchNotExists(RefName.branch(flowConfig.getSupportPrefix() + name));
        gitOperations.createBranch(newBranch, branchOrTag, false, progress);
        switchToBranch(newBranch, true, promptPolicy, progress);
        return newBranch;
    }

    /**
     * Develop-based release finish: syncs release, master and develop, merges the release into
     * master, writes the tag, back-merges into develop, pushes and cleans up. updateBranch
     * prepares all flags.
     */
    private void completeRelease(@NotNull final RefName branch, final boolean periodicPull, final boolean noTag, @NotNull final RefName tagRef,
                                 @Nullable final String message, @NotNull final DivergenceHandler divergenceHandler,
                                 @NotNull final TagOverwritePolicy supportOptions, @NotNull final PromptPolicy promptPolicy,
                                 @NotNull final ProgressMonitor2 progress, final boolean push, final boolean ffMaster,
                                 final boolean squash, final boolean squashInfo, final boolean noBackMerge,
                                 final boolean noDevelopMerge, final boolean pushDevelop, final boolean pushProduction,
                                 final boolean pushTag, final boolean keepBranches, final boolean keepRemote,
                                 final boolean keepLocal, final boolean forceDelete, @Nullable final RemoteName remote,
                                 @NotNull final RemoteState remoteSnapshot) throws GitException {
        RefName masterRef = flowConfig.getMasterRef();
        RefName developRef = flowConfig.getDevelopRef();

        if (periodicPull) {
            updateTracking(masterRef, remote, progress);
            updateTracking(developRef, remote, progress);
        }

        // Each branch is synced only if it has a remote counterpart; master passes ffMaster as the
        // second argument.
        if (hasRemoteBranch(branch)) {
            syncBranch(branch, false, divergenceHandler, remoteSnapshot, progress);
        }
        if (hasRemoteBranch(masterRef)) {
            syncBranch(masterRef, ffMaster, divergenceHandler, remoteSnapshot, progress);
        }
        if (hasRemoteBranch(developRef)) {
            syncBranch(developRef, false, divergenceHandler, remoteSnapshot, progress);
        }
        // Fails before merging when the tag exists, the user declines to overwrite it and it does
        // not point at the release branch's commit; a tag on that same commit is accepted as it
        // is.
        if (!noTag && isTagOutdated(tagRef, supportOptions) && compareBranches(branch, tagRef) != 0) {
            throw new GitException("Tag already exists and does not point to release branch '" + branch.getName() + "'");
        }
        // Master receives the release unless the release tip is already its ancestor; the squash
        // path passes the message into the merge as well.
        if (!hasSameTip(branch, masterRef)) {
            switchToBranch(masterRef, false, promptPolicy, progress);
            if (!squash) {
                gitOperations.merge(branch, true, false, false, message, progress);
            } else {
                gitOperations.merge(branch, false, true, true, message, progress);
                if (squashInfo) {
                    gitOperations.repo().setSquashMessage(buildSquashMessage("Merged release branch '" + branch.getName() + "'"));
                }
                finishPendingSquash(progress);
            }
        }
        // Writes the tag when it is absent or may be overwritten; isTagOutdated consults
        // supportOptions again here when the tag exists.
        if (!noTag && !isTagOutdated(tagRef, supportOptions)) {
            resetToBase(tagRef, TAG_LAST_RELEASE_COMMIT.getValue() ? branch : masterRef, message, progress);
        }
        // Develop is compared with master by default, or with the release branch when nobackmerge
        // is set; nodevelopmerge skips the whole step.
        RefName developBase = !noBackMerge ? masterRef : branch;
        if (!noDevelopMerge && !hasSameTip(developBase, developRef)) {
            switchToBranch(developRef, false, promptPolicy, progress);

            if (!noBackMerge) {
                // The back-merge takes the tag when tagging is on, master otherwise.
                RefName base = !noTag ? tagRef : masterRef;
                gitOperations.merge(base, true, false, false, message, progress);
            } else {
                RefName base = branch;
                if (!squash) {
                    gitOperations.merge(base, true, false, false, message, progress);
                } else {
                    gitOperations.merge(base, false, true, true, message, progress);
                    if (squashInfo) {
                        gitOperations.repo().setSquashMessage(buildSquashMessage("Merged release branch '" + branch.getName() + "'"));
                    }
                    finishPendingSquash(progress);
                }
            }
        }

        // Pushes go to the release base's remote: develop and master through
        // deleteRemoteBranchIfExists, then the tag. A null remote makes each of them do nothing.
        if (push) {
            if (pushDevelop) {
                deleteRemoteBranchIfExists(developRef, remote, progress);
            }
            if (pushProduction) {
                deleteRemoteBranchIfExists(masterRef, remote, progress);
            }
            if (!noTag && pushTag) {
                pushTagRef(tagRef, remote, progress);
            }
        }

        // Here cleanup runs after pushing, with master as the branch to check out if needed.
        cleanupBranches(branch, masterRef, keepBranches, keepRemote, keepLocal, forceDelete, squash, promptPolicy, progress);
    }

    /**
     * Release finish for a base other than develop: syncs release and base, merges into the base,
     * writes the tag, cleans up and then pushes the base and tag. There is no master step and no
     * back-merge.
     */
    private void completeReleaseFrom(@NotNull final RefName branch, @NotNull final RefName baseBranch, final boolean periodicPull,
                                     final boolean noTag, @NotNull final RefName tagRef, @Nullable final String message,
                                     @NotNull final DivergenceHandler divergenceHandler, @NotNull final TagOverwritePolicy supportOptions,
                                     @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress,
                                     final boolean push, final boolean squash, final boolean squashInfo,
                                     final boolean pushBase, final boolean pushTag, final boolean keepBranches,
                                     final boolean keepRemote, final boolean keepLocal, final boolean forceDelete,
                                     @Nullable final RemoteName remote, @NotNull final RemoteState remoteSnapshot) throws GitException {
        if (periodicPull) {
            updateTracking(baseBranch, remote, progress);
        }

        if (hasRemoteBranch(branch)) {
            syncBranch(branch, false, divergenceHandler, remoteSnapshot, progress);
        }
        if (hasRemoteBranch(baseBranch)) {
            syncBranch(baseBranch, false, divergenceHandler, remoteSnapshot, progress);
        }
        // The same existing-tag guard as in completeRelease.
        if (!noTag && isTagOutdated(tagRef, supportOptions) && compareBranches(branch, tagRef) != 0) {
            throw new GitException("Tag already exists and does not point to release branch '" + branch.getName() + "'");
        }
        if (!hasSameTip(branch, baseBranch)) {
            switchToBranch(baseBranch, false, promptPolicy, progress);
            if (!squash) {
                gitOperations.merge(branch, true, false, false, message, progress);
            } else {
                gitOperations.merge(branch, false, true, true, message, progress);
                if (squashInfo) {
                    gitOperations.repo().setSquashMessage(buildSquashMessage("Merged release branch '" + branch.getName() + "'"));
                }
                finishPendingSquash(progress);
            }
        }

        if (!noTag && !isTagOutdated(tagRef, supportOptions)) {
            resetToBase(tagRef, TAG_LAST_RELEASE_COMMIT.getValue() ? branch : baseBranch, message, progress);
        }

        // Unlike completeRelease, cleanup runs before the pushes.
        cleanupBranches(branch, baseBranch, keepBranches, keepRemote, keepLocal, forceDelete, squash, promptPolicy, progress);

        if (push) {
            if (pushBase) {
                deleteRemoteBranchIfExists(baseBranch, remote, progress);
            }
            if (!noTag && pushTag) {
                pushTagRef(tagRef, remote, progress);
            }
        }
    }

    /**
     * Commits a pending squash merge with the stored squash message unless hasSquashMerge reports
     * true; with no stored message resolveSquashMessage throws.
     */
    private void finishPendingSquash(@NotNull ProgressMonitor2 progress) throws GitException {
        if (!gitOperations.hasSquashMerge()) {
            gitOperations.commit(resolveSquashMessage(null), null, progress, PasswordProvider.DEFAULT);
        }
    }

    /**
     * Requires a local branch of that name; feature, hotfix and release finishes all use it.
     * Returns its argument.
     */
    private RefName checkFeatureBranchExists(@NotNull final RefName branch) throws GitException {
        Assertions.check(branch.isBranch());

        if (!isLocalBranch(branch)) {
            throw new GitException("Branch '" + branch.getName() + "' does not exist and is required.");
        }
        return branch;
    }

    /**
     * Counterpart used by the starts; the assertion requires a branch-kind ref.
     */
    private RefName checkBranchNotExists(@NotNull final RefName branch)
            throws GitException {
        Assertions.check(branch.isBranch());

        if (isLocalBranch(branch)) {
            throw new GitException("Branch '" + branch.getName() + "' already exists. Pick another name.");
        }
        return branch;
    }

    /**
     * Asserts a tag ref and rejects it when isLocalBranch reports it present.
     */
    private void checkTagNotExists(@NotNull final RefName tag) throws GitException {
        Assertions.check(tag.isTag());
        if (isLocalBranch(tag)) {
            throw new GitException("Tag '" + tag.getName() + "' already exists. Pick another name.");
        }
    }

    /**
     * The working tree is checked before the index, so a tree with both kinds of change reports
     * the unstaged one.
     */
    private void checkCleanWorkingTree() throws DirtyTreeException {
        if (!gitOperations.isWorkingTreeClean()) {
            throw new DirtyTreeException("fatal: Working tree contains unstaged changes. Aborting.");
        }
        if (!gitOperations.isIndexClean()) {
            throw new DirtyTreeException("fatal: Index contains uncommited changes. Aborting.");
        }
    }

    /**
     * Requires a local ref present in a freshly loaded snapshot; returns it unchanged so callers
     * can assign in one step.
     */
    @NotNull
    private RefName requireLocalBranch(@NotNull final RefName refName)
            throws GitException {
        if (!refName.isLocal() || !loadRefSnapshot().localBranches().contains(refName)) {
            throw new GitException("Base '" + refName.getName() + "' needs to be a branch. It does not exist and is required.");
        }
        return refName;
    }

    /**
     * Fails when listBranches(false) returns anything, naming the first entry in the set's
     * iteration order.
     */
    private void checkNoOtherHotfix() throws GitException {
        final Set<String> hotfixes = listBranches(false);
        if (hotfixes.size() > 0) {
            final String branch = (String) CollectionUtil.asList(hotfixes).get(0);
            throw new GitException("There is an existing hotfix branch '" + branch + "'. Finish that one first.",
                    "To work with multiple hotfixes at the same time, configure Git config option " +
                            "'gitflow.multi-hotfix=true'.");
        }
    }

    /**
     * Same rule for releases, through listReleases(false).
     */
    private void checkNoOtherRelease() throws GitException {
        final Set<String> releases = listReleases(false);
        if (releases.size() > 0) {
            final String release = (String) CollectionUtil.asList(releases).get(0);
            throw new GitException("There is an existing release branch '" + release + "'. Finish that one first.",
                    "To work with multiple releases at the same time, configure Git config option 'gitflow.multi-release=true'.");
        }
    }

    /**
     * Looks up the tracked remote branch, falling back to toRemoteBranch's mapping, and tests it
     * against a fresh snapshot; the argument must be a local ref.
     */
    private boolean hasRemoteBranch(@NotNull final RefName branch) {
        Assertions.check(branch.isLocal());

        final Set<RefName> refs = loadRefSnapshot().getRefs();
        RefName branchRef = findBranchRef(branch);
        if (branchRef == null) {
            branchRef = toRemoteBranch(branch);
        }
        return refs.contains(branchRef);
    }

    /**
     * Returns false when the tag does not exist. For an existing tag it asks supportOptions: true
     * (overwrite) yields false, false yields true, and null cancels the whole operation with
     * CancelledException. A true result thus means the tag exists and must be kept.
     */
    private boolean isTagOutdated(@NotNull final RefName tag,
                                  @NotNull final TagOverwritePolicy supportOptions)
            throws CancelledException {
        Assertions.check(tag.isTag());

        final Set<RefName> branchRefs = loadRefSnapshot().getRefs();
        if (!branchRefs.contains(tag)) {
            return false;
        } else {
            final Boolean canOverwrite = supportOptions.shallOverwriteTag(tag);
            if (canOverwrite == null) {
                // User canceled or choose not to answer the question
                throw new CancelledException();
            }
            return !canOverwrite;
        }
    }

    /**
     * Takes a remote-tracking ref; if the snapshot contains it, pushes to its remote one refspec
     * pair with an empty source and the full name of the matching branch as destination, otherwise
     * only logs.
     */
    private void deleteRemoteBranch(@NotNull final RefName branch,
                                    @NotNull final ProgressMonitor2 progress)
            throws GitException {
        final RemoteName remote = branch.getRemoteRef();
        final Set<RefName> refs = loadRefSnapshot().getRefs();
        if (refs.contains(branch)) {
            push(remote,
                    Collections.singletonList(RefSpecPair.of("", RefName.branch(branch.getBranchName()).getFullName(), false)), false, progress);
        } else {
            progress.log("Trying to delete the remote branch '" + branch.getName() + "', but it does not exists in" +
                    " '" + remote.getName() + "'");
        }
    }

    /**
     * The same local-branch test as requireLocalBranch, returned as a boolean; asserts a local
     * ref.
     */
    private boolean isLocalBranch2(@NotNull final RefName refName) {
        Assertions.check(refName.isLocal());

        final Set<RefName> localBranches = loadRefSnapshot().localBranches();
        return localBranches.contains(refName);
    }

    /**
     * Reads the gitflow entry for the key with false as the default.
     */
    private boolean getConfigBoolean(@NotNull final String name) {
        return getConfigBooleanOrDefault(name, false);
    }

    /**
     * Splits the key at its last dot into subsection and name under section gitflow:
     * feature.finish.no-ff gives subsection feature.finish and name no-ff, and a key without a dot
     * has no subsection. The IllegalArgumentException from a value that is not a boolean becomes
     * GitException, thrown through SneakyThrows without a throws clause.
     */
    @SneakyThrows
    private boolean getConfigBooleanOrDefault(@NotNull final String key, final boolean defaultValue) {
        final StoredConfig config = gitOperations.repo().getConfig();
        try {
            final int pos = key.lastIndexOf(".");
            return config.getBoolean("gitflow", pos >= 0 ? key.substring(0, pos) : null,
                    pos >= 0 ? key.substring(pos + 1) : key,
                    defaultValue);
        } catch (IllegalArgumentException x) {
            throw new GitException(x);
        }
    }

    /**
     * Splits at the first dot into section and name with no subsection, so gitflow.multi-hotfix
     * reads section gitflow, name multi-hotfix. At least one character must precede the dot; an
     * unset entry means false.
     */
    @SneakyThrows
    private boolean getConfigBooleanNoDefault(@NotNull final String name) {
        final StoredConfig config = gitOperations.repo().getConfig();
        final int pos = name.indexOf(".");
        Assertions.check(pos >= 1);

        try {
            return config.getBoolean(name.substring(0, pos), name.substring(pos + 1), false);
        } catch (IllegalArgumentException x) {
            throw new GitException(x);
        }
    }

    /**
     * Fails when the gitflow entry for the key has any value, using the same last-dot split as
     * getConfigBooleanOrDefault; release.finish.sign reads gitflow.release.finish.sign.
     */
    @SneakyThrows
    private void checkGpgUnsupported(@NotNull final String key) {
        final StoredConfig config = gitOperations.repo().getConfig();
        int pos = key.lastIndexOf(".");
        if (config.getString("gitflow", pos >= 0 ? key.substring(0, pos) : null, pos >= 0 ? key.substring(pos + 1)
                : key) != null) {
            throw new GitException("Flag '" + key + "' is not supported by the builtin Git-Flow-Operations.");
        }
    }

    /**
     * Puts a subject line into the stored squash message. No stored message gives the subject
     * alone; a message starting with the squash header gets the subject inserted right after that
     * header; any other message becomes subject, blank line, old text. E.g. header plus abc
     * becomes header, subject, blank line, abc.
     */
    private String buildSquashMessage(@NotNull final String subject) {
        String oldMessage = gitOperations.repo().getSquashMessage();
        if (oldMessage == null) {
            return subject;
        }
        final String prefix = "Squashed commit of the following:\n\n";
        if (oldMessage.startsWith("Squashed commit of the following:\n\n")) {
            return prefix + subject + "\n\n" +
                    oldMessage.substring(prefix.length());
        }
        return subject + "\n\n" + oldMessage;
    }

    /**
     * Picks the explicit message first, then the stored squash message, and throws if neither
     * exists, so the result is never null.
     */
    @NotNull
    private String resolveSquashMessage(@Nullable final String fallback) throws GitException {
        if (fallback != null) {
            return fallback;
        }
        String message = gitOperations.repo().getSquashMessage();
        if (message != null) {
            return message;
        }
        throw new GitException("No squash message is configured");
    }

    /**
     * Returns whether branch's commit is an ancestor of other's commit as isAncestorCommit
     * decides; callers use it to skip merges that would add nothing. Both revisions must resolve.
     */
    private boolean hasSameTip(RefName branch, RefName other) throws GitException {
        final RepoConfig repo = gitOperations.repo();
        return isAncestorCommit(repo.requireRevision(branch), repo.requireRevision(other), repo);
    }

    /**
     * Same test with a BranchName, such as a tag, as the first side.
     */
    private boolean hasSameTipAsBase(BranchName branch, RefName other) throws GitException {
        final RepoConfig repo = gitOperations.repo();
        return isAncestorCommit(repo.requireRevision(branch), repo.requireRevision(other), repo);
    }

    /**
     * Compare branches by their commit.
     *
     * @param localBranchRef The first branch
     * @param remoteBranchRef The second branch
     * @return 0 if both branch point to the same commit
     * 1 if the commit of the first branch is an ancestor of the commit of the second one
     * 2 if the commit of the second branch is an ancestor of the commit of the first one
     * 3 if both branch contain commits which the respective other branch doesn't have
     * 4 there is no common ancestor
     */
    private int compareBranches(@NotNull final RefName localBranchRef, @NotNull final RefName remoteBranchRef) throws GitException {
        final RepoConfig repo = gitOperations.repo();
        final CommitId leftCommit = repo.requireRevision(localBranchRef);
        final CommitId rightCommit = repo.requireRevision(remoteBranchRef);

        // Same commit
        if (Objects.equals(leftCommit, rightCommit)) {
            return 0;
        }

        if (isAncestorCommit(leftCommit, rightCommit, repo)) {
            return 1;
        } else if (isAncestorCommit(rightCommit, leftCommit, repo)) {
            return 2;
        }

        // Find a common base from which we can continue
        CommitId commonBase = findMergeBase(leftCommit, rightCommit, repo);
        // A merge base means shared history with both sides ahead, which is result 3.
        if (commonBase != null) {
            return 3;
        }

        // Even if both branches have the same name, there might be no
        // common ancestor
        return 4;
    }

    /**
     * Builds a new HistoryWalker for each call, with the candidate ancestor as source and the
     * descendant as target.
     */
    private static boolean isAncestorCommit(final CommitId ancestor, final CommitId commit, final RepoConfig repo) throws CancelledException {
        final HistoryWalker walker = HistoryWalker.create(repo);
        walker.setTarget(commit);
        walker.setSource(ancestor);
        return walker.isAncestorOf(CommitFilter.DEFAULT);
    }

    @Nullable
    private static CommitId findMergeBase(final CommitId leftCommit, final CommitId rightCommit, final RepoConfig repo) throws CancelledException {
        CommitId commonBase;
        // compareBranches treats a null result as no common ancestor.
        commonBase = HistoryWalker.findCommonBase(leftCommit, rightCommit, repo.getRepository(), CommitFilter.DEFAULT);
        return commonBase;
    }

    /**
     * Fetches the whole remote so the following syncs see its latest state; a null remote means a
     * local-only setup and nothing happens. Nothing is pushed.
     */
    private void pushBranches(@Nullable final RemoteName remote, @NotNull final ProgressMonitor2 progress) {
        if (remote == null) {
            // Local only -> do nothing!
            return;
        }

        // Ensure that remote is up-to-date
        gitOperations.fetch(remote, progress, PasswordProvider.DEFAULT);
    }

    /**
     * Pushes the local branch to its remote counterpart: to the tracked branch when findBranchRef
     * returns one on the same remote, otherwise to the given remote's branch of the same short
     * name, e.g. local develop on remote origin without tracking targets origin/develop. A null
     * remote does nothing.
     */
    private void deleteRemoteBranchIfExists(@NotNull final RefName remoteBranchRef, @Nullable final RemoteName remote,
                                            @NotNull final ProgressMonitor2 progress)
            throws GitException {
        if (remote == null) {
            // Local only is a valid setting. Don't push nor delete
            return;
        }

        final RefName refFromRemote = findBranchRef(remoteBranchRef);
        if (refFromRemote != null && RemoteName.isSameRemote(refFromRemote.getRemoteRef(), remote)) {
            push(refFromRemote.getRemoteRef(), buildPushRefspecs(remoteBranchRef, refFromRemote), false, progress);
        } else {
            push(remote, buildPushRefspecs(remoteBranchRef, RefName.remoteBranch(remote.getName(), remoteBranchRef.getShortName())), false, progress);
        }
    }

    /**
     * Pushes the tag under its full name to the same name; nothing happens without a remote.
     */
    private void pushTagRef(@NotNull final RefName tagRef, @Nullable final RemoteName remote, @NotNull final ProgressMonitor2 progress) throws GitException {
        if (remote == null) {
            // If it's a local only release, don't push anything
            return;
        }

        push(remote, Collections.singletonList(RefSpecPair.of(tagRef.getFullName(), tagRef.getFullName(), false)),
                false, progress);
    }

    /**
     * Passes the ref's short name, the base and the message to resetBranch with true as the third
     * argument; a null ref is skipped.
     */
    private void resetToBase(@Nullable final RefName branch, @NotNull final BranchName base, @Nullable final String tagMessage, @NotNull final ProgressMonitor2 progress) throws GitException {
        if (branch == null) {
            return;
        }

        gitOperations.resetBranch(branch.getShortName(), base, true, tagMessage, progress);
    }

    /**
     * A true result from gitOperations.push is turned into GitException.
     */
    private void push(RemoteName remote, List refspecs, boolean force, ProgressMonitor2 progress) throws GitException {
        boolean result = gitOperations.push(remote, refspecs, force, progress, PasswordProvider.DEFAULT);
        if (result) {
            throw new GitException("Pushing to " + remote + " has failed.");
        }
    }

    /**
     * Prefix test on the short name, e.g. hotfix/1.0.1 passes with prefix hotfix/.
     */
    private void checkHotfixBranch(RefName branch) throws FlowException {
        if (!branch.getShortName().startsWith(flowConfig.getHotfixPrefix())) {
            throw new FlowException("Branch '" + branch.getName() + "' is no hotfix-branch.",
                    "You have to be on a hotfix-branch to finish a hotfix.");
        }
    }

    /**
     * Same prefix test for releases with the release prefix.
     */
    private void checkReleaseBranch(RefName branch) throws FlowException {
        if (!branch.getShortName().startsWith(flowConfig.getReleasePrefix())) {
            throw new FlowException("Branch '" + branch.getName() + "' is no release-branch.",
                    "You have to be on a release-branch to finish a release.");
        }
    }

    /**
     * rebaseMode true rebases branchName onto currentBranch (from base when given), refreshes the
     * recorded base config when the rebase has ended and agrees with the recorded branch and
     * commit, and marks the branch rewritten against its tracked remote tip. rebaseMode false
     * checks out branchName and merges currentBranch into it. The gitOperations parameter shadows
     * the field.
     */
    private void integrateBranch(@NotNull RefName branchName, @NotNull RefName currentBranch, boolean rebaseMode, @Nullable CommitId base, @NotNull RepoContext gitOperations, @NotNull PromptPolicy promptPolicy, @NotNull ProgressMonitor2 progress) throws GitException {
        if (rebaseMode) {
            gitOperations.rebase(branchName, base, currentBranch, false, progress, PasswordProvider.DEFAULT, CommitFilter.DEFAULT);
            Pair2<RefName, CommitId> data = readBaseConfig(branchName);
            RefName configuredBranch = data != null ? data.getFirst() : null;
            CommitId fromCommit = data != null ? data.getSecond() : null;
            // Absent recorded data counts as agreeing; a rebase still in progress leaves the
            // config untouched.
            if (!gitOperations.repo().isRebasing() && (configuredBranch == null || Objects.equals(currentBranch, configuredBranch)) && (fromCommit == null || base == null || Objects.equals(base, fromCommit))) {
                // The rebase has finished onto the configured base branch and from the configured base commit,
                // so update the base configuration
                writeBaseConfig(branchName, currentBranch, true);
            }
            // Update the merge base with the tracked branch
            RefName refFromRemote = findBranchRef(branchName);
            // Only a tracked branch is passed to markRewritten, with its local and remote-tracking
            // commits.
            if (refFromRemote != null) {
                markRewritten(branchName, gitOperations.repo().requireRevision(branchName), gitOperations.repo().requireRevision(refFromRemote));
            }
        } else {
            switchToBranch(branchName, false, promptPolicy, progress);
            gitOperations.merge(currentBranch, true, true, false, null, progress);
        }
    }

    /**
     * Last part of a feature finish: the tree must be clean, the base is pushed when push is set,
     * the base is checked out unless HEAD is the feature branch, and cleanupBranches does the
     * rest, switching away from the feature itself when its local branch is deleted.
     */
    private void completeFeature(RefName branchName, RefName currentBranch, boolean push, boolean keepBranches, boolean keepRemote, boolean keepLocal, boolean forceDelete, boolean squash, @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        checkCleanWorkingTree();

        if (push) {
            deleteRemoteBranchIfExists(currentBranch, findRemote(currentBranch), progress);
        }

        RefName headRef = gitOperations.repo().getHeadRef();
        if (headRef == null || !headRef.equals(branchName)) {
            gitOperations.switchBranch(currentBranch, null, false, true, promptPolicy, progress, PasswordProvider.DEFAULT);
        }

        cleanupBranches(branchName, currentBranch, keepBranches, keepRemote, keepLocal, forceDelete, squash, promptPolicy, progress);
    }

    /**
     * Deletes the tracked remote branch unless keepRemote, the local branch unless keepLocal, and
     * clears the branch configuration once neither a remote nor a local branch is left.
     * keepBranches true skips all of it, the config removal included.
     */
    private void cleanupBranches(RefName branchName, RefName currentBranch, boolean keepBranches, boolean keepRemote, boolean keepLocal, boolean forceDelete, boolean squash, @NotNull final PromptPolicy promptPolicy, @NotNull final ProgressMonitor2 progress) throws GitException {
        if (keepBranches) {
            // User intentionally asked for no cleanup at all
            return;
        }

        if (!keepRemote) {
            final RefName remoteBranchRef = findBranch(branchName);
            if (remoteBranchRef != null) {
                deleteRemoteBranch(remoteBranchRef, progress);
            }
        }

        if (!keepLocal) {
            // Git refuses to delete the checked-out branch, so HEAD moves to currentBranch first.
            if (branchName.equals(gitOperations.repo().getHeadRef())) {
                switchToBranch(currentBranch, false, promptPolicy, progress);
            }
            if (forceDelete) {
                gitOperations.deleteLocalBranch(branchName, progress);
            } else if (!squash) {
                gitOperations.deleteLocalBranch(branchName, progress);
            } else {
                gitOperations.deleteLocalBranch(branchName, progress);
            }
        }

        // Neither a tracked nor a local branch is left, so the branch configuration is no longer needed
        if (!hasRemoteBranch(branchName) && !isLocalBranch2(branchName)) {
            clearBranchConfig(branchName);
        }
    }

    /**
     * Same prefix test for features with the feature prefix.
     */
    private void checkFeatureBranch(RefName branchName) throws FlowException {
        if (!branchName.getShortName().startsWith(flowConfig.getFeaturePrefix())) {
            throw new FlowException("Branch '" + branchName.getName() + "' is no feature-branch.",
                    "You have to be on a feature-branch to finish a feature.");
        }
    }

    /**
     * Reads the named file in the .gitflow directory under the Git directory as UTF-8 and trims
     * it; returns null when the directory or file is missing. IOException becomes GitException.
     */
    @Nullable
    private String readFlagFile(@NotNull final String fileName) throws GitException {
        try {
            Path gitFlowDir = gitOperations.repo().getGitDir().resolve(".gitflow");
            if (!Files.isDirectory(gitFlowDir)) {
                return null;
            }
            Path file = gitFlowDir.resolve(fileName);
            if (!Files.isRegularFile(file)) {
                return null;
            }
            try (InputStream inputStream = Files.newInputStream(file)) {
                return new String(StreamUtil.readAll(inputStream), StandardCharsets.UTF_8).trim();
            }
        } catch (IOException x) {
            throw new GitException(x);
        }
    }

    /**
     * Creates the .gitflow directory as needed, then writes the content through IoUtil.newWriter.
     */
    private void writeFlagFile(@NotNull final String fileName, @NotNull final String content) throws GitException {
        final Path gitFlowDir = gitOperations.repo().getGitDir().resolve(".gitflow");
        try {
            Files.createDirectories(gitFlowDir);
            try (Writer writer = IoUtil.newWriter(gitFlowDir.resolve(fileName))) {
                writer.write(content);
            }
        } catch (IOException x) {
            throw new GitException(x);
        }
    }

    /**
     * Returns quietly when the directory or the file is absent.
     */
    private void deleteFlagFile(@NotNull final String fileName) throws GitException {
        try {
            Path gitFlowDir = gitOperations.repo().getGitDir().resolve(".gitflow");
            if (!Files.isDirectory(gitFlowDir)) {
                return;
            }
            Path file = gitFlowDir.resolve(fileName);
            if (!Files.isRegularFile(file)) {
                return;
            }
            Files.deleteIfExists(file);
        } catch (IOException x) {
            throw new GitException(x);
        }
    }

    /**
     * Asserts a remote-tracking ref and builds one refspec pair from the local branch's full name
     * to the full name of the branch part of the remote ref, e.g. local develop with
     * origin/develop targets develop on the remote.
     */
    private static List buildPushRefspecs(RefName localBranch, RefName remoteTrackingBranch) {
        Assertions.check(remoteTrackingBranch.isRemote(false));
        return Collections.singletonList(RefSpecPair.of(localBranch.getFullName(), RefName.branch(remoteTrackingBranch.getBranchName()).getFullName(), false));
    }

    /**
     * Shared hint for both conflict FlowExceptions in finishBranch.
     */
    private static String conflictMessage() {
        return "Resolve these conflicts (using Query|Conflict Solver), commit the resolution and invoke Finish again.";
    }

    /**
     * Scans refs for remote branches on the given remote whose branch name equals the configured
     * develop or master name; returns (develop, master) only when both are found, otherwise null.
     * Remote refs without a remote part are logged and skipped.
     */
    @Nullable
    private static Pair2<RefName, RefName> findRemoteBranches(GitFlowConfig gitFlowConfig, RefSettings remote, Set<RefName> branches) {
        RefName developRef = null;
        RefName masterRef = null;
        for (RefName ref : branches) {
            if (!ref.isRemote(false)) {
                continue;
            }
            RemoteName remoteName = ref.getRemote();
            if (remoteName == null) {
                log.warn("Remote branch '" + ref + "' has no remote-part.");
                continue;
            }
            if (!Objects.equals(remoteName.getName(), remote.getRemoteName())) {
                // Not for searched remote
                continue;
            }
            if (ref.getBranchName().equals(gitFlowConfig.getDevelopBranch())) {
                developRef = ref;
            } else if (ref.getBranchName().equals(gitFlowConfig.getMasterBranch())) {
                masterRef = ref;
            }
        }

        if (developRef != null && masterRef != null) {
            return new Pair2<>(developRef, masterRef);
        }
        return null;
    }

    /**
     * Reads the index through getDirCache(true); a null result counts as no conflicts.
     */
    private static boolean hasConflicts(@NotNull RepoConfig repo) {
        GitIndexFile dirCache = repo.getDirCache(true);
        return dirCache != null && dirCache.getCache().hasConflicts();
    }
}
