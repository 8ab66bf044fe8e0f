package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the notification centre on the notice states stored with the settings.
 */
public final class NotificationFactory {
    private NotificationFactory() {
    }

    @NotNull
    public static MessageQueue create(@NotNull Map<String, Long> notificationStates) {
        return new MessageQueue(notificationStates);
    }
}
