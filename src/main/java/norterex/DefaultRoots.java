package norterex;

import com.miratra.q.core.prop.PropDescBaseString;
import com.miratra.q.core.prop.QPropDescS;

import org.jetbrains.annotations.Nullable;

/**
 * The refs the log starts from when none were chosen: the property "log.defaultRoots", else
 * {@link #DEFAULT_VALUE}.
 */
final class DefaultRoots extends @QPropDescS(
  key = "log.defaultRoots",
  needsRestart = false,
  desc = "The refs the log shows when no roots were chosen."
) PropDescBaseString {
    static final String DEFAULT_VALUE = "HEAD";

    private static final DefaultRoots INSTANCE = new DefaultRoots();

    @Nullable
    static String get(@Nullable String def) {
        return INSTANCE.getValue(def);
    }
}
