package norterex;

import java.nio.file.Path;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Content of a working-tree file with the attributes that decide how git cleans it: text/binary,
 * eol, ident and a clean filter.
 */
public final class ContentInfo {
    private final Path file;
    private final RepoPath repoPath;
    private final boolean exists;
    private final CommandFilters filters;
    private final Map<String, AttributeValue> attributes;

    ContentInfo(@Nullable Path file, @Nullable RepoPath repoPath, boolean exists, @Nullable AttributeMatcher matcher, @Nullable CommandFilters filters) {
        this.file = file;
        this.repoPath = repoPath;
        this.exists = exists;
        this.filters = filters;
        this.attributes = matcher != null && repoPath != null ? matcher.getAttributes(repoPath) : Collections.emptyMap();
    }

    /**
     * TRUE when the text (or eol) attribute is set, FALSE for -text or binary, UNKNOWN when the
     * content has to decide (unspecified or text=auto).
     */
    @NotNull
    public TriState getText() {
        final AttributeValue text = attributes.get("text");
        if (text == AttributeValue.UNSET)
            return TriState.FALSE;
        if (text == AttributeValue.SET || getEol() != null)
            return TriState.TRUE;
        return TriState.UNKNOWN;
    }

    /** Whether the ident attribute asks to collapse $Id$ keywords on clean. */
    public boolean getDeflateIdent() {
        return attributes.get("ident") == AttributeValue.SET;
    }

    @Nullable
    public String getEol() {
        final AttributeValue eol = attributes.get("eol");
        return eol != null ? eol.getText() : null;
    }

    /**
     * The file's content as git hashes it before EOL conversion: piped through the clean filter
     * named by the filter attribute, if any. Null if the file does not exist.
     */
    @Nullable
    public StreamSource openReader(@Nullable Logger2 debugLog) {
        if (!exists || file == null)
            return null;
        final AttributeValue filterValue = attributes.get("filter");
        final String filter = filterValue != null ? filterValue.getText() : null;
        if (filter != null && filters != null && repoPath != null)
            return filters.createFilteredContentReader(repoPath, file, filter, debugLog);
        return new FileStreamSource(file);
    }
}
