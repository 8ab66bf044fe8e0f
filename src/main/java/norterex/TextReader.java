package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Supplier;

import com.miratra.shared.io.TextReadException;
import org.jetbrains.annotations.NotNull;

/**
 * Reads text as lines.
 */
public final class TextReader {
    private TextReader() {
    }

    /**
     * Adds the lines of the opened input, decoded by the decoder, to lines. Lines end at \n, \r\n
     * or \r; the break is not kept, and a break at the very end starts no further line.
     *
     * @throws TextReadException when the input cannot be read
     * @throws InputException    when the input cannot be opened
     */
    public static void readLines(@NotNull LineDecoder decoder, @NotNull List<String> lines, @NotNull Supplier<InputStream> input)
            throws TextReadException, InputException {
        final String text;
        try (InputStream stream = input.get()) {
            text = decoder.decode(stream.readAllBytes());
        } catch (IOException e) {
            throw new TextReadException("Couldn't read text", e);
        }
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                lines.add(text.substring(start, i));
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                start = i + 1;
            }
        }
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
    }
}
