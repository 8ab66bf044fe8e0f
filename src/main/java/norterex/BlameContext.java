package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.Nullable;

/**
 * The blame target and the display options a blame position was requested with; two positions
 * with different options count as different requests.
 */
public record BlameContext(@Nullable ClientRequest request, @Nullable CommitPath revision, boolean showWhitespace,
                           boolean innerline, boolean skipEmptyLines, boolean highlightChanges,
                           @Nullable Charset charset) implements CompareExtra {
}
