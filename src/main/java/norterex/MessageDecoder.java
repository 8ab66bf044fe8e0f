package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Splits a raw commit message into the message text to show (first) and its encoding (second).
 */
public interface MessageDecoder {
    @NotNull
    Pair2<String, String> resolve(@NotNull String rawMessage);
}
