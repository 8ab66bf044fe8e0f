package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * Reads the URL of a Subversion repository as the user types it: a URL, or the absolute path of a
 * local repository (as its file:// URL).
 */
final class SvnUrls {
    private SvnUrls() {
    }

    /** @throws UrlParseException with the message for the user, for a text that is neither */
    @NotNull
    static SvnUrl parse(@NotNull String text) {
        final String value = text.strip();
        try {
            if (value.contains("://")) {
                return SvnUrl.parse(value);
            }
            final File file = new File(value);
            if (!file.isAbsolute()) {
                throw new UrlParseException("Please enter a URL or an absolute path.");
            }
            return SvnUrl.parse(SVNURL.fromFile(file).toString());
        } catch (SvnException | SVNException e) {
            throw new UrlParseException(e.getMessage());
        }
    }
}
