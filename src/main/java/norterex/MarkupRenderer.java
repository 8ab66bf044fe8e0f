/*
 * Converts the markup to plain text through the format and shows it, then bolds each range the
 * format reports for the same markup, read as a start offset and a length.
 */
package norterex;

import com.miratra.common.io.EmphasisMarkup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Shows marked-up text in a styled text widget, emphasized runs in bold.
 */
public final class MarkupRenderer {

    private MarkupRenderer() {
    }

    public static void render(@NotNull String markup, @NotNull EmphasisMarkup format, @NotNull StyledText target) {
        // The text goes in first, because SWT rejects style ranges that fall outside the widget's
        // current text.
        target.setText(format.toText(markup));
        for (int[] range : format.getRanges(markup)) {
            target.setStyleRange(new StyleRange(range[0], range[1], null, null, SWT.BOLD));
        }
    }
}
