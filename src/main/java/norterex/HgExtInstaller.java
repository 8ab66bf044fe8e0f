/*
 * Copies bundled extension resources into a directory. It reads a resource index with one name per
 * line, then copies each named resource over any existing file of that name. The directory must
 * already exist, because Files.copy does not create parent directories.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the Mercurial extension files the program ships (resources below /norterex/hgext/,
 * listed in its "files" index) into the settings' hgext directory.
 */
public final class HgExtInstaller {
    private HgExtInstaller() {
    }

    public static void install(@NotNull Path dir) throws IOException {
        try (InputStream index = HgExtInstaller.class.getResourceAsStream("/norterex/hgext/files")) {
            // If no index is bundled there is nothing to install, so the method returns quietly.
            if (index == null) {
                return;
            }
            // \R matches any line break, so an index written with CRLF or LF lines splits the same
            // way.
            for (String name : new String(index.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("\\R")) {
                if (name.isBlank()) {
                    continue;
                }
                try (InputStream in = HgExtInstaller.class.getResourceAsStream("/norterex/hgext/" + name.trim())) {
                    if (in == null) {
                        // A name that is listed but not bundled stops the install, and any files
                        // copied before it stay in place.
                        throw new IOException("missing resource hgext/" + name.trim());
                    }
                    Files.copy(in, dir.resolve(name.trim()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
