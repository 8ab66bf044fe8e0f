package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref shown in the branches view, on the commit it points to. Items order and compare by
 * their key; the tooltip is the list of sections {@link #addSections} collects.
 */
public abstract class RefItem implements Comparable<RefItem> {

  private final CommitInfo info;

  protected RefItem(@NotNull CommitInfo info) {
    this.info = info;
  }

  /** The commit the ref points to. */
  public @NotNull CommitInfo getInfo() {
    return info;
  }

  /** Identifies the item among the items of one view. */
  public abstract String getKey();

  public abstract boolean getLocal();

  @NotNull
  public abstract String getFullName();

  /** The label of the item. */
  public abstract void appendText(@NotNull ViewContext context, @NotNull MessageSink sink, @NotNull LoadSettings loadSettings);

  /**
   * Adds the tooltip sections of the commit: its id, date, author and summary.
   */
  protected void addSections(@NotNull List list, @NotNull LoadSettings loadSettings) {
    list.add(createSection("Commit", info.getId().getId()));
    list.add(createSection("Date", info.getDate(), loadSettings));
    list.add(createSection("Author", formatPerson(info.getAuthorName(), info.getAuthorEmail())));
    list.add(createSection("Message", PathUtils.trimToNull(info.getSummary())));
  }

  /**
   * A labelled line; nothing is written for a null value.
   */
  protected static @NotNull RefTextAppender createSection(@NotNull String label, @Nullable String value) {
    return sink -> {
      if (value == null)
        return;
      sink.newLines(1);
      TooltipLabels.appendLabel(label, sink);
      sink.append(value);
    };
  }

  /**
   * A labelled date in the date format of the load settings; nothing is written for a null date.
   */
  protected static @NotNull RefTextAppender createSection(@NotNull String label, @Nullable Date date, @NotNull LoadSettings loadSettings) {
    final DateFormat format = loadSettings.getDateFormat();
    return createSection(label, date != null ? format.format(date) : null);
  }

  /**
   * "Name <email>", or whichever of the two is present; null when neither is.
   */
  protected static @Nullable String formatPerson(@Nullable String name, @Nullable String email) {
    name = PathUtils.trimToNull(name);
    email = PathUtils.trimToNull(email);
    if (name == null)
      return email != null ? "<" + email + ">" : null;
    return email != null ? name + " <" + email + ">" : name;
  }

  @Override
  public int compareTo(@NotNull RefItem other) {
    return VersionCompare.compare(getKey(), other.getKey());
  }
}
