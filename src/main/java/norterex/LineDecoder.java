package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.miratra.io.EncodingDetectingReaderFactory;
import org.jetbrains.annotations.NotNull;

/**
 * Decodes file content to text: UTF-8 when it has a byte order mark or is valid UTF-8 (the mark
 * skipped), else the platform charset.
 */
public final class LineDecoder {
    @NotNull
    public String decode(byte @NotNull [] content) {
        final int bom = EncodingDetectingReaderFactory.getBomLength(content);
        final Charset charset = bom > 0 || EncodingDetectingReaderFactory.isValidUtf8(content)
                ? StandardCharsets.UTF_8 : Charset.defaultCharset();
        return new String(content, bom, content.length - bom, charset);
    }
}
