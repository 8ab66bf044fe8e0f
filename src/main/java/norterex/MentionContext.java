/*
 * Scans the text for an @ followed by word characters; a name known to the review users, checked
 * in lower case, is sent to the sink emphasized and the text before it plainly, and the remainder
 * is sent plainly at the end.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Renders comment text with the @mentions of known review users emphasized.
 */
public final class MentionContext {
    private final @NotNull ReviewUsers users;

    public MentionContext(@NotNull ReviewUsers users) {
        this.users = users;
    }

    public void render(@NotNull String text, @NotNull MessageSink sink) {
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '@') {
                continue;
            }
            int end = i + 1;
            while (end < text.length() && ReviewUsers.isWordName(String.valueOf(text.charAt(end)))) {
                end++;
            }
            // A bare @ or an unknown name stays in the plain run; for example "hi @bob!" with bob
            // known sends "hi ", then "@bob" emphasized, then "!".
            if (end > i + 1 && users.getUser(text.substring(i + 1, end).toLowerCase()) != null) {
                sink.append(text.substring(start, i));
                sink.appendEmphasis(text.substring(i, end));
                start = end;
            }
            // Skips the scanned name so the loop's increment resumes at end.
            i = end - 1;
        }
        sink.append(text.substring(start));
    }
}
