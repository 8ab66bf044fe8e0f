package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Composes a mail in the desktop's mail program: a mailto: URI to the address, with the item
 * currently shown (e.g. the commit) as subject.
 */
public abstract class ComposeMailCommand {
    @NotNull
    private final Options executor;

    protected ComposeMailCommand(@NotNull Options executor) {
        this.executor = executor;
    }

    /** The mail address. */
    protected abstract String getText();

    /** What the mail is about, or null. */
    @Nullable
    protected abstract String getCurrentId();

    /** The mailto: URI handed to the desktop. */
    @NotNull
    public final String createUri() {
        final StringBuilder uri = new StringBuilder("mailto:").append(encode(getText()).replace("%40", "@"));
        final String subject = getCurrentId();
        if (subject != null) {
            uri.append("?subject=").append(encode(subject));
        }
        return uri.toString();
    }

    /**
     * Hands the URI to the desktop's opener (the setting desktop.opener: xdg-open, open or explorer),
     * which starts the mail composer; in the background, as the desktop may take a while.
     */
    public final void execute(@NotNull UiContext ui) {
        final String uri = createUri();
        executor.execute(() -> {
            try {
                ExternalToolHandlers.openWithDesktop(uri);
            } catch (IOException e) {
                ExceptionHandler.handle(e, false, ui);
            }
        });
    }

    @NotNull
    private static String encode(@NotNull String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
