package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The avatar preferences (section "avatars" of preferences.yml): whether author images are loaded
 * from the avatar server.
 */
public final class AvatarSettings {
    private final ConfigNode section;

    public AvatarSettings(@NotNull ConfigNode section) {
        this.section = section;
    }

    public boolean isUseGravatar() {
        return section.getBoolean("useGravatar", false);
    }

    public void setUseGravatar(boolean useGravatar) {
        section.put("useGravatar", useGravatar);
    }
}
