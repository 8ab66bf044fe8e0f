package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The byte forms a path may have in a Git index: UTF-8 in composed and decomposed Unicode (as
 * written on Linux/Windows and on macOS), and optionally the platform's own charset.
 */
final class PathEncoding {
    private PathEncoding() {
    }

    @NotNull
    static byte[][] getEncodedVariants(@NotNull String path, boolean includePlatformCharset) {
        final List<byte[]> result = new ArrayList<>();
        add(result, Normalizer.normalize(path, Normalizer.Form.NFC).getBytes(StandardCharsets.UTF_8));
        add(result, Normalizer.normalize(path, Normalizer.Form.NFD).getBytes(StandardCharsets.UTF_8));
        add(result, path.getBytes(StandardCharsets.UTF_8));
        if (includePlatformCharset)
            add(result, path.getBytes(Charset.defaultCharset()));
        return result.toArray(new byte[0][]);
    }

    private static void add(List<byte[]> result, byte[] bytes) {
        for (byte[] known : result) {
            if (Arrays.equals(known, bytes))
                return;
        }
        result.add(bytes);
    }
}
