package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RebaseAction implements Action {
    @Nullable
    private final CommitInfo upstream;
    @Nullable
    private final CommitId splitCommitId;
    @NotNull
    private final RebaseMode mode;
    @Nullable
    private final List explicitIds;
    @Nullable
    private final List rewriteIds;
    /**
     * Caps how many done commits orderTodo collects when the state gives no done entries; it is
     * read from the state's current step.
     */
    private final int maxAdded;
    /**
     * Not final because remap replaces it; remap also checks that it stays non-null.
     */
    @NotNull
    private CommitId headId;
    @Nullable
    private CommitId aboveId;
    @Nullable
    private CommitId belowId;
    @Nullable
    private CommitId lastId;
    @Nullable
    private CommitId upstreamId;
    @Nullable
    private Commit aboveCommit;
    @Nullable
    private Commit belowCommit;
    @Nullable
    private Commit lastCommit;

    protected RebaseAction(@NotNull RebaseState state, @NotNull CommitId headId) {
        this.headId = headId;
        this.aboveId = state.getOrigHead();
        this.belowId = state.getRewritten();
        this.lastId = state.getOnto();
        this.upstream = state.getHeadCommit();
        this.upstreamId = this.upstream != null ? this.upstream.getId() : null;
        this.splitCommitId = state.getAmendedCommit();
        this.mode = state.getMode();
        this.explicitIds = state.getTodoEntries();
        this.rewriteIds = state.getDoneEntries();
        this.maxAdded = state.getCurrentStep();
    }

    @Override
    public void remap(Map map) {
        // remapId returns null only for a null input, so this check only restates that the head id
        // is never null.
        this.headId = (CommitId)Assertions.requireNonNull(remapId(this.headId, map));
        this.aboveId = remapId(this.aboveId, map);
        this.upstreamId = remapId(this.upstreamId, map);
        this.belowId = remapId(this.belowId, map);
        this.lastId = remapId(this.lastId, map);
    }

    @Nullable
    private static CommitId remapId(@Nullable CommitId id, Map map) {
        if (id == null) {
            return null;
        } else {
            Commit commit = (Commit)map.get(id);
            return commit == null ? id : commit.getCommitId();
        }
    }

    @Override
    @Nullable
    public Pair2 prepare(List list) {
        // Clearing the previous matches keeps stale commits from an earlier prepare out of apply
        // when the ids are missing this time.
        Commit headCommit = null;
        this.aboveCommit = null;
        this.belowCommit = null;
        this.lastCommit = null;
        // The else-if chain gives a commit only its first matching role, in the order head, above,
        // below, last.
        for(Commit commit : (List<Commit>) list) {
            CommitId id = commit.getId();
            if (Objects.equals(id, this.headId)) {
                headCommit = commit;
            } else if (Objects.equals(id, this.aboveId)) {
                this.aboveCommit = commit;
            } else if (Objects.equals(id, this.belowId)) {
                this.belowCommit = commit;
            } else if (Objects.equals(id, this.lastId)) {
                this.lastCommit = commit;
            }
        }
        // Without the head commit in the list there is no rebase to show; the null result means no
        // label.
        if (headCommit == null) {
            return null;
        } else {
            // The head must be distinct from the other three commits, and below must differ from
            // above when below is present.
            Assertions.check(this.aboveCommit != headCommit);
            Assertions.check(this.belowCommit != headCommit);
            Assertions.check(this.lastCommit != headCommit);
            Assertions.check(this.belowCommit == null || this.belowCommit != this.aboveCommit);
            StringBuilder stringBuilder = new StringBuilder();
            // Split and modify modes need splitCommitId; requireNonNull fails if the state had
            // none.
            if (this.mode == RebaseMode.split) {
                stringBuilder.append("splitting commit ").append(CommitNames.nameOf((CommitId)Assertions.requireNonNull(this.splitCommitId)));
            } else if (this.mode == RebaseMode.modify) {
                stringBuilder.append("modifying commit ").append(CommitNames.nameOf((CommitId)Assertions.requireNonNull(this.splitCommitId)));
            } else if (this.mode == RebaseMode.interactive) {
                stringBuilder.append("interactive rebasing");
            } else {
                stringBuilder.append("rebasing");
            }
            if (this.upstream != null) {
                stringBuilder.append(": ").append(RefNames.shorten(this.upstream.getMessage()));
            }
            // orderTodo mutates parents and progress of the listed commits before the label is
            // returned.
            this.orderTodo(list);
            // The true flag makes WorkingTreeInserter create an insertion even when the tree and
            // index are clean.
            return new Pair2(stringBuilder.toString(), Boolean.valueOf(true));
        }
    }

    @Override
    public void apply(Commit commit) {
        // Adds the link in both directions, using the commit found by the latest prepare.
        if (this.aboveCommit != null) {
            commit.addParent(this.aboveCommit);
            this.aboveCommit.addChild(commit);
        }
    }

    private void orderTodo(@NotNull List list) {
        if (this.aboveId != null) {
            // hashSet collects ancestors of head, hashSet2 ancestors of above outside head's
            // ancestry, and hashSet3 ancestors of the target outside head's ancestry; arrayList
            // gathers above-side commits and arrayList2 done commits.
            HashSet hashSet = new HashSet();
            HashSet hashSet2 = new HashSet();
            HashSet hashSet3 = new HashSet();
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            HashSet hashSet4 = new HashSet();
            // The targets are the upstream id when there are no explicit ids, otherwise every
            // explicit id.
            if (this.upstreamId != null && this.explicitIds == null) {
                hashSet4.add(this.upstreamId);
            }
            if (this.explicitIds != null) {
                hashSet4.addAll(this.explicitIds);
            }
            Commit commit = null;
            Commit commit2 = null;
            HashSet hashSet5 = new HashSet();
            // The scan depends on list order: a commit counts as an ancestor only if a descendant
            // earlier in the list already added it to a set; hashSet5 ends up holding the commits
            // visited before any break.
            for(Commit commit3 : (List<Commit>) list) {
                hashSet5.add(commit3);
                CommitId id = commit3.getId();
                List parents = commit3.getParents();
                boolean bl = Objects.equals(this.headId, id);
                if (bl) {
                    commit = commit3;
                }
                // The commit found for lastId becomes the end point unless the meeting point below
                // is reached first.
                if (Objects.equals(this.lastId, id) && commit2 == null) {
                    commit2 = commit3;
                }
                boolean bl2 = bl || hashSet.contains(commit3);
                if (bl2) {
                    hashSet.addAll(parents);
                }
                boolean bl3 = Objects.equals(this.aboveId, id) || hashSet2.contains(commit3);
                if (bl3 && !bl2) {
                    hashSet2.addAll(parents);
                }
                // A target counts only when it is the last one left: with targets {a, b} and a
                // listed first, a is seen while two remain (size 2, so false), then b matches with
                // size 1 (true). The target is therefore the last explicit id met in the list, or
                // the upstream.
                boolean bl4 = hashSet4.size() == 1 && hashSet4.contains(id);
                hashSet4.remove(id);
                boolean bl5 = bl4 || hashSet3.contains(commit3);
                if (bl5 && !bl2) {
                    hashSet3.addAll(parents);
                }
                if (!bl2) {
                    if (bl5 && !bl4) {
                        if (arrayList2.size() < this.maxAdded) {
                            arrayList2.add(commit3);
                        }
                    } else if (bl3) {
                        arrayList.add(commit3);
                    }
                } else if (bl3 && commit2 == null) {
                    commit2 = commit3;
                    break;
                }
            }
            // Relinking needs both the head and an end point; otherwise progress is left
            // unchanged.
            if (commit != null && commit2 != null) {
                if (hashSet2.size() > 0) {
                    // Connects the oldest collected above-side commit with head, skipping any link
                    // that would form a cycle among the visited commits.
                    LogGraphBuilder.addParentUnlessCyclic((Commit)arrayList.get(arrayList.size() - 1), commit, hashSet5);
                }
                // Connects head to the newest done commit and the oldest done commit to the end
                // point, unless the end point is head itself or either commit is already
                // above-side or done.
                if (arrayList2.size() > 0) {
                    if (!hashSet2.contains(commit) && !arrayList2.contains(commit)) {
                        LogGraphBuilder.addParentUnlessCyclic(commit, (Commit)arrayList2.get(0), hashSet5);
                    }
                    if (commit != commit2 && !hashSet2.contains(commit2) && !arrayList2.contains(commit2)) {
                        LogGraphBuilder.addParentUnlessCyclic((Commit)arrayList2.get(arrayList2.size() - 1), commit2, hashSet5);
                    }
                }
                List list2 = this.explicitIds != null ? this.explicitIds : ListUtil.copyOf(Commit.toCommitIdList(arrayList));
                List list3 = this.rewriteIds != null ? ListUtil.copyOf(this.rewriteIds) : Commit.toCommitIdList(arrayList2);
                HashSet hashSet6 = new HashSet(list2);
                HashSet hashSet7 = new HashSet(list3);
                for(Commit commit3 : (List<Commit>) list) {
                    CommitId id = commit3.getId();
                    if (id != null) {
                        if (hashSet6.contains(id)) {
                            commit3.setProgress(new StepInfo(StepState.todo, Integer.valueOf(list2.indexOf(id) + 1)));
                        } else if (hashSet7.contains(id)) {
                            commit3.setProgress(new StepInfo(StepState.done, Integer.valueOf(-(list3.indexOf(id) + 1))));
                        }
                    }
                }

            }
        }
    }
}
