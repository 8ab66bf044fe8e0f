package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;

import com.miratra.io.CharsetInfoProvider;
import com.miratra.io.FallbackHandler;
import org.jetbrains.annotations.NotNull;

/**
 * What {@link StageBlockCommand} puts into the index for one file: the session's text, encoded the
 * way the document was read.
 */
final class StageBlockRequest {
    @NotNull
    private final Session session;
    @NotNull
    private final CharsetInfoProvider document;
    @NotNull
    private final FallbackHandler charsetInfo;

    StageBlockRequest(@NotNull Session session, @NotNull CharsetInfoProvider document, @NotNull FallbackHandler charsetInfo) {
        this.session = session;
        this.document = document;
        this.charsetInfo = charsetInfo;
    }

    /** The bytes the index entry gets. */
    byte @NotNull [] getContent() throws IOException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (Writer writer = document.createWriter(output)) {
            writer.write(session.getText());
        }
        return output.toByteArray();
    }
}
