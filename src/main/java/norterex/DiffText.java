package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.common.io.ContentFactory;
import com.miratra.common.io.LineSeparator;
import com.miratra.io.CharsetInfoProvider;
import com.miratra.io.ReaderFactory;
import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a {@link DiffModel}: the lines of its content (without line ends), the line
 * separator they use, and whether the content is binary (then it has no lines).
 */
public final class DiffText {
    private final List<String> lines;
    private final LineSeparator lineSeparator;
    private final boolean binary;

    private DiffText(List<String> lines, LineSeparator lineSeparator, boolean binary) {
        this.lines = lines;
        this.lineSeparator = lineSeparator;
        this.binary = binary;
    }

    /**
     * A missing source reads as an empty text. The text is decoded through the document when it is a
     * {@link ReaderFactory}, so it can be written back the way it was read; else as UTF-8.
     *
     * @param noneSeparator the separator a text without any line end takes, or null to keep NONE
     */
    @NotNull
    static DiffText read(@NotNull CharsetInfoProvider document, @Nullable ContentFactory source, @Nullable LineSeparator noneSeparator) throws IOException {
        LineSeparator none = noneSeparator != null ? noneSeparator : LineSeparator.NONE;
        if (source == null)
            return new DiffText(Collections.emptyList(), none, false);

        byte[] bytes;
        try (InputStream stream = source.createStream()) {
            bytes = stream.readAllBytes();
        }
        if (RawText.isBinary(bytes, bytes.length, true))
            return new DiffText(Collections.emptyList(), LineSeparator.NONE, true);

        String text;
        if (document instanceof ReaderFactory readers) {
            StringWriter writer = new StringWriter();
            try (Reader reader = readers.createReader(source)) {
                reader.transferTo(writer);
            }
            text = writer.toString();
        } else {
            text = new String(bytes, StandardCharsets.UTF_8);
        }

        LineSeparator separator = LineSeparator.of(text);
        return new DiffText(splitLines(text), separator == LineSeparator.NONE ? none : separator, false);
    }

    private static List<String> splitLines(String text) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                lines.add(text.substring(start, i));
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n')
                    i++;
                start = i + 1;
            }
        }
        if (start < text.length())
            lines.add(text.substring(start));
        return lines;
    }

    @NotNull
    public LineSeparator getLineSeparator() {
        return lineSeparator;
    }

    public boolean isBinary() {
        return binary;
    }

    /** The lines, without their line ends. */
    @NotNull
    public List<String> getLines() {
        return Collections.unmodifiableList(lines);
    }

    /** The lines, each ended with LF, so that line ends don't count as changes. */
    @NotNull
    RawText toRawText() {
        StringBuilder text = new StringBuilder();
        for (String line : lines)
            text.append(line).append('\n');
        return new RawText(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
