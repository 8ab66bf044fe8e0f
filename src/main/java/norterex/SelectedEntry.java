package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file of a status listing as the actions see it: its change in the index against HEAD (a
 * {@link ChangeType} of ADD, MODIFY, DELETE), its change in the working tree against the index (a
 * {@link ChangeKind} of UNTRACKED, MODIFIED, DELETED) and its {@link StatusType}.
 */
public final class SelectedEntry {
  @NotNull
  private final RepoRoot repo;
  @NotNull
  private final RepoPath path;
  @Nullable
  private final ChangeType type;
  @Nullable
  private final ChangeKind kind;
  @NotNull
  private final StatusType statusType;

  public SelectedEntry(@NotNull RepoRoot repo, @NotNull RepoPath path, @Nullable ChangeType type, @Nullable ChangeKind kind, @NotNull StatusType statusType) {
    this.repo = repo;
    this.path = path;
    this.type = type;
    this.kind = kind;
    this.statusType = statusType;
  }

  /**
   * The entry of a file the status scan reported; null for an unchanged or ignored file.
   */
  @Nullable
  public static SelectedEntry of(@NotNull RepoRoot repo, @NotNull StatusEntry entry) {
    final EntryState index = entry.getIndexState();
    ChangeType type = null;
    StatusType statusType = StatusType.UNMODIFIED;
    if (index != null) {
      switch (index.getType()) {
        case ADDED:
        case INTENT_TO_ADD:
          type = ChangeType.ADD;
          break;
        case MODIFIED:
        case TYPE_CHANGED:
          type = ChangeType.MODIFY;
          break;
        case REMOVED:
          type = ChangeType.DELETE;
          break;
        case CONFLICT:
          statusType = StatusType.CONFLICTED;
          break;
        default:
          break;
      }
    }
    ChangeKind kind = null;
    switch (entry.getWorkTreeState().getType()) {
      case NEW:
        kind = index == null ? ChangeKind.UNTRACKED : null;
        break;
      case NONE:
        kind = ChangeKind.DELETED;
        break;
      case REMOVED:
        kind = index != null && index.getType() == ChangeType.REMOVED ? null : ChangeKind.DELETED;
        break;
      case DELETED:
      case MISSING:
      case STAGED_AND_MODIFIED:
      case TYPE_CHANGED:
        kind = ChangeKind.MODIFIED;
        break;
      default:
        break;
    }
    if (statusType == StatusType.UNMODIFIED && type != null) {
      statusType = StatusType.STAGED;
    } else if (statusType == StatusType.UNMODIFIED && kind != null) {
      statusType = StatusType.UNSTAGED;
    }
    if (type == null && kind == null && statusType == StatusType.UNMODIFIED) {
      return null;
    }
    return new SelectedEntry(repo, entry.getPath(), type, kind, statusType);
  }

  @NotNull
  public RepoPath getPath() {
    return path;
  }

  @Nullable
  public ChangeType getType() {
    return type;
  }

  @Nullable
  public ChangeKind getKind() {
    return kind;
  }

  @NotNull
  public StatusType getStatusType() {
    return statusType;
  }

  /** The file as an item of its repository. */
  @NotNull
  public RepoPathItem getRepoItem() {
    return new RepoPathItem(repo, path);
  }

  @Override
  public String toString() {
    return path + " " + type + "/" + kind + "/" + statusType;
  }
}
