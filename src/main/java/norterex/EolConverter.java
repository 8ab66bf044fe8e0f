package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Computes the blob id git would store for working-tree content: CRLF becomes LF for text files
 * when core.autocrlf (true or input) or the text/eol attributes ask for it. As in git, automatic
 * conversion is skipped for binary content and when the index blob itself holds CRLF.
 */
public class EolConverter {
    private final Repository repository;
    private final boolean autoCrlf;

    public EolConverter(@NotNull Repository repository, boolean autoCrlf) {
        this.repository = repository;
        this.autoCrlf = autoCrlf;
    }

    public boolean getAutoCrlf() {
        return autoCrlf;
    }

    /** Blob id of the content as it is. */
    @Nullable
    public ObjectId computeId(@NotNull StreamSource source, @Nullable ProgressMonitor3 monitor) throws IOException {
        final byte[] data = readAll(source);
        return data != null ? new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, data) : null;
    }

    /** Blob id of a working-tree file after the clean conversion its attributes ask for. */
    @Nullable
    public ObjectId computeId(@NotNull ContentInfo content, @Nullable ObjectId indexId, @Nullable ProgressMonitor3 monitor,
                              @Nullable Logger2 debugLog) throws IOException {
        return new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, clean(content, indexId, debugLog));
    }

    /**
     * Hands the consumer a working-tree file's content after the clean conversion
     * {@link #computeId(ContentInfo, ObjectId, ProgressMonitor3, Logger2)} hashes, i.e. as git
     * would store it; returns what the consumer made of it.
     */
    @Nullable
    public Object load(@NotNull ContentInfo content, @Nullable ObjectId indexId, @Nullable ProgressMonitor3 monitor,
                       @NotNull LoadedContentConsumer consumer, @Nullable Logger2 debugLog) throws IOException {
        final byte[] data = clean(content, indexId, debugLog);
        return consumer.consume(new ByteArrayInputStream(data), data.length);
    }

    @NotNull
    private byte[] clean(@NotNull ContentInfo content, @Nullable ObjectId indexId, @Nullable Logger2 debugLog) throws IOException {
        final StreamSource reader = content.openReader(debugLog);
        if (reader == null)
            throw new IOException("No content");
        byte[] data = readAll(reader);
        if (data == null)
            throw new IOException("Content could not be read");

        final TriState text = content.getText();
        final boolean convert;
        if (text == TriState.TRUE)
            convert = true;
        else if (text == TriState.FALSE)
            convert = false;
        else
            convert = autoCrlf && !RawText.isBinary(data) && !indexHasCrlf(indexId);
        if (debugLog != null)
            debugLog.debug("computeId: text=" + text + ", convert=" + convert);
        return convert ? toLf(data) : data;
    }

    private boolean indexHasCrlf(@Nullable ObjectId indexId) throws IOException {
        if (indexId == null)
            return false;
        final ObjectLoader loader = repository.open(indexId);
        final byte[] blob = loader.getCachedBytes(Integer.MAX_VALUE);
        for (int i = 0; i + 1 < blob.length; i++) {
            if (blob[i] == '\r' && blob[i + 1] == '\n')
                return true;
        }
        return false;
    }

    private static byte[] toLf(byte[] data) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\r' && i + 1 < data.length && data[i + 1] == '\n')
                continue;
            out.write(data[i]);
        }
        return out.toByteArray();
    }

    @Nullable
    private static byte[] readAll(StreamSource source) {
        return source.read((InputStream in) -> in.readAllBytes());
    }
}
