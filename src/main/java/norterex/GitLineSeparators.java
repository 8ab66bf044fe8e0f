package norterex;

import java.io.IOException;

import com.miratra.common.io.LineSeparator;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line separator Git writes a file with into the working tree, from the "eol" attribute and
 * core.autocrlf, as git checkout does.
 */
public final class GitLineSeparators {

    private GitLineSeparators() {
    }

    /**
     * Null when Git leaves the line endings as they are (core.autocrlf false and no "eol"
     * attribute for the file).
     *
     * @param readAttributes whether the working tree's .gitattributes and info/attributes count
     */
    @Nullable
    public static LineSeparator detect(@NotNull Labelled location, boolean readAttributes, @NotNull Config config) throws IOException {
        if (readAttributes) {
            String eol;
            try {
                eol = GitAttributesNode.ofDirectoryMatching(location.getEnvironment().getPath(), location.getPath()).getEol(location.getPath());
            } catch (GitException x) {
                throw new IOException(x.getMessage(), x);
            }
            if ("crlf".equals(eol))
                return LineSeparator.CRLF;
            if ("lf".equals(eol))
                return LineSeparator.LF;
        }

        String autoCrlf = config.getString("core", null, "autocrlf");
        if ("input".equalsIgnoreCase(autoCrlf))
            return LineSeparator.LF;
        if (autoCrlf != null && config.getBoolean("core", "autocrlf", false))
            return LineSeparator.CRLF;
        // core.eol applies only to files marked as text, which this lookup does not read.
        return null;
    }
}
