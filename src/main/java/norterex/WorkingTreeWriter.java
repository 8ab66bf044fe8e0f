package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.io.CharsetInfoProvider;
import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;

/**
 * Writes a diff session's text over a working tree file, in the encoding the document was read
 * with.
 */
final class WorkingTreeWriter {
    private WorkingTreeWriter() {
    }

    /**
     * The file is replaced as a whole. charsetInfo describes the encoding the document's writer
     * uses; it is only passed along by the callers.
     */
    static void write(@NotNull Path file, @NotNull Session session, @NotNull CharsetInfoProvider document, @NotNull FallbackHandler charsetInfo) throws IOException {
        try (OutputStream output = Files.newOutputStream(file); Writer writer = document.createWriter(output)) {
            writer.write(session.getText());
        }
    }
}
