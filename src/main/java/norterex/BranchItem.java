/*
 * Represents one git ref in a branch list and renders both its one-line label and its tooltip.
 * appendText picks a rendering path by ref kind (HEAD, remote branch, tag, local branch, other).
 * addSections queues appender objects that later call back into the static append helpers here.
 * Constructor-set fields are final. Ahead/behind counts, upstream, tag, remote head, extension and
 * threads are filled in later through setters and guarded by the item's own monitor, which the
 * static helpers also take when they read the counts.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchItem extends RefItem {
  
  /**
   * If not null, is shown before ref name to indicate this ref is pointing on the same commit as HEAD.
   * 
   * Configured by the property {@code branches.asHeadPrefix}.
   * 
   * @see #headSuffix
   */
  private static final String headPrefix = new @QPropDescS(key = "branches.asHeadPrefix",
                                                           def = "▷ ",
                                                           desc = "This prefix is shown for refs that point at the same commit as HEAD. "
                                                                  + "Set to empty to not show it.")
                                           AsHeadPrefixProp().getValue(Glyphs.UNICODE_SUPPORTED ? "▷ " : "= ");
  /**
   * If not null, is shown after ref name to indicate this ref is pointing on the same commit as HEAD.
   * 
   * Configured by the property {@code branches.asHeadSuffix}.
   * 
   * @see #headPrefix
   */
  private static final String headSuffix = new @QPropDescS(key = "branches.asHeadSuffix",
                                                           desc = "This suffix is shown for refs that point at the same commit as HEAD. "
                                                                  + "Set to empty to not show it.")
                                           AsHeadSuffixProp().getValue();

  /**
   * A value of 0 turns off the tag message after a tag's name, since appendLocalBranchLabel only
   * appends it when maxMessageLength > 0.
   */
  private static final int maxMessageLength = Defaults.getInt("branches.tag.maxMessageLength", 0, 1000, 100);

  private final HeadState refInfo;
  private final SvnInfo svnInfo;
  private final boolean local;
  /**
   * For remote branches, draws the leaf of the name in secondary style and makes TrackingAppender
   * say Tracked Branch instead of Remote Branch.
   */
  private final boolean tracked;
  /**
   * The constructor clears this for local items.
   */
  private final boolean showAffixes;

  private final @Nullable BaseBranch basedOn;

  /**
   * VersionCompare.compare must return 0, and when both are non-null the ref, its target and every
   * field set in this class's constructor must match. Values set later (counts, upstream, tag,
   * head, extension, threads) are not compared. When either argument is null, the result rests on
   * VersionCompare alone.
   */
  public static boolean sameAs(@Nullable BranchItem id1, @Nullable BranchItem id2) {
    if (VersionCompare.compare(id1, id2) != 0)
      return false;

    if (id1 != null && id2 != null) {
      if (!Objects.equals(id1.refInfo.getTarget(), id2.refInfo.getTarget()))
        return false;

      if (!Objects.equals(id1.refInfo.getRef(), id2.refInfo.getRef()))
        return false;

      if (!Objects.equals(id1.tracking, id2.tracking))
        return false;
      if (!Objects.equals(id1.pushTargetRef, id2.pushTargetRef))
        return false;

      if (id1.local != id2.local)
        return false;
      if (id1.tracked != id2.tracked)
        return false;
      if (id1.showAffixes != id2.showAffixes)
        return false;
      if (!SvnInfo.equal(id1.svnInfo, id2.svnInfo))
        return false;
      if (!Objects.equals(id1.basedOn, id2.basedOn))
        return false;
    }

    return true;
  }

  /**
   * Any ref other than a local branch writes nothing, not even the line break.
   */
  public static void appendLocalBranch(@NotNull RefName ref, @NotNull MessageSink sink) {
    if (!ref.isLocalBranch())
      return;

    sink.newLines(1);
    TooltipLabels.appendLabel("Local Branch", sink);
    sink.append(ref.getDisplayName());
  }

  /**
   * Always starts a new line. When only a push target exists, it is struck through and followed by
   * a warning in WARNING style, and then the saved style is restored. With both null, only the
   * line break is written.
   */
  public static void appendTrackingInfo(@NotNull RefName ref, @Nullable RefName target, @Nullable RefName pushTarget, @NotNull MessageSink sink) {
    sink.newLines(1);
    if (target != null) {
      TooltipLabels.appendLabel("Tracked Branch", sink);
      appendRemoteBranchSuffix(ref.getDisplayName(), target.getDisplayName(), sink);
    }
    else if (pushTarget != null) {
      TooltipLabels.appendLabel("Tracked Branch", sink);
      sink.setStrikeout(true);
      appendRemoteBranchSuffix(ref.getDisplayName(), pushTarget.getDisplayName(), sink);
      sink.setStrikeout(false);

      final TextStyle saved = sink.getStyle();
      final TextStyle red = new TextStyle(TextColor.WARNING);
      sink.setStyle(red);
      sink.append(" (just configured)");
      sink.newLines(1);
      TooltipLabels.appendIndent(sink);
      sink.append("Tracking is configured in .git/config but the tracked branch is not present (any more).\n");
      TooltipLabels.appendIndent(sink);
      sink.append("You may consider to invoke Stop Tracking to fix the configuration.");
      sink.setStyle(saved);
    }
  }

  /**
   * Skipped when the push target is absent or equals the tracked branch, which appendTrackingInfo
   * already shows.
   */
  public static void appendPushTarget(@NotNull RefName ref, @Nullable RefName target, @Nullable RefName pushTarget, @NotNull MessageSink sink) {
    if (pushTarget == null)
      return;

    if (Objects.equals(pushTarget, target))
      return;

    sink.newLines(1);
    TooltipLabels.appendLabel("Push Target", sink);
    appendRemoteBranchSuffix(ref.getDisplayName(), pushTarget.getDisplayName(), sink);
  }

  /**
   * Ahead commits are called pushable when the tracked ref is a remote branch or a push target
   * exists (&& binds tighter than ||). For example, ahead 3 and behind 1 give '3 commits pushable,
   * 1 commit behind', and 0 and 0 give 'identical'. With ahead unknown, only a non-pushable SVN
   * branch gets a line. With behind unknown, the label is written with nothing after it.
   */
  public static void appendTrackingState(@Nullable RefName tracked, @Nullable RefName pushTarget, @Nullable Integer ahead, @Nullable Integer behind,
                                         @Nullable SvnInfo svnInfo, @NotNull MessageSink sink) {
    if (tracked == null && pushTarget == null)
      return;

    sink.newLines(1);
    final String pushable = (tracked != null && tracked.isRemoteBranch(true) || pushTarget != null) ? "pushable" : "ahead";

    if (ahead == null) {
      if (svnInfo != null && !svnInfo.isPushable()) {
        TooltipLabels.appendLabel("Tracking State", sink);
        sink.append("(local commit, not pushable)");
      }
    }
    else {
      TooltipLabels.appendLabel("Tracking State", sink);

      if (behind == null)
        return;

      final int aheadValue = ahead;
      final int behindValue = behind;
      if (aheadValue > 0) {
        sink.append(String.valueOf(aheadValue));
        sink.append(" commit");
        if (aheadValue > 1)
          sink.append("s");
        sink.append(" ");
        sink.append(pushable);
      }
      if (behindValue > 0) {
        if (aheadValue > 0)
          sink.append(", ");
        sink.append(String.valueOf(behindValue));
        sink.append(" commit");
        if (behindValue > 1)
          sink.append("s");
        sink.append(" behind");
      }
      if (aheadValue == 0 && behindValue == 0)
        sink.append("identical");
    }
  }

  /**
   * Casts every element to BranchItem, so any other element type throws ClassCastException.
   */
  public static List extractRefs(Collection list) {
    final List refs = new ArrayList();
    for (Object item : list) {
      BranchItem branchItem = (BranchItem)item;
      refs.add(branchItem.getRef());
    }

    return refs;
  }

  public static List extractRefsFromList(List branches) {
    final List refs = new ArrayList();
    for (Object branch : branches) {
      refs.add(snapshotOf((BranchItem)branch));
    }
    return refs;
  }

  /**
   * A remote branch is its own tracked ref. A local branch returns the remote ref of its
   * repository entry, or null if it has no entry. Any other ref gives null.
   */
  public static @Nullable RefName resolveTrackedRef(@NotNull BranchItem ref, @NotNull RepoRoot root) {
    RefName rn = ref.getRef();

    if (rn.isRemoteBranch(true))
      return rn;
    else if (!rn.isLocalBranch())
      return null;

    final RefLink link = root.getRepository().findEntry(ref.getRef());
    if (link == null)
      return null;

    return link.getRemoteRef();
  }

  /**
   * Read by the tooltip's tracking line and by the label's '?' fallback. The label's counts use
   * tracking's push ref instead.
   */
  private final RefName pushTargetRef;
  /**
   * Package-visible for the tooltip appenders; null when the branch has no tracking data.
   */
  final RefInfo tracking;

  /**
   * A local item must be a local branch or HEAD. Because showAffixes is stored as false for local
   * items, the HEAD affixes only decorate non-local refs.
   */
  public BranchItem(@NotNull HeadState refInfo, @NotNull CommitInfo info,
                    @Nullable RefName pushTargetRef, @Nullable RefInfo tracking, @Nullable SvnInfo svnInfo,
                    boolean local, boolean tracked, boolean showAffixes, @Nullable BaseBranch basedOn) {
    super(info);

    Assertions.assertTrue(!local || refInfo.getRef().isLocalBranch() || refInfo.getRef().isHead());

    this.refInfo = refInfo;
    this.svnInfo = svnInfo;
    this.basedOn = basedOn;

    this.pushTargetRef = pushTargetRef;
    this.tracking = tracking;
    this.local = local;
    this.tracked = tracked;
    this.showAffixes = showAffixes && !local;
  }

  /**
   * HEAD maps to the bare 'ref\0'; any other ref with full name X yields 'ref\0X'.
   */
  @Override
  public String getKey() {
    final RefName ref = this.refInfo.getRef();
    if (ref.isHead())
      return "ref\0";
    else
      return "ref\0" + ref.getFullName();
  }

  @Override
  public boolean getLocal() {
    return local;
  }

  @Override
  public String toString() {
    return this.refInfo.toString();
  }

  /**
   * Order: local marker, then 'HEAD (commit)' or the kind-specific name wrapped in the HEAD
   * affixes, then '(based on …)', then extension text. Synchronized with the setters, so the
   * extension and tag it reads cannot change partway through.
   */
  @Override
  public synchronized void appendText(@NotNull ViewContext context, @NotNull MessageSink sink, 
                                      @NotNull LoadSettings loadSettings) {
    if (local)
      sink.append(Glyphs.LOCAL_MARKER);

    final RefName ref = refInfo.getRef();

    if (ref.isHead()) {
      appendHead(refInfo, sink);
    }
    else {
      // Both affixes are fixed at class load. Where Unicode glyphs are unsupported, '= ' is passed
      // to getValue instead of '▷ '.
      if (headPrefix != null && showAffixes)
        sink.append(headPrefix, DisplayWrapper.SECONDARY);
      if (ref.isRemoteBranch(true)) {
        // A BranchPrefixProvider supplies a prefix to strip, and the mere presence of CompactRefs
        // hides the directory part.
        final BranchPrefixProvider window = (BranchPrefixProvider)context.get(BranchPrefixProvider.class);
        final boolean refShown = context.get(CompactRefs.class) != null;
        appendBranchName(ref, tracked, ((window != null) ? window.getPrefix() : null), refShown, sink);
      }
      else if (ref.isTag()) {
        final boolean refShown = context.get(CompactRefs.class) != null;
        appendLocalBranchLabel(ref, refShown, this, sink);
      }
      else if (ref.isLocalBranch()) {
        final BranchPrefixProvider window = (BranchPrefixProvider)context.get(BranchPrefixProvider.class);
        final boolean refShown = context.get(CompactRefs.class) != null;
        appendTrackingLabel(ref, this, ((window != null) ? window.getPrefix() : null), refShown, sink);
      }
      else if (ref.isOther()) {
        appendRemoteBranch(ref, sink);
      }
      if (headSuffix != null && showAffixes)
        sink.append(headSuffix, DisplayWrapper.SECONDARY);
    }

    final RefName base = basedOn != null ? basedOn.getRef() : null;

    if (base != null)
      sink.append(" (based on " + base.getDisplayName() + ")", DisplayWrapper.SECONDARY);

    if (extension != null)
      extension.appendText(sink);
  }

  /**
   * Sections are queued in this order: local branch, tracking, push target, tracking state,
   * base-class sections, tag details, repository label, SVN repository, and finally extension
   * sections.
   */
  @Override
  protected void addSections(@NotNull List list, @NotNull LoadSettings loadSettings) {
    list.add(new HeadRefAppender(this));
    list.add(new TrackingAppender(this));
    list.add(new BaseBranchAppender(this));
    list.add(new TrackingStateAppender(this));
    super.addSections(list, loadSettings);

    final AnnotatedTag tag = getTag();
    if (tag != null) {
      // A blank or missing message becomes null after trimming.
      list.add(createSection("Tag Message", PathUtils.trimToNull(RefNames.normalize(PathUtils.nullToEmpty(tag.getMessage())))));

      final Identity ui = tag.getTagger();
      if (ui != null) {
        list.add(createSection("Tag Date", ui.getDate(), loadSettings));
        list.add(createSection("Tagger", formatPerson(ui.getName(), ui.getEmail())));
      }
    }

    list.add(new RepositoryLabelAppender(this));
    list.add(new SvnRepositoryAppender(this));

    final BranchExtension extension = getExtension();
    if (extension != null)
      extension.addSections(list, loadSettings);
  }

  /**
   * The display name, followed by a NUL character and the tag message when a tag is set.
   */
  @NotNull
  @Override
  public synchronized String getFullName() {
    final RefName shownRef = this.refInfo.getRef();

    final StringBuilder builder = new StringBuilder();
    builder.append(shownRef.getDisplayName());
    if (tag != null) {
      builder.append((char)0);
      builder.append(tag.getMessage());
    }

    String fullName = builder.toString();
    return fullName;
  }
  public boolean getTracked() {
    return tracked;
  }
  public String getRefName() {
    return refInfo.getRef().getName();
  }

  private @Nullable BranchExtension extension;

  /**
   * Starts as the shared immutable empty list; setThreads stores the caller's list as given.
   */
  private List threads = java.util.Collections.emptyList();

  /** The pull request threads of the hosting providers, shown below the branch. */
  public synchronized List getThreads() {
    return threads;
  }

  public synchronized void setThreads(@NotNull List threads) {
    this.threads = threads;
  }

  public synchronized @Nullable BranchExtension getExtension() {
    return extension;
  }
  public synchronized void setExtension(@Nullable BranchExtension value) {
    extension = value;
  }

  public @NotNull RefName getRef() {
    final RefName $ = this.refInfo.getRef();
    return $;
  }
  public @NotNull HeadState getRefInfo() {
    final HeadState $ = this.refInfo;
    return $;
  }

  /**
   * Both counts are set together by setCounts. Null means not yet known, and isAheadOrUnknown and
   * the label treat it as unknown.
   */
  private Integer aheadCount;
  private Integer behindCount;

  public synchronized @Nullable Integer getAheadCount() {
    return aheadCount;
  }

  public synchronized @Nullable Integer getBehindCount() {
    return behindCount;
  }

  /**
   * Setting both counts under one lock lets readers that synchronize on the item see a matching
   * pair.
   */
  synchronized void setCounts(@Nullable Integer ahead, @Nullable Integer behind) {
    this.aheadCount = ahead;
    this.behindCount = behind;
  }

  /** The upstream the ref overview read from the ref database; used while tracking has none. */
  private RefName upstream;

  synchronized void setTracking(@Nullable RefName upstream) {
    this.upstream = upstream;
  }

  @Nullable
  public synchronized RefName getRemoteRef() {
    // Prefers tracking's tracked ref, falls back to the stored upstream, and is null when neither
    // is set.
    return tracking != null && tracking.getTrackedRef() != null ? tracking.getTrackedRef() : upstream;
  }

  @Nullable
  public RefName getPushTarget() {
    return pushTargetRef;
  }

  @Nullable
  public CommitId getTrackingInfo() {
    return tracking != null ? tracking.getCommitId() : null;
  }

  public @Nullable SvnInfo getSvnInfo() { return this.svnInfo; }

  public @Nullable BaseBranch getBasedOn() { return this.basedOn; }

  private RemoteName head;

  public synchronized RemoteName getHead() {
    return head;
  }

  synchronized void setHead(RemoteName newHead) {
    head = newHead;
  }

  private AnnotatedTag tag;

  public synchronized @Nullable String getTagMessage() {
    return tag != null ? tag.getMessage() : null;
  }

  public synchronized @Nullable AnnotatedTag getTag() {
    return tag;
  }
  synchronized void setTag(@Nullable AnnotatedTag value) {
    tag = value;
  }

  /**
   * Evaluates the ahead-or-unknown and has-SVN flags at call time.
   */
  private static PushCandidate snapshotOf(@NotNull BranchItem branch) {
    return new PushCandidate(branch.getRef(), branch.getRemoteRef(), branch.local, isAheadOrUnknown(branch), branch.svnInfo != null);
  }

  /**
   * True whenever the state is uncertain: no tracking, no tracked ref, or a count not yet known.
   * Otherwise aheadCount alone decides, so ahead 0 with behind 2 gives false. Locks the branch
   * because setCounts writes under that monitor.
   */
  private static boolean isAheadOrUnknown(BranchItem branch) {
    if (branch.tracking == null || branch.tracking.getTrackedRef() == null)
      return true;

    synchronized (branch) {
      if (branch.aheadCount == null || branch.behindCount == null)
        return true;

      return branch.aheadCount > 0;
    }
  }

  private static void appendHead(HeadState refInfo, MessageSink sink) {
    sink.append("HEAD");

    final String s = CommitNames.format(refInfo.getTarget());
    sink.append(" (" + s + ")", DisplayWrapper.SECONDARY);
  }

  /**
   * Strips 'remote/', then an optional tracking prefix and its following slash, which also marks
   * the branch as tracked. For example, 'origin/feature/x' with remote 'origin' becomes prefix
   * 'feature/' (secondary style, hidden when refShown) and leaf 'x' (secondary style if tracked).
   */
  private static void appendBranchName(RefName ref, boolean isTrackedBranch, String currentTrackingBranchRef,
                                       boolean refShown, MessageSink sink) {
    String displayedName = ref.getDisplayName();
    final RemoteName refName = ref.getRemote();
    if (refName != null) {
      String remote = refName.getName();

      remote = (String)Assertions.assertNotNull(remote);

      if (displayedName.startsWith(remote + '/'))
        displayedName = displayedName.substring(remote.length() + 1);

      if (currentTrackingBranchRef != null && displayedName.startsWith(currentTrackingBranchRef)) {
        displayedName = displayedName.substring(currentTrackingBranchRef.length());
        if (displayedName.startsWith("/"))
          displayedName = displayedName.substring(1);
        isTrackedBranch = true;
      }
    }

    String prefix = null;

    String postfix = null;

    final int slashIndex = displayedName.lastIndexOf('/');
    // With slashIndex > 0, a name with no slash, or with one only at index 0, stays whole as the
    // leaf.
    if (slashIndex > 0) {
      if (!refShown) {
        prefix = displayedName.substring(0, slashIndex + 1);
      }
      postfix = displayedName.substring(slashIndex + 1);
    }
    else {
      postfix = displayedName;
    }

    if (prefix != null)
      sink.append(prefix, DisplayWrapper.SECONDARY);

    if (isTrackedBranch) {
      sink.append(postfix, DisplayWrapper.SECONDARY);
    }
    else {
      sink.append(postfix);
    }
  }

  /**
   * Used for tags. The tag may be null when picking the icon kind, and isActiveBranch hides the
   * directory prefix.
   */
  private static void appendLocalBranchLabel(RefName ref, boolean isActiveBranch, BranchItem branchItem, MessageSink sink) {
    TagIcons.appendIcon(sink, AnnotatedTag.getKind(branchItem.tag));

    String displayedName = ref.getDisplayName();

    String prefix = null;

    String postfix = null;

    final int slashIndex = displayedName.lastIndexOf('/');
    if (slashIndex > 0) {
      if (!isActiveBranch) {
        prefix = displayedName.substring(0, slashIndex + 1);
      }
      postfix = displayedName.substring(slashIndex + 1);
    }
    else {
      postfix = displayedName;
    }

    if (prefix != null)
      sink.append(prefix, DisplayWrapper.SECONDARY);

    sink.append(postfix);

    final String tagMessage = PathUtils.trimToNull(branchItem.tag != null ? branchItem.tag.getMessage() : null);
    if ((maxMessageLength > 0) && (tagMessage != null)) {
      // Newlines, tabs and carriage returns become spaces so the message stays on one line before
      // it is shortened.
      sink.append(" - " + PathUtils.abbreviate(tagMessage.replace('\n', ' ').replace('\t', ' ').replace('\r', ' '), maxMessageLength), DisplayWrapper.SECONDARY);
    }
  }

  /**
   * Label for local branches: the name (bold if local) with the tracking prefix stripped, then
   * ahead/behind markers, the tracked remote, and an optional push label.
   */
  private static void appendTrackingLabel(@NotNull RefName ref, @NotNull BranchItem item, @Nullable String tracked,
                                          boolean substractTracked, @NotNull MessageSink sink) {
    if (item.local) {
      sink.setBold(true);
    }

    String displayedName = ref.getDisplayName();

    String prefix = null;

    String postfix = null;

    if (tracked != null && displayedName.startsWith(tracked)) {
      displayedName = displayedName.substring(tracked.length());
      if (displayedName.startsWith("/"))
        displayedName = displayedName.substring(1);
    }

    // Adding one makes 0 mean no slash, so here a slash at index 0 still splits off a prefix. For
    // 'feature/x' this gives 8, prefix 'feature/' and leaf 'x'.
    final int slashIndex = displayedName.lastIndexOf('/') + 1;
    if (slashIndex == 0) {
      postfix = displayedName;
    }
    else {
      if (!substractTracked) {
        prefix = displayedName.substring(0, slashIndex);
      }
      postfix = displayedName.substring(slashIndex);
    }

    if (prefix != null)
      sink.append(prefix, DisplayWrapper.SECONDARY);
    sink.append(postfix);

    sink.setBold(false);

    final Integer ahead;
    final Integer behind;
    final RefName base;
    final RefName push;
    // Counts and both refs are read under one lock so they form one consistent view.
    synchronized (item) {
      ahead = item.aheadCount;
      behind = item.behindCount;
      base = (item.tracking != null ? item.tracking.getTrackedRef() : null);
      push = (item.tracking != null ? item.tracking.getPushRef() : null);
    }

    final CommitId commitId = item.tracking != null ? item.tracking.getCommitId() : null;
    if (commitId != null && ahead != null && behind != null) {
      // True when a push ref exists and differs from the tracked ref. Then only behind is shown
      // here, and ahead moves to the separate push label.
      final boolean differPushTarget = push != null && !Objects.equals(base, push);

      if (differPushTarget) {
        if (base != null) {
          sink.append(" ");

          // Display: = or <5
          if (behind == 0) {
            sink.append("=", DisplayWrapper.SECONDARY);
          }
          else if (behind > 0) {
            sink.append("<" + behind, new TextStyle(TextColor.ALERT));
          }
        }
      }
      else {
        // Example: ahead 5 and behind 28 give ' 5> <28'; 0 and 0 give ' ='.
        sink.append(" ");

        if (ahead == 0 && behind == 0) { // Display: [=]
          sink.append("=", DisplayWrapper.SECONDARY);
        }
        else {
          // Display: [5>] [<28]
          if (ahead > 0)
            sink.append(ahead + ">", DisplayWrapper.AHEAD);
          if (behind > 0) {
            if (ahead > 0)
              sink.append(" ");
            sink.append("<" + behind, DisplayWrapper.BEHIND);
          }
        }
      }

      // Tracked name
      if (base != null) {
        // relativeName drops the branch's own name, so 'main' tracking 'origin/main' shows '
        // origin'.
        sink.append(" " + relativeName(ref, base), DisplayWrapper.SECONDARY);
      }

      // 2nd (Push) label
      if (differPushTarget && ahead != 0) {
        // Reached only for a differing push ref with a non-zero ahead count. For example, ahead 3
        // gives ' [3> ', the push ref's name, and ']'.
        sink.append(" [", DisplayWrapper.SECONDARY);
        sink.append(ahead + ">", DisplayWrapper.AHEAD);
        sink.append(" " + push.getDisplayName() + "]", DisplayWrapper.SECONDARY);
      }
    }
    else {
      // Used when the tracking commit or a count is unknown. The text is in MISSING style when
      // tracking names no tracked ref.
      final RefName pushTarget = item.pushTargetRef;
      if (pushTarget != null) {
        final String relative = relativeName(ref, pushTarget);

        sink.append(" ? " + relative, base == null ? DisplayWrapper.MISSING : DisplayWrapper.SECONDARY);
      }
    }
  }

  /**
   * For other ref kinds, the part up to the last slash is always shown in secondary style.
   */
  private static void appendRemoteBranch(RefName ref, MessageSink sink) {
    String displayedName = ref.getDisplayName();

    String prefix = null;

    String postfix = null;

    final int slashIndex = displayedName.lastIndexOf('/');
    if (slashIndex > 0) {
      prefix = displayedName.substring(0, slashIndex + 1);
      postfix = displayedName.substring(slashIndex + 1);
    }
    else {
      postfix = displayedName;
    }

    if (prefix != null)
      sink.append(prefix, DisplayWrapper.SECONDARY);
    sink.append(postfix);
  }

  @NotNull
  private static String relativeName(@NotNull RefName ref, @NotNull RefName target) {
    final String baseStr = target.getDisplayName();

    if (baseStr.endsWith('/' + ref.getDisplayName()))
      return baseStr.substring(0, baseStr.length() - ref.getDisplayName().length() - 1);

    return baseStr;
  }

  /**
   * Splits mainName at its first slash. When the rest equals displayedName, 'main' against
   * 'origin/main' writes 'origin' and then '/main' in secondary style. Otherwise, or when there is
   * no slash past index 0, mainName is written whole.
   */
  private static void appendRemoteBranchSuffix(String displayedName, String mainName, MessageSink sink) {
    final int pos = mainName.indexOf('/');

    if (pos <= 0 || !Objects.equals(displayedName, mainName.substring(pos + 1)))
      sink.append(mainName);
    else {
      sink.append(mainName.substring(0, pos));
      sink.append("/" + displayedName, DisplayWrapper.SECONDARY);
    }
  }
}
