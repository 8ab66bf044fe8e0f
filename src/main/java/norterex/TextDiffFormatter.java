package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Map;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawTextComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Diffs two texts line by line and hands the changed regions to the subclass. The options may set
 * "ignoreWhitespace" (Boolean).
 */
public abstract class TextDiffFormatter {
    @NotNull
    private final Map options;

    public TextDiffFormatter(@NotNull Map options) {
        this.options = options;
    }

    /** Reads both texts, diffs them and passes the edits (with the charset name) to formatEdits. */
    public void format(@NotNull InputStream oldContent, @NotNull InputStream newContent, @NotNull String charsetName,
                       @NotNull Writer writer) throws IOException {
        final TextData oldText = new TextData(oldContent.readAllBytes());
        final TextData newText = new TextData(newContent.readAllBytes());
        final RawTextComparator comparator = Boolean.TRUE.equals(options.get("ignoreWhitespace"))
                ? RawTextComparator.WS_IGNORE_ALL : RawTextComparator.DEFAULT;
        final EditList edits = DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM)
                .diff(comparator, oldText.getRawText(), newText.getRawText());
        final DiffEdit[] result = new DiffEdit[edits.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new DiffEdit(edits.get(i));
        }
        formatEdits(result, oldText, newText, charsetName, writer);
        writer.flush();
    }

    /** Handles the edits of the two texts. */
    protected abstract void formatEdits(DiffEdit[] edits, TextData oldText, TextData newText, String name, Writer writer);
}
