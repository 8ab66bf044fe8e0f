/*
 * Renders one text column of the log graph table, picked by Kind: the author, the author date or
 * the abbreviated commit id. textOf builds the text both for painting and for appendText.
 * createValue sizes the column as the font's average character width times the kind's character
 * count. prepare must run before a DATE column paints, because textOf formats through the date
 * format that prepare creates. paintContent may draw an avatar scaled to the font height and then
 * cuts the text from its end until it fits.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A text column of the log graph table: the commit's author (as the author style says, left out
 * where it is the row above's when so set), its author date or its abbreviated id.
 */
final class LogTextColumn extends AuxColumnRenderer {
    enum Kind {
        AUTHOR(18), DATE(16), ID(8);

        /** The column's width in average characters. */
        final int characters;

        Kind(int characters) {
            this.characters = characters;
        }
    }

    @NotNull
    private final Kind kind;
    private SimpleDateFormat dateFormat;
    /** The authors' avatars the Author column draws before the name; none when null. */
    @org.jetbrains.annotations.Nullable
    AvatarSupport avatars;

    LogTextColumn(@NotNull Kind kind) {
        this.kind = kind;
    }

    /** The text of the column for the commit; "" for none. */
    @NotNull
    String textOf(@NotNull Commit commit, @NotNull ColumnValue value) {
        switch (kind) {
            case AUTHOR: {
                final String name = commit.getAuthorName();
                if (name == null) {
                    return "";
                }
                // The author is blanked only when both the name and the email match the row above,
                // so the same name with a different email still shows.
                if (value.authorOnlyIfChanged && value.previous != null && Objects.equals(name, value.previous.getAuthorName())
                    && Objects.equals(commit.getAuthorEmail(), value.previous.getAuthorEmail())) {
                    return "";
                }
                switch (value.authorStyle) {
                    case compact:
                        // Keeps the text up to the first space, so "First Last" becomes "First"; a
                        // name without a space is kept whole.
                        return name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name;
                    case withEmail:
                        return commit.getAuthorEmail() != null ? name + " <" + commit.getAuthorEmail() + ">" : name;
                    default:
                        return name;
                }
            }
            case DATE: {
                final Date date = commit.getAuthorDate();
                return date != null ? dateFormat.format(date) : "";
            }
            default: {
                final CommitId id = commit.getCommitId();
                // The first seven characters of the hash.
                return id != null ? id.getHash().substring(0, 7) : "";
            }
        }
    }

    @NotNull
    @Override
    protected IntegerWrapper createValue(@NotNull ColumnValue item, int totalWidth, boolean isLast, GC gc, Display display, Event event) {
        // Rounds up, so an average width of 6.6 px gives 6.6 × 8 = 52.8, which becomes 53 px for
        // the ID column.
        return new IntegerWrapper((int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * kind.characters));
    }

    @Override
    protected void paintContent(GraphItem item, @NotNull ColumnValue value, int x, int paddingLeft, int paddingRight, int width, int y,
                                int maxX, boolean detached, boolean rowUpdated, boolean focused, Color color1, Color color2, GC gc,
                                Display display, Event event) {
        String text = textOf(item.getCommit(), value);
        int left = x + paddingLeft;
        int available = width - paddingLeft - paddingRight;
        // No avatar is drawn for a blank cell, such as an author hidden because it repeats the row
        // above.
        if (avatars != null && !text.isEmpty()) {
            // The widget is captured so the avatar callback can redraw it once the image is ready,
            // and it skips the redraw if the widget has been disposed since.
            final Control canvas = event != null && event.widget instanceof Control control ? control : null;
            final Image avatar = avatars.getAvatar(item.getCommit(), () -> {
                if (canvas != null && !canvas.isDisposed()) {
                    canvas.redraw();
                }
            });
            if (avatar != null) {
                // The avatar is a square as high as a line of text, and the text moves right by
                // that size plus the left padding: a height of 15 with padding 4 shifts it 19 px.
                final int size = gc.getFontMetrics().getHeight();
                gc.drawImage(avatar, 0, 0, avatar.getBounds().width, avatar.getBounds().height, left, y, size, size);
                left += size + paddingLeft;
                available -= size + paddingLeft;
            }
        }
        // Cuts one character at a time and adds no ellipsis; the loop ends at the latest when the
        // text is empty.
        while (!text.isEmpty() && gc.textExtent(text).x > available) {
            text = text.substring(0, text.length() - 1);
        }
        gc.drawString(text, left, y, true);
    }

    /** Sets up the date format the column paints with. */
    @Override
    protected void prepare() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public void appendText(GraphItem item, StringBuilder sb) {
        // Copied text uses the full author style with no row above, so the author always appears
        // here even where the painted cell is blank.
        sb.append(textOf(item.getCommit(), new ColumnValue(AuthorStyle.full, false, null)));
    }
}
