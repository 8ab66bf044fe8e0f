package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Update preferences (section "update" of preferences.yml): the {@link UpdateMode} and the build
 * for which the automatic check already ran.
 */
public final class UpdatePolicy {
    private final Map<String, Object> section;

    public UpdatePolicy(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    @NotNull
    public UpdateMode getMode() {
        final Object value = section.get("mode");
        if (value instanceof String name) {
            try {
                return UpdateMode.valueOf(name);
            } catch (IllegalArgumentException e) {
                // unknown value: default below
            }
        }
        return UpdateMode.AUTOMATIC;
    }

    public void setMode(@NotNull UpdateMode mode) {
        section.put("mode", mode.name());
    }

    /**
     * True when the automatic check already ran today for this build.
     */
    public boolean isCheckedFor(@NotNull AppEnv env) {
        return String.valueOf(env.getBuild()).equals(String.valueOf(section.get("checkedBuild")))
            && String.valueOf(java.time.LocalDate.now()).equals(section.get("checkedDate"));
    }

    public void markChecked(@NotNull AppEnv env) {
        section.put("checkedBuild", env.getBuild());
        section.put("checkedDate", String.valueOf(java.time.LocalDate.now()));
    }
}
